/*
 * Lists contact person names, one inflated text row each, in a vertical layout that stays hidden
 * until it has rows. Each setContactDetail call replaces all rows. A TrackType is stored and
 * returned for tracking.
 */
package de.brirevik.screens.person;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brirevik.app.R;
import de.brirevik.analytics.TrackType;
import de.brirevik.analytics.Trackable;
import de.brirevik.datahub.model.Person;

import java.util.Iterator;

/** An exhibitor's contact persons under a header; hidden when there are none. */
public class ContactPersonListView extends LinearLayout implements Trackable {
    private final LinearLayout persons;
    private TrackType trackType;

    public ContactPersonListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.custom_contact_person_list, this);
        persons = findViewById(R.id.contact_person_items);
        // Hidden until setContactDetail adds at least one row.
        setVisibility(GONE);
    }

    public void setContactDetail(Iterator<Person> iterator) {
        // Old rows are dropped first, so repeated calls do not pile up names.
        persons.removeAllViews();
        // A null iterator is treated as empty, which leaves the view hidden.
        while (iterator != null && iterator.hasNext()) {
            TextView name = (TextView) inflate(getContext(), R.layout.item_contact_person, null);
            name.setText(iterator.next().name);
            persons.addView(name);
        }
        // Visibility follows the row count, so an iterator with 0 persons hides the view again
        // after an earlier fill.
        setVisibility(persons.getChildCount() == 0 ? GONE : VISIBLE);
    }

    @Override
    public void setTrackType(TrackType trackType) {
        this.trackType = trackType;
    }

    @Override
    public TrackType getTrackType() {
        return trackType;
    }
}
