// Stand-in for com.stepstone.stepper (material-stepper), which is not served: the members the app calls.
package com.stepstone.stepper;

/** A page of a StepperLayout. */
public interface Step {
    /** Null lets the stepper move on; an error keeps it on this step. */
    VerificationError verifyStep();

    /** Called when the step is shown. */
    void onSelected();

    void onError(VerificationError error);
}
