package de.brirevik.screens.base;

import android.support.v4.app.Fragment;

/** A view that shows its own data on a screen: knows the screen's fragment and (re)loads. */
public interface ContainerView {
    void setParentFragment(Fragment fragment);

    void start();
}
