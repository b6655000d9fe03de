/*
 * A single-line search field used as a collapsible action view. Each text change is posted on the
 * default EventBus as a SearchEvent, the field takes focus when its menu item expands, and
 * collapsing empties it.
 */
package de.brirevik.toolbar;

import android.content.Context;
import android.support.v7.view.CollapsibleActionView;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;

import de.brirevik.app.R;
import de.brirevik.events.SearchEvent;
import de.greenrobot.event.EventBus;

/** A menu item's search field: posts each change of its text as a SearchEvent; emptied when collapsed. */
public class BaseSearchActionView extends AppCompatEditText implements CollapsibleActionView {

    public BaseSearchActionView(Context context) {
        super(context);
        setSingleLine();
        setHint(R.string.search_hint);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged sends the whole current text, so subscribers always get the
                // full query rather than the edited part.
                EventBus.getDefault().post(new SearchEvent(s.toString()));
            }
        });
    }

    @Override
    public void onActionViewExpanded() {
        requestFocus();
    }

    @Override
    public void onActionViewCollapsed() {
        // Clearing the text also fires the text watcher, so collapsing posts one SearchEvent with
        // an empty query.
        setText("");
    }
}
