package de.brirevik.ui.actionsheet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;
import de.brirevik.app.R;
import de.brirevik.data.bookmark.BookmarkDatabaseHelper;
import de.brirevik.datahub.model.Exhibitor;
import de.brirevik.events.ActionSheetEvent;
import de.brirevik.myvenue.dao.BookmarkDAO;

/**
 * The screen of route "action_sheet": the actions on a bookmarkable (its JSON under
 * "bookmarkable"). Each button posts an ActionSheetEvent with its id and closes the sheet;
 * "visited" first flips the visited mark in the bookmark database.
 */
public class ActionSheetDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    private static final int[] ACTIONS = {R.id.action_alert, R.id.action_calendar, R.id.action_note,
            R.id.action_share, R.id.action_visited, R.id.action_close};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.action_sheet_bookmarkable, container, false);
        for (int id : ACTIONS) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_visited) {
            Exhibitor bookmarkable = new Gson().fromJson(getArguments().getString("bookmarkable"), Exhibitor.class);
            BookmarkDAO.instance(BookmarkDatabaseHelper.instance(getContext()).getDaoHandler()).toggleVisitedSetVisitedInstantly(bookmarkable);
        }
        EventBus.getDefault().post(new ActionSheetEvent(v.getId()));
        dismiss();
    }
}
