package de.brirevik.screens.base;

import android.support.v4.app.Fragment;

/** The base of the app's screens. */
public class BaseFragment extends Fragment {
}
