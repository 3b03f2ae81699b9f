/*
 * Runs sign-in on a started PageHost, from the splash buttons through to the page it loads.
 * answerSignInScreen picks up the screen the app started for a result, runs that activity and
 * returns its result to the host activity. loadedUrl and awaitPage then show whether the page was
 * opened. Later bridge calls read the profile, set the uid, nick and photo, and log out or revoke.
 * A second PageHost start shows the re-login splash built from what was stored. Tests that leave a
 * signed-in user sign out at the end.
 */
package vixr.bermuda.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ImageView;
import android.widget.TextView;

import app.listeners.MediaUtils;
import app.listeners.PrefsHolder;
import app.listeners.PrefsStore;

import com.firebase.ui.auth.KickoffActivity;
import com.firebase.ui.auth.util.ExtraConstants;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import vixr.bermuda.PageHost;
import vixr.bermuda.R;

/**
 * Sign-in from the start: the splash sign-in buttons, email-link and Google sign-in through the
 * stand-ins, the profile the page gets, log-out with the re-login title, revoke, and the Korean
 * agreement sheet in front of a sign-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHost.RecordingWebView.class)
public class SignInTest {
    /**
     * Small PNG as a data URI, passed as the user photo before log-out so that the next start can
     * show it.
     */
    static final String PHOTO = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAMAAAACCAYAAACddGYaAAAAEUlEQVR4nGP4z8DwH4YZkDkAm34L9XKwuTwAAAAASUVORK5CYII=";

    /** Plays the sign-in screen the app opened (FirebaseUI's or Google's stand-in) and hands its result back. */
    static void answerSignInScreen(PageHost host, Class<? extends Activity> screen, String email) {
        // The next activity started for a result has to be the expected screen; a different screen
        // fails here.
        ShadowActivity.IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        Intent in = new Intent(started.intent);
        if (email != null) {
            in.putExtra(ExtraConstants.EMAIL, email);
        }
        // The copied intent, with the email extra if one was given, starts the screen as a real
        // activity. Its result code and intent are then delivered back, with idling after each
        // step so that callbacks run.
        Activity done = Robolectric.buildActivity(screen, in).setup().get();
        PageHost.idle();
        shadowOf(host.activity).receiveResult(started.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        PageHost.idle();
    }

    static String loadedUrl(PageHost host) {
        // Stays null until a successful sign-in loads the page.
        return shadowOf(host.activity.webViewHolder.webView).getLastLoadedUrl();
    }

    /** The Google sign-in asks the People API on a pool thread before the page loads: waits up to 10 s for it. */
    static String awaitPage(PageHost host) {
        // Up to 25 idle rounds while no URL is loaded.
        for (int i = 0; i < 25 && loadedUrl(host) == null; i++) {
            PageHost.idle();
        }
        return loadedUrl(host);
    }

    @Test
    public void emailLinkSignInProfileLogOutAndRelogin() throws Exception {
        PageHost host = PageHost.start();
        assertTrue(host.activity.findViewById(R.id.google_login_custom_button).isShown());
        assertTrue(host.activity.findViewById(R.id.email_link_login_custom_button).isShown());
        // The agreement text links its two documents: the privacy policy and the terms.
        TextView agreement = host.activity.findViewById(R.id.copyrightView);
        Spanned text = (Spanned) agreement.getText();
        // A resolvable browser for both links lets each span's click start an activity whose data
        // URL can be read back.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.browser";
        browser.activityInfo.name = "org.browser.Main";
        for (String page : new String[] {"privacypolicy", "termsofservice"}) {
            shadowOf(host.activity.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.service.example/" + page + ".html")), browser);
        }
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            link.onClick(agreement);
            String label = text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString();
            String opened = shadowOf(host.activity).getNextStartedActivity().getDataString();
            // Each span's own label decides which of the two URLs it must open.
            assertEquals(label.equals("Privacy Policy") ? "https://www.service.example/privacypolicy.html"
                    : "https://www.service.example/termsofservice.html", opened);
        }
        host.activity.findViewById(R.id.email_link_login_custom_button).performClick();
        // The email-link button leads to KickoffActivity; a non-empty email signs in and loads the
        // page.
        answerSignInScreen(host, KickoffActivity.class, "ann@example.com");
        assertEquals("https://chat.example", loadedUrl(host));

        host.call("runFirstScript", "\"cb0\"");
        PageHost.take();
        host.call("isSplashLoggedIn", "\"cb1\"");
        host.call("getProfileString", "\"cb2\"");
        List<String> answers = PageHost.take();
        assertEquals("AndroidHandler.callback(\"cb1\", true)", answers.get(0));
        // Removing the callback prefix and the ", true)" suffix leaves a JSON string literal.
        // JSONTokener unquotes it, and the inner text is then parsed as the profile object.
        String quoted = answers.get(1).substring("AndroidHandler.callback(\"cb2\", ".length(), answers.get(1).length() - ", true)".length());
        JSONObject profile = new JSONObject(new JSONTokener(quoted).nextValue().toString());
        assertEquals("email_link.com", profile.getString("providerId"));
        assertEquals("ann@example.com", profile.getString("email"));
        assertFalse(profile.getString("accessToken").isEmpty());

        // The uid reaches crash reporting, analytics and the stored fbuid.
        host.call("setLoginUid", "\"uid-7\"");
        assertEquals("uid-7", MediaUtils.crashlytics.getUserId());
        assertEquals("uid-7", FirebaseAnalytics.getInstance(host.activity).getUserId());
        assertEquals("uid-7", PrefsHolder.Preferences.getString(null, "fbuid", "", false));
        host.call("setUserNick", "\"Ann\"");
        host.call("setUserPhoto", "\"" + PHOTO + "\"");
        // Nick and photo are set before log-out, and the next start shows them.
        host.call("logOut", "\"cb3\"");
        assertEquals(Collections.singletonList("AndroidHandler.callback(\"cb3\", true)"), PageHost.take());
        // Log-out finishes the activity, signs the user out and clears the stored uid.
        assertTrue(host.activity.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("", PrefsHolder.Preferences.getString(null, "fbuid", "", false));
        // Destroying the activity makes the next start a fresh activity.
        host.controller.pause().stop().destroy();

        // The next start shows the re-login title with the nick and photo, and the email button.
        PageHost again = PageHost.start();
        assertTrue(again.activity.findViewById(R.id.textview_splash_relogin_title).isShown());
        assertEquals("Ann", ((TextView) again.activity.findViewById(R.id.textview_splash_usernick)).getText().toString());
        ImageView photo = again.activity.findViewById(R.id.imageview_splash_userphoto);
        assertTrue(photo.isShown());
        assertTrue(again.activity.findViewById(R.id.email_link_login_custom_button).isShown());
        // The re-login splash offers only the email button.
        assertFalse(again.activity.findViewById(R.id.google_login_custom_button).isShown());

        // An empty email fails in the stand-in: the screen is cancelled and the splash stays.
        again.activity.findViewById(R.id.email_link_login_custom_button).performClick();
        // An empty email cancels the screen: no user, no page, and the splash button is still
        // shown.
        answerSignInScreen(again, KickoffActivity.class, "");
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(loadedUrl(again));
        assertTrue(again.activity.findViewById(R.id.email_link_login_custom_button).isShown());
    }

    @Test
    public void googleSignInShowLoginScreenAndRevoke() throws Exception {
        // Registers a com.google account on the device before the Google sign-in button is used.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("cy@gmail.com", "com.google"));
        PageHost host = PageHost.start();
        host.activity.findViewById(R.id.google_login_custom_button).performClick();
        answerSignInScreen(host, SignInHubActivity.class, null);
        assertEquals("https://chat.example", awaitPage(host));
        host.call("runFirstScript", "\"cb0\"");
        PageHost.take();
        host.call("getProfileString", "\"cb1\"");
        String answer = PageHost.take().get(0);
        // The profile is a JSON string inside the callback, so its quotes arrive escaped.
        assertTrue(answer, answer.contains("\\\"providerId\\\":\\\"google.com\\\"") && answer.contains("\\\"email\\\":\\\"cy@gmail.com\\\""));

        // showLoginScreen answers true and brings back the splash with the Google button.
        host.call("showLoginScreen", "\"cb2\"");
        assertEquals(Collections.singletonList("AndroidHandler.callback(\"cb2\", true)"), PageHost.take());
        assertTrue(host.activity.findViewById(R.id.google_login_custom_button).isShown());

        host.activity.findViewById(R.id.google_login_custom_button).performClick();
        answerSignInScreen(host, SignInHubActivity.class, null);
        // After revoke, the profile answer is an empty string, no Google account is signed in and
        // the last provider key is cleared.
        host.call("revokeAccount", "");
        host.call("getProfileString", "\"cb3\"");
        assertEquals(Collections.singletonList("AndroidHandler.callback(\"cb3\", \"\", true)"), PageHost.take());
        assertNull(GoogleSignIn.getLastSignedInAccount(host.activity));
        assertEquals("", PrefsHolder.Preferences.getString(null, BLoginManager.LAST_PROVIDER_KEY, "", false));
    }

    @Test
    @Config(qualifiers = "ko")
    public void agreementSheetGatesTheSignIn() throws Exception {
        PageHost host = PageHost.start();
        host.activity.findViewById(R.id.email_link_login_custom_button).performClick();
        PageHost.idle();
        assertTrue(host.activity.koreanOverlay.getView().isShown());
        assertNull(shadowOf(host.activity).peekNextStartedActivityForResult());
        // The agree button does nothing until all required boxes are checked.
        host.activity.findViewById(R.id.agreement_button).performClick();
        assertTrue(host.activity.koreanOverlay.getView().isShown());
        // Tapping the terms text checks its box as tapping the box does; with two of the three
        // boxes checked the button stays disabled.
        host.activity.findViewById(R.id.accept_terms_textview).performClick();
        host.activity.findViewById(R.id.accept_privacy_policy_imageview).performClick();
        assertFalse(host.activity.koreanOverlay.buttonEnabled);
        host.activity.findViewById(R.id.accept_sensitive_information_imageview).performClick();
        host.activity.findViewById(R.id.agreement_button).performClick();
        PageHost.idle();
        assertFalse(host.activity.koreanOverlay.getView().isShown());
        // Agreeing stores AGREEMENT_TERMS as 0.
        assertEquals(0, PrefsStore.getPreferences(host.activity).getInt("AGREEMENT_TERMS", -1));
        // The sign-in screen follows the agreement with no second tap on the email button.
        answerSignInScreen(host, KickoffActivity.class, "dee@example.com");
        assertEquals("https://chat.example", loadedUrl(host));
        // Signs out so that later tests start with no user.
        FirebaseAuth.getInstance().signOut();
    }
}
