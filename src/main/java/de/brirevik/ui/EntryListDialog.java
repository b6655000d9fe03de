/*
 * Builds and shows a single-choice dialog of the entrances read through PoiDAO, with the one whose
 * booth ID matches the marked value checked. Choosing an item closes the dialog and hands the
 * chosen Poi to the listener, with a null view.
 */
package de.brirevik.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;

import java.util.List;

import de.brirevik.data.database.DmagOrmLiteSqliteHelper;
import de.brirevik.datahub.dao.PoiDAO;
import de.brirevik.datahub.model.Poi;

/** A dialog listing the venue's entrances with the marked one checked; a tap picks one and closes it. */
public class EntryListDialog {
    public interface OnEntryItemClickListener {
        void onClick(@Nullable View view, @NonNull Poi entry);
    }

    /**
     * Only collects the title, listener and marked booth ID; show() reads the entrances from the
     * database at the moment it is called.
     */
    public static class Builder {
        private final Context context;
        private int title;
        private OnEntryItemClickListener listener;
        private String markedEntry;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int title) {
            this.title = title;
            return this;
        }

        public Builder setEntryItemListener(OnEntryItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        /** The booth ID of the entrance shown checked. */
        public Builder setMarkedEntry(String boothId) {
            this.markedEntry = boothId;
            return this;
        }

        public AlertDialog show() {
            final List<Poi> entries = PoiDAO.instance(DmagOrmLiteSqliteHelper.instance(context).getDaoHandler()).getEntrances();
            String[] names = new String[entries.size()];
            // -1 leaves no item checked. That is the result when no entry's boothID equals
            // markedEntry, which includes the case where markedEntry was never set.
            int marked = -1;
            for (int i = 0; i < names.length; i++) {
                names[i] = entries.get(i).name;
                // If several entries share the marked booth ID, the last of them is the one
                // checked.
                if (entries.get(i).boothID.equals(markedEntry)) marked = i;
            }
            return new AlertDialog.Builder(context).setTitle(title).setSingleChoiceItems(names, marked, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // which indexes the same list the names were built from, so it maps straight
                    // back to its entry. Without a listener, a tap only closes the dialog.
                    if (listener != null) listener.onClick(null, entries.get(which));
                }
            }).show();
        }
    }
}
