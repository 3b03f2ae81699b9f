/*
 * Handles every click on the agreement fragment through one listener class, using a mode number to
 * pick the action. Modes 0 and 6 hide the fragment and post a status bar task. Mode 1 copies the
 * master checkbox state to the four item checkboxes. Modes 2 to 5 ask the fragment to recompute
 * its state. Mode 6 also saves the choice and notifies a waiting callback. Any other mode opens
 * one of three agreement documents.
 */
package app.bridge2;

import android.content.SharedPreferences;
import android.view.View;

import app.listeners.EventHandler;
import app.listeners.PrefsStore;
import vixr.bermuda.MainActivity;
import vixr.bermuda.MyApplication;

public final class AgreementClickListener implements View.OnClickListener {

    public final int mode;

    public final AgreementFragment fragment;

    public AgreementClickListener(AgreementFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    /**
     * Visibility 4 is View.INVISIBLE, so the fragment keeps its layout space while hidden.
     */
    private final void closeAgreement(AgreementFragment fragment, View view) {
        MainActivity activity = fragment.activity;
        MyApplication.runOnMainThread(new StatusBarColorTask(activity, 0, 3));
        fragment.rootView.setVisibility(4);
    }

    /**
     * The master checkbox state is read first and then pushed to every item, so all four items and
     * the button end up matching it. For example, an unchecked master unchecks all four items and
     * disables the button.
     */
    private final void toggleAllCheckboxes(AgreementFragment fragment, View view) {
        boolean checked = fragment.allCheckbox.checked;
        fragment.termsCheckbox.setChecked(checked);
        fragment.privacyCheckbox.setChecked(checked);
        fragment.sensitiveCheckbox.setChecked(checked);
        fragment.extraCheckbox.setChecked(checked);
        fragment.setButtonEnabled(checked);
    }

    private final void onTermsChecked(AgreementFragment fragment, View view) {
        fragment.refreshAgreementState();
    }

    private final void onPrivacyChecked(AgreementFragment fragment, View view) {
        fragment.refreshAgreementState();
    }

    private final void onSensitiveChecked(AgreementFragment fragment, View view) {
        fragment.refreshAgreementState();
    }

    private final void onExtraChecked(AgreementFragment fragment, View view) {
        fragment.refreshAgreementState();
    }

    /**
     * Does nothing unless the fragment has enabled its button, so a click on a disabled button
     * cannot record consent.
     */
    private final void confirmAgreement(AgreementFragment fragment, View view) {
        if(fragment.buttonEnabled) {
            fragment.rootView.setVisibility(4);
            MainActivity activity = fragment.activity;
            MyApplication.runOnMainThread(new StatusBarColorTask(activity, 0, 3));
            // The stored value comes from extraCheckbox alone: 1 when it is checked and 0
            // otherwise.
            int termsAgreed = fragment.extraCheckbox.checked ? 1 : 0;
            SharedPreferences preferences = PrefsStore.getPreferences(fragment.activity);
            if(preferences != null) {
                // Any failure while saving is swallowed, so the callback below still runs even if
                // the preference is not written.
                try {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("AGREEMENT_TERMS", termsAgreed);
                    editor.apply();
                } catch (Throwable ignored) {
                }
            }

            EventHandler callback = fragment.pendingCallback;
            if(callback != null) {
                // The checkbox state is sent as the text "true" or "false" under the fragment's
                // pending key.
                callback.onPair(fragment.pendingKey, String.valueOf(fragment.extraCheckbox.checked));
            }
        }

    }

    private final void openTerms(AgreementFragment fragment, View view) {
        fragment.activity.openUrl("https://www.service.example/termsofservice-ko.html");
    }

    private final void openPrivacyAgreement(AgreementFragment fragment, View view) {
        fragment.activity.openUrl("https://www.service.example/privacyagreement-ko.html");
    }

    private final void openSensitiveAgreement(AgreementFragment fragment, View view) {
        fragment.activity.openUrl("https://www.service.example/sensitive-agreement-ko.html");
    }

    @Override
    public final void onClick(View view) {
        switch(this.mode) {
            case 0:
                this.closeAgreement(this.fragment, view);
                break;
            case 1:
                this.toggleAllCheckboxes(this.fragment, view);
                break;
            case 2:
                this.onTermsChecked(this.fragment, view);
                break;
            case 3:
                this.onPrivacyChecked(this.fragment, view);
                break;
            case 4:
                this.onSensitiveChecked(this.fragment, view);
                break;
            case 5:
                this.onExtraChecked(this.fragment, view);
                break;
            case 6:
                this.confirmAgreement(this.fragment, view);
                break;
            case 7:
                this.openTerms(this.fragment, view);
                break;
            case 8:
                this.openPrivacyAgreement(this.fragment, view);
                break;
            // Every mode of 9 or higher falls through to the sensitive agreement page.
            default:
                this.openSensitiveAgreement(this.fragment, view);
        }

    }
}
