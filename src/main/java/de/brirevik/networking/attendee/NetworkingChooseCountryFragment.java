/*
 * Shows a single-choice dialog of the countries found among the stored attendees, with names in
 * the device's language, and preselects the code passed through getBundle. Picking a country posts
 * its name and code on the default EventBus and closes the dialog.
 */
package de.brirevik.networking.attendee;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import java.util.List;
import java.util.Locale;

import de.brirevik.app.R;
import de.brirevik.events.OnChooseCountryEvent;
import de.brirevik.networking.db.LocalDmagSocialUserDAO;
import de.greenrobot.event.EventBus;

/**
 * The screen of route "networking/search/country_filter": the attendees' countries, the one in
 * the arguments checked; a choice posts OnChooseCountryEvent.
 */
public class NetworkingChooseCountryFragment extends DialogFragment {
    private static final String COUNTRY_CODE = "countryCode";

    public static Bundle getBundle(String countryCode) {
        Bundle bundle = new Bundle();
        bundle.putString(COUNTRY_CODE, countryCode);
        return bundle;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reads the database on the thread that builds the dialog; the codes arrive sorted and
        // without duplicates.
        List<String> codes = LocalDmagSocialUserDAO.instance(getContext()).getCountryCodes();
        String[] names = new String[codes.size()];
        for (int i = 0; i < names.length; i++) {
            // An empty language with the code as region gives the country's name in the default
            // locale, so DE shows as Germany on an English device.
            names[i] = new Locale("", codes.get(i)).getDisplayCountry();
        }
        // This is -1 when there are no arguments or the code is not among the attendees' codes,
        // and then no item is checked.
        int checked = codes.indexOf(getArguments() != null ? getArguments().getString(COUNTRY_CODE) : null);
        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.networking_attendee_list_search_filter_country)
                .setSingleChoiceItems(names, checked, (dialog, which) -> {
                    EventBus.getDefault().post(new OnChooseCountryEvent(names[which], codes.get(which)));
                    dismiss();
                })
                .create();
    }
}
