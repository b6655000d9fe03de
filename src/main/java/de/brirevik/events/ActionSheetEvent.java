package de.brirevik.events;

/** The action chosen in an action sheet: the id of its button. */
public class ActionSheetEvent {
    public final int actionId;

    public ActionSheetEvent(int actionId) {
        this.actionId = actionId;
    }
}
