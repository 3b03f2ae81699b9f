package app.listeners;

import com.adjust.sdk.OnAdidReadListener;

import app.bridge2.ActionHandler;
import app.response.AuthResponder;

/**
 * Answers the page's device-id request with the Adjust device id when no advertising id could be
 * had (TaskRunnable kind 14). A missing adid reaches the handler as null.
 */
public final class AdidListener implements OnAdidReadListener {

    public final ActionHandler handler;

    public AdidListener(ActionHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onAdidRead(String adid) {
        AuthResponder.deliverValue(this.handler, adid);
    }
}
