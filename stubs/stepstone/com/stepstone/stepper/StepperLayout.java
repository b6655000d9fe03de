// Stand-in for com.stepstone.stepper (material-stepper), which is not served: the members the app calls.
package com.stepstone.stepper;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one step of its adapter at a time, with Back, Next and, on the last step, Complete. Next
 * and Complete first ask the step to verify itself. All steps are created and laid out at once,
 * each in its own page; the pages of the other steps stay laid out but invisible. The steps are
 * the adapter's fragment manager's fragments tagged "step" and their position.
 */
public class StepperLayout extends LinearLayout {
    public interface StepperListener {
        void onCompleted(View completeButton);

        void onError(VerificationError verificationError);

        void onStepSelected(int newStepPosition);

        /** Back on the first step. */
        void onReturn();
    }

    private final FrameLayout container;
    private final Button back;
    private final Button next;
    private final Button complete;
    private final List<Fragment> steps = new ArrayList<>();
    private final List<View> pages = new ArrayList<>();
    private AbstractFragmentStepAdapter adapter;
    private StepperListener listener;
    private int current;

    public StepperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        container = new FrameLayout(context);
        container.setId(View.generateViewId());
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(context);
        back = button(buttons, "BACK");
        next = button(buttons, "NEXT");
        complete = button(buttons, "COMPLETE");
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        back.setOnClickListener(v -> onBackClicked());
        next.setOnClickListener(v -> proceed());
        complete.setOnClickListener(v -> proceed());
    }

    private Button button(LinearLayout into, String text) {
        Button button = new Button(getContext());
        button.setText(text);
        into.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void setListener(StepperListener listener) {
        this.listener = listener;
    }

    public void setAdapter(AbstractFragmentStepAdapter adapter) {
        this.adapter = adapter;
        steps.clear();
        pages.clear();
        container.removeAllViews();
        FragmentTransaction transaction = adapter.getFragmentManager().beginTransaction();
        for (int i = 0; i < adapter.getCount(); i++) {
            FrameLayout page = new FrameLayout(getContext());
            page.setId(View.generateViewId());
            page.setVisibility(i == 0 ? VISIBLE : INVISIBLE);
            container.addView(page);
            pages.add(page);
            // steps that the fragment manager still holds from an earlier view come back in
            // their pages
            Fragment step = adapter.getFragmentManager().findFragmentByTag("step" + i);
            if (step != null) {
                page.setId(step.getId());
            } else {
                step = (Fragment) adapter.createStep(i);
                transaction.add(page.getId(), step, "step" + i);
            }
            steps.add(step);
        }
        transaction.commitNow();
        current = 0;
        select(0);
    }

    public int getCurrentStepPosition() {
        return current;
    }

    public void setCurrentStepPosition(int position) {
        pages.get(current).setVisibility(INVISIBLE);
        pages.get(position).setVisibility(VISIBLE);
        current = position;
        select(position);
    }

    public void proceed() {
        Step step = (Step) steps.get(current);
        VerificationError error = step.verifyStep();
        if (error != null) {
            step.onError(error);
            if (listener != null) listener.onError(error);
        } else if (current < steps.size() - 1) {
            setCurrentStepPosition(current + 1);
        } else if (listener != null) {
            listener.onCompleted(complete);
        }
    }

    public void onBackClicked() {
        if (current > 0) {
            setCurrentStepPosition(current - 1);
        } else if (listener != null) {
            listener.onReturn();
        }
    }

    private void select(int position) {
        boolean last = position == steps.size() - 1;
        back.setVisibility(VISIBLE);
        next.setVisibility(last ? GONE : VISIBLE);
        complete.setVisibility(last ? VISIBLE : GONE);
        ((Step) steps.get(position)).onSelected();
        if (listener != null) listener.onStepSelected(position);
    }
}
