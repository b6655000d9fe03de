/*
 * Inflates the tour name layout, fills its text field with the given name, and shows it in an
 * alert with OK and cancel buttons. The OK listener receives only the dialog and the button, so it
 * has to find the R.id.tourName field itself to read the entered name.
 */
package de.brirevik.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import de.brirevik.app.R;

/** A dialog asking for a tour's name (R.id.tourName), filled with the given one. */
public class NameTourDialog {
    public static class Builder {
        private final Context context;
        private DialogInterface.OnClickListener positiveButtonListener;
        private String name;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPositiveButtonListener(DialogInterface.OnClickListener listener) {
            this.positiveButtonListener = listener;
            return this;
        }

        public Builder setNameInputText(String name) {
            this.name = name;
            return this;
        }

        public AlertDialog show() {
            // Inflated with no parent, because the dialog supplies the window the view is placed
            // in.
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_name_tour, null);
            ((TextInputEditText) view.findViewById(R.id.tourName)).setText(name);
            return new AlertDialog.Builder(context).setTitle(R.string.tour_name_dialog_title).setView(view)
                    .setPositiveButton(android.R.string.ok, positiveButtonListener)
                    .setNegativeButton(R.string.cancel, null).show();
        }
    }
}
