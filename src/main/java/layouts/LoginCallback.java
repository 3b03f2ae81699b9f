package layouts;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.os.Bundle;
import android.os.SystemClock;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import app.bridge2.GoogleBillingManager;
import app.listeners.AnalyticsHolder;
import app.listeners.EventHandler;
import app.listeners.MediaUtils;
import vixr.bermuda.MainActivity;
import vixr.bermuda.MyApplication;
import vixr.bermuda.R;

/**
 * Login answer chosen by kind; 20 is the answer of BLoginManager.checkLoggedin at
 * start. Signed in (onPair), the page is loaded. Any other answer means nobody is signed in: the
 * splash, the agreement sheet (only for the Korean locale, when MainActivity made one) and the
 * loading fragment are added in one transaction, as MainActivityTask mode 7 does, each only if
 * not added yet.
 * Kind 19 is GoogleBillingManager.acknowledgePurchase's listener (owner the manager, the second
 * argument the purchase): the answer is logged to analytics like a consume answer, and a failure
 * is reported.
 */
public final class LoginCallback implements EventHandler, AcknowledgePurchaseResponseListener {
    public final int kind;
    public final Object owner;
    public final Object fragmentManager;

    /** The last argument only picks this constructor; callers pass false. */
    public LoginCallback(int kind, Object owner, Object fragmentManager, boolean unused) {
        this.kind = kind;
        this.owner = owner;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public final void onPair(String providerId, String loginToken) {
        recordAnswer(1);
        ((MainActivity) this.owner).loadWebPage();
    }

    @Override
    public final void onStart() {
        showSplash();
    }

    @Override
    public final void onValue(Object value) {
        showSplash();
    }

    @Override
    public final void onError() {
        showSplash();
    }

    /** The first answer of the process sets the boot report's login fields. */
    private static void recordAnswer(int state) {
        if (MyApplication.loginCheckAt == 0L) {
            MyApplication.loginCheckAt = SystemClock.elapsedRealtime();
            MyApplication.loginState = state;
        }
    }

    private void showSplash() {
        recordAnswer(-1);
        MainActivity activity = (MainActivity) this.owner;
        FragmentManager manager = (FragmentManager) this.fragmentManager;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        boolean changed = false;
        Fragment splash = activity.splashHelper;
        if (splash != null && !splash.isAdded()) {
            transaction.add(R.id.fragment_splash, splash, "SplashFragment");
            changed = true;
        }
        Fragment agreement = activity.koreanOverlay;
        if (agreement != null && !agreement.isAdded()) {
            transaction.add(R.id.fragment_agreement, agreement, "AgreementFragment");
            changed = true;
        }
        Fragment loading = activity.loadingFragment;
        if (loading != null && !loading.isAdded()) {
            transaction.add(R.id.fragment_loading, loading, "LoadingFragment");
            changed = true;
        }
        if (changed) {
            transaction.disallowAddToBackStack();
            transaction.commitNowAllowingStateLoss();
        }
    }

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        Purchase purchase = (Purchase) this.fragmentManager;
        int responseCode = billingResult.getResponseCode();
        Bundle bundle = GoogleBillingManager.purchaseToBundle(responseCode, purchase);
        AnalyticsHolder.analytics.logEvent(bundle, "purchase_consume_finish");
        if (responseCode == 0) {
            AnalyticsHolder.analytics.logEvent(bundle, "purchase_consume_ok");
            return;
        }
        AnalyticsHolder.analytics.logEvent(bundle, "purchase_consume_failed");
        MediaUtils.logException(new Exception("Failed acknowledgePurchase(). responseCode: " + responseCode + ", " + billingResult.getDebugMessage()));
    }
}
