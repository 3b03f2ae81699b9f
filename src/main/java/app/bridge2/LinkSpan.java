/*
 * Makes a clickable, underlined span for the splash agreement text. Mode 0 opens the privacy
 * policy and any other mode opens the terms of service, both through the activity's openUrl.
 */
package app.bridge2;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public final class LinkSpan extends ClickableSpan {

    public final int mode;

    public final SplashFragment fragment;

    public LinkSpan(SplashFragment fragment, int mode) {
        super();
        this.mode = mode;
        this.fragment = fragment;
    }

    private final void openPrivacyPolicy(View view) {
        this.fragment.activity.openUrl("https://www.service.example/privacypolicy.html");
    }

    private final void openTermsOfService(View view) {
        this.fragment.activity.openUrl("https://www.service.example/termsofservice.html");
    }

    @Override
    public final void onClick(View view) {
        switch(this.mode) {
            case 0:
                this.openPrivacyPolicy(view);
                break;
            default:
                this.openTermsOfService(view);
        }

    }

    /**
     * Both branches underline the text, so every mode is drawn the same way.
     */
    @Override
    public final void updateDrawState(TextPaint paint) {
        switch(this.mode) {
            case 0:
                paint.setUnderlineText(true);
                break;
            default:
                paint.setUnderlineText(true);
        }

    }
}
