package de.brirevik.container;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** A tile of the start page: a fragment whose view is tileLayout. */
public class StartScreenTile extends Fragment {
    protected ViewGroup tileLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tileLayout = new FrameLayout(getActivity());
        return tileLayout;
    }
}
