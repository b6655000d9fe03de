// Stand-in for com.stepstone.stepper (material-stepper), which is not served: the members the app calls.
package com.stepstone.stepper;

/** Why a step does not let the stepper move on. */
public class VerificationError {
    private final String errorMessage;

    public VerificationError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
