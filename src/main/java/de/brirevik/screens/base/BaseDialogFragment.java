package de.brirevik.screens.base;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

/** A dialog screen whose layout is bound with ButterKnife. */
public abstract class BaseDialogFragment extends DialogFragment {
    protected View inflateLayout(LayoutInflater inflater, ViewGroup container, int layoutRes) {
        View view = inflater.inflate(layoutRes, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /** Dismisses after the running event has been handled. */
    public void dismissAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) dismissAllowingStateLoss();
            }
        });
    }
}
