/*
 * Inflates the static update layout and nothing else; it reads no arguments and keeps no state, so
 * showing it needs no setup.
 */
package de.brirevik.screens.update;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.brirevik.app.R;

/**
 * Shown while the fair's content is being updated.
 */
public class UpdateFragment extends Fragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_update, container, false);
    }
}
