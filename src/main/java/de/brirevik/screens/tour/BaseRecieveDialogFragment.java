package de.brirevik.screens.tour;

import de.brirevik.router.RouterEvent;
import de.brirevik.screens.base.BaseDialogFragment;
import de.greenrobot.event.EventBus;

/** A tour dialog that hands over to another screen: it closes and opens that route once. */
public abstract class BaseRecieveDialogFragment extends BaseDialogFragment {
    private boolean sent;

    protected void sendEventOneTime(RouterEvent event) {
        if (sent) return;
        sent = true;
        dismiss();
        EventBus.getDefault().post(event);
    }
}
