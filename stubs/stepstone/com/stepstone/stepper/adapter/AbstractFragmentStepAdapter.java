// Stand-in for com.stepstone.stepper (material-stepper), which is not served: the members the app calls.
package com.stepstone.stepper.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.stepstone.stepper.Step;

/** The steps of a StepperLayout, each a support Fragment that implements Step. */
public abstract class AbstractFragmentStepAdapter {
    protected final Context context;
    final FragmentManager fragmentManager;

    public AbstractFragmentStepAdapter(FragmentManager fragmentManager, Context context) {
        this.fragmentManager = fragmentManager;
        this.context = context;
    }

    public abstract Step createStep(int position);

    public abstract int getCount();

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }
}
