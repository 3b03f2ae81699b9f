/*
 * Connects JavaScript in an XWalk web view to the hosting MainActivity, so that page scripts can
 * drive video layout, sharing, storage, billing, speech, stickers, capture and detectors. Each
 * bridge method either returns a value read from the activity or a helper, calls into fields of
 * the shared activity directly, or wraps the work in a small Runnable object. Work that touches
 * views is posted with runOnUiThread, while RTC commands are passed to a lazily started handler
 * from getHandler. Speech-recognizer and web-visibility methods lock the activity object, so calls
 * through this bridge that use that lock run one at a time. Several method pairs select a target
 * by an element index, where 0 and 1 pick between two activity fields.
 */
package vixr.bermuda;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import c.d.d.p;

import com.google.firebase.iid.FirebaseInstanceId;

import e.a.Aa;
import e.a.E;
import e.a.I;
import e.a.Ta;
import e.a.Xa;
import e.a.Ya;
import e.a.Za;
import e.a._a;
import e.a.a.f;
import e.a.ab;
import e.a.b.c_2;
import e.a.bb;
import e.a.c.g;
import e.a.cb;
import e.a.d.h;
import e.a.db;
import e.a.eb;
import e.a.fb;
import e.a.gb;
import e.a.hb;
import e.a.ib;
import e.a.jb;
import e.a.kb;
import e.a.lb;
import e.a.mb;
import e.a.nb;
import e.a.wa;
import e.a.za;

import java.io.File;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;

/**
 * JavascriptInterface for {@link XWalkView}.
 * All interface method is run background.
 */
public class XWalkWebViewJavascriptInterface {

    /**
     * Most bridge methods dereference this activity, so an instance built with null fails on
     * nearly every call, apart from those that only use static helpers.
     */
    public MainActivity activity = null;
    public XWalkWebViewJavascriptInterface(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * JavascriptInterface handler thread
     */
    public h handler;
    /**
     * Synchronized so that two concurrent bridge calls cannot both see null and each create and
     * start a handler; after the first call the same instance is returned. Assigning the public
     * field directly bypasses this.
     */
    public final synchronized h getHandler() {
        if (handler == null) {
            handler = new h();
            handler.start();
        }
        return handler;
    }

    /**
     * Move a video view on the UI thread.
     *
     * @param myOrYour 0 = my video, 1 = your video
     */
    public void moveVideo(final int myOrYour, final float x1, final float y1, final float x2, final float y2, final float x3, final float y3, final float x4, final float y4) {
        // The target index and all four coordinate pairs are captured in an nb Runnable and run on
        // the UI thread, because the bridge call does not arrive there.
        activity.runOnUiThread(new nb(this, myOrYour, x1, y1, x2, y2, x3, y3, x4, y4));
    }

    @JavascriptInterface
    public void moveMyVideo(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        moveVideo(0, x1, y1, x2, y2, x3, y3, x4, y4);
    }

    @JavascriptInterface
    public void moveYourVideo(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        moveVideo(1, x1, y1, x2, y2, x3, y3, x4, y4);
    }

    @JavascriptInterface
    public void setMyVideoSize(float x3, float y3, float x4, float y4) {
        // The first two points are fixed at (0,0) and (100,100) and only the last two pairs come
        // from the caller; for example, setMyVideoSize(10,20,30,40) becomes moveVideo(0, 0,0,
        // 100,100, 10,20,30,40).
        moveVideo(0, 0.0F, 0.0F, 100.0F, 100.0F, x3, y3, x4, y4);
    }

    @JavascriptInterface
    public void setYourVideoSize(float x3, float y3, float x4, float y4) {
        moveVideo(1, 0.0F, 0.0F, 100.0F, 100.0F, x3, y3, x4, y4);
    }

    /**
     * open new window with URL.
     *
     * @param url URL for opening.
     */
    @JavascriptInterface
    public void openURL(String url) {
        // Catching every Exception means that a URL no installed app can open, or one that fails
        // to parse, is only logged and never reaches the page as an error.
        try {
            // 外部ブラウザにURLを表示
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * open app. at appMarket
     */
    @JavascriptInterface
    public void openAppMarket() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=vixr.bermuda"));
        // Only ActivityNotFoundException is caught, so on a device without a market app the call
        // quietly does nothing.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Show the support center page.
     *
     * @param str
     */
    @JavascriptInterface
    public void openSupportCenter(String str) {
        activity.a(str);
    }

    /**
     * sharing String url via other app.
     */
    @JavascriptInterface
    public void shareURL() {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.link_bermuda));
        intent.putExtra(Intent.EXTRA_TEXT, "http://share.example");
        // A chooser is used so the user picks the target app each time; the subject and chooser
        // title both come from string resources.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.link_popup)));
    }

    /**
     * sharing String url via other app.
     */
    @JavascriptInterface
    public void shareURL2(String str) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.link_bermuda));
        intent.putExtra(Intent.EXTRA_TEXT, str);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.link_popup)));
    }

    /**
     * this App rating.
     */
    @JavascriptInterface
    public void openRateUs() {
        Context context = activity.getApplicationContext();
        Uri appStoreUri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, appStoreUri);

        // NO_HISTORY keeps the store page out of the back stack once the user leaves it, and
        // NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        try {
            // Try to display app page with Google Play.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException error) {
            // If Google Play is not found, display app page with Web Browser.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName()));
            // The fallback intent is built fresh, so it carries none of the flags set above, and
            // an exception from this second start is not caught here.
            activity.startActivity(intent);
        }
    }

    /**
     * this App terminate.
     */
    @JavascriptInterface
    public void finishApp() {
        activity.finish();
    }

    /**
     * get this App verseion at AppVersion.
     */
    @JavascriptInterface
    public String getVersion() {
            return activity.c();
    }

    /**
     * get ANDROID OS verseion at AppVersion.
     */
    @JavascriptInterface
    public String getOSVersion() {
        return activity.b();
    }

    /**
     * get Support Country or OS Local information.
     */
    @JavascriptInterface
    public String getLocale() {
        // Returns the bare language code, except that Chinese is split by country. For example,
        // en_US gives "en", zh_TW or zh_HK gives "zh-t", and zh_CN or zh with any other country
        // gives "zh-s".
        String locale = null;
        try {
            Resources resources = this.activity.getResources();
            Configuration configuration = resources.getConfiguration();
            Locale l = configuration.locale;

            String langCode = l.getLanguage();

            if(langCode.equals("zh")){
                String c = l.getCountry();
                if(
                        ( c.equals("TW") ) ||
                                ( c.equals("HK") )
                        ){
                    langCode = "zh-t";
                }else{
                    langCode = "zh-s";
                }
            }

            locale = langCode;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while reading the configuration falls back to the literal "default", so
            // the page always receives a non-null string.
            locale = "default";
        }
        return locale;
    }

    /**
     * get system information as JSON.
     */
    @JavascriptInterface
    public String getSystemInfo() {
        try {
            // Produces a JSON object string with four keys, for example
            // {"type":"android","sdk":<SDK_INT>,"release":<RELEASE>,"model":<MODEL>}.
            JSONObject jObject = new JSONObject();
            jObject.put("type", "android");
            jObject.put("sdk", Build.VERSION.SDK_INT);
            jObject.put("release", Build.VERSION.RELEASE);
            jObject.put("model", Build.MODEL);

            return jObject.toString();
        } catch (Exception e) {
            // On any JSON failure the page receives null rather than an object string.
            return null;
        }
    }

    @JavascriptInterface
    public String getUniqueId() {
        return e.a.d.g.a().b();
    }

    @JavascriptInterface
    public void showCallTab() {
        // Posted to the UI thread as an hb Runnable holding this bridge.
        activity.runOnUiThread(new hb(this));
    }

    @JavascriptInterface
    public void dismissCallFromRoom() {
        activity.runOnUiThread(new ib(this));
    }

    /**
     * 通知OS端有開啟或是關閉連線
     * @param flag bln - 開啟或是關閉
     */
    @JavascriptInterface
    public void setRoomStatus(boolean flag) {
        String msg = "setRoomStatus() enter: " + flag;
        // Field l is written before the calls below, so a(boolean) receives the new flag through
        // it.
        activity.l = flag;
        activity.a(activity.l);
        // true reports ENTER_ROOM and posts lb, while false reports EXIT_ROOM and posts mb; both
        // paths run after l is updated.
        if (flag == true) {
            activity.a(MainActivity.a_2.ENTER_ROOM);
            activity.runOnUiThread(new lb(this));
        } else {
            activity.a(MainActivity.a_2.EXIT_ROOM);
            activity.runOnUiThread(new mb(this));
        }
    }
    /**
     * 取得螢幕是否有被鎖住
     */
    @JavascriptInterface
    public boolean inKeyguardRestrictedInputMode() {
        return wa.a(activity);
    }

    /**
     * 執行預先注入的JavaScript
     * @return true if a script other than a permission change notification was run.
     */
    @JavascriptInterface
    public boolean runFirstScript() {
        boolean runed = false;
        String msg = "runFirstScript() firstScript size=" + activity.t.size();
        // These flag assignments and p.a() happen before any queued script runs, which is the same
        // preparation that disableWebLoadHandler performs.
        activity.r_2 = true;
        activity.s = true;
        activity.p.a();
        // The update clause leaves i unchanged, and the increment at the end of the body advances
        // it, so each queued script in t is passed to c once, in queue order.
        for(int i=0; i<activity.t.size(); i=i) {
            String script = activity.t.elementAt(i);
            activity.c(script);
            // Only scripts outside the permission-change notification prefix count toward the
            // result. A queue of [OnPermissionChanged(...), foo()] returns true, while an empty
            // queue or one holding only permission notifications returns false.
            if(!script.startsWith("AndroidHandler.OnPermissionChanged")) {
                runed = true;
            }
            i++;
        }
        // Clearing after the loop means a later call does not replay the same scripts.
        activity.t.clear();
        return runed;
    }

    @JavascriptInterface
    public void setNotification2(String value) {
        Aa.a_2 status;
        // "on" maps to ON, "off" maps to OFF, and any other string maps to FOLLOWING; a null value
        // throws from equals.
        if (value.equals("on")) {
            status = Aa.a_2.ON;
        } else if (value.equals("off")) {
            status = Aa.a_2.OFF;
        } else {
            status = Aa.a_2.FOLLOWING;
        }
        Aa.a().a(activity, status);
    }

    @JavascriptInterface
    public String getNotification2() {
        Aa.a_2 status = Aa.a().c_4;
        // This is the reverse of setNotification2, but any status other than ON or OFF, including
        // null, reads as "following". Setting "auto" and reading back therefore gives "following".
        if (status == Aa.a_2.ON) {
            return "on";
        } else if (status == Aa.a_2.OFF) {
            return "off";
        } else {
            return "following";
        }
    }

    /**
     * Set the status bar color.
     */
    @JavascriptInterface
    public void setStatusBarColor(String colorString) {
        // Below API 21 the call is ignored; otherwise the color string is passed unparsed to an ab
        // Runnable on the UI thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.runOnUiThread(new ab(this, colorString));
        }
    }

    @JavascriptInterface
    public void setDebugURL(String str) {
        za.a(activity, str);
    }

    @JavascriptInterface
    public void getItemAppStorage(String ref, int index) {
        activity.F.a(ref, index);
    }

    @JavascriptInterface
    public void setItemAppStorage(String key, String value) {
        activity.F.a(key, value);
    }

    @JavascriptInterface
    public String listItemAppStorage() {
        return activity.F.c();
    }

    @JavascriptInterface
    public void removeItemAppStorage(String ref) {
        activity.F.a(ref);
    }

    @JavascriptInterface
    public void saveImageToGallery(String url, String fileName) {
        E storage = activity.F;
        // The file name and URL are stored in fields of the shared F object rather than passed on,
        // so a second call made before the first is handled overwrites them. They are followed by
        // a request for the write-storage permission with code 3003.
        storage.h = fileName;
        storage.i = url;
        storage.g.a(storage, "android.permission.WRITE_EXTERNAL_STORAGE", 3003);
    }

    @JavascriptInterface
    public void openFileChooser(String str) {
        // Uses the fixed values 70 and 1000 in place of the two ints that openFileChooser2 takes
        // from the caller.
        activity.E.a(str, 70, 1000);
    }

    @JavascriptInterface
    public void openFileChooser2(String str, int sticker, int thumbNamil) {
        activity.E.a(str, sticker, thumbNamil);
    }

    @JavascriptInterface
    public void afTrackEvent(String eventName, String jsonValues) {
        // jsonValues is converted into a Map by p.a, using the type held in field b of a new bb,
        // before the event name and map are forwarded.
        Map map = (Map) new p().a(jsonValues, new bb(this).b);
        c.b.h.j.a(activity, eventName, map);
    }

    @JavascriptInterface
    public void facebookLoggerAchievedLevelEvent(String level) {
        Bundle bundle = new Bundle();
        bundle.putString("fb_level", level);
        activity.da.a("fb_mobile_level_achieved", bundle);
    }

    @JavascriptInterface
    public void facebookLoggerCompletedRegistrationEvent(String registrationMethod) {
        Bundle bundle = new Bundle();
        bundle.putString("fb_registration_method", registrationMethod);
        activity.da.a("fb_mobile_complete_registration", bundle);
    }

    @JavascriptInterface
    public void facebookLoggerPurchaseEvent(double price, String currency) {
        // BigDecimal.valueOf uses the double's canonical string, so 0.99 stays 0.99.
        // Currency.getInstance throws IllegalArgumentException for a code that is not ISO 4217,
        // and that exception reaches the bridge caller.
        activity.da.a(BigDecimal.valueOf(price), Currency.getInstance(currency), null);
    }

    @JavascriptInterface
    public void firebaseAnalyticsSetUserProperty(String key, String value) {
        activity.ca.setUserProperty(key, value);
    }

    /**
     * Returns null when no remote config is available.
     */
    @JavascriptInterface
    public String firebaseAnalyticsGetRemoteConfigAsString(String key) {
        c.d.c.d.a_2 remoteConfig = activity.e();
        // Without a remote config object the page receives null instead of a value.
        if (remoteConfig == null) {
            return null;
        }
        return remoteConfig.b(key);
    }

    /**
     * Returns -1 when no remote config is available.
     */
    @JavascriptInterface
    public long firebaseAnalyticsGetRemoteConfigAsLong(String key) {
        c.d.c.d.a_2 remoteConfig = activity.e();
        if (remoteConfig == null) {
            // The -1 sentinel cannot be told apart from a stored value of -1.
            return -1;
        }
        return remoteConfig.a(key);

    }

    @JavascriptInterface
    public void firebaseAnalyticsSendEvent(String eventName, String jsonString) {
        Bundle bundle = MainActivity.b(jsonString);
        activity.a(eventName, bundle);
    }

    @JavascriptInterface
    public String getFBIIDToken() {
        // getToken may return null while no token has been generated yet, so the page must handle
        // null.
        return FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * Set the background color.
     *
     * @param r red
     * @param g green
     * @param b blue
     * @param a alpha
     */
    @JavascriptInterface
    public void setBackgroundColor(float r, float g, float b, float a) {
        activity.U.a(r, g, b, a);
    }

    @JavascriptInterface
    public void showWeb(final boolean withBG) {
        // Locks the activity, the same monitor the speech-recognizer methods use.
        synchronized (activity) {
            String msg = "showWeb() - withVideo[ " + withBG + "]";
            // The cb Runnable is posted only when j's view is currently visible.
            if (activity.j.getView().getVisibility() == View.VISIBLE) {
                activity.runOnUiThread(new cb(this));
            }
            // ia is cleared right after J_2.b(), so that call happens once per time ia is set to
            // true, even if showWeb(true) is called repeatedly.
            if ((withBG == true) && activity.ia == true) {
                activity.J_2.b();
                activity.ia = false;
            }
        }
    }

    @JavascriptInterface
    public void setVisibleGLSurfaceView(boolean visible) {
        String msg = "setVisibleGLSurfaceView:" + visible;
        activity.runOnUiThread(new Xa(this, visible));
    }

    @JavascriptInterface
    public void loadNewAd() {
    }

    @JavascriptInterface
    public void setAdSwipeMargins(int l, int t, int r, int b) {
    }

    @JavascriptInterface
    public void initAdSwipe(String ref) {
        String msg = "Advertisement. initAdSwipe. type=" + ref;
    }

    @JavascriptInterface
    public void showAdSwipe(boolean bNew) {
        String msg = "Advertisement. showAdSwipe:" + bNew;
    }

    @JavascriptInterface
    public void disableWebLoadHandler() {
        // Performs the same two preparation steps as runFirstScript, but runs no queued scripts
        // and leaves the queue untouched.
        activity.s = true;
        activity.p.a();
    }

    @JavascriptInterface
    public String getProfileString() {
            return MyApplication.f();
    }

    @JavascriptInterface
    public void revokeAccount() {
        activity.i.h();
    }

    /**
     * ログアウト
     *
     * @param providerId
     */
    @JavascriptInterface
    public void logOut(String providerId) {
        String msg = "MyAndroid.logOut providerId: " + providerId;
        // ログオフ処理
        MyApplication.d("");

        // The stored uid is cleared with an empty string before provider logout, and the activity
        // finishes last.
        activity.i.a(providerId);
        activity.finish();
    }

    @JavascriptInterface
    public void setLoginUid(String uid) {
        // The same uid goes to three places: the MyApplication store that logOut clears,
        // ca.setUserId, and c.b.h.j.a.
        MyApplication.d(uid);
        activity.ca.setUserId(uid);
        c.b.h.j.a(uid, this.activity);

    }

    @JavascriptInterface
    public void checkExit() {
        activity.a((Context) activity);
    }

    @JavascriptInterface
    public void nativeRTC_control(String command) {
        // The command is wrapped in kb and given to the handler from getHandler, which creates and
        // starts that handler on first use.
        getHandler().a(new kb(this, command));
    }

    @JavascriptInterface
    public void nativeRTC_onMessage(String type, String message) {
        getHandler().a(new jb(this, type, message));
    }

    @JavascriptInterface
    public void clearInviteReferrerURL() {
        MyApplication.a();
    }

    @JavascriptInterface
    public String getReferrer() {
        return MyApplication.g();
    }

    @JavascriptInterface
    public String getInviteReferrerURL() {
        return MyApplication.b();
    }

    //**********************************************
    // Google billing
    //**********************************************
    /*
     * buy product.
     */
    @JavascriptInterface
    public void buyCoin(String productId,String payload) {
        String msg = "[buyCoin] product: " +  productId+ ",payload: " + payload;
        activity.C.a(productId,payload);

    }

    /*
     * subscribe to product.
     */
    @JavascriptInterface
    public void subscribe(String productId,String payload) {
        String msg = "[subscribe] product: " +  productId+ ",payload: " + payload;
        activity.C.b(productId,payload);
    }

    @JavascriptInterface
    public String getProductInfo(){
        return activity.C.b();
    }

    @JavascriptInterface
    public String getSubsProductInfo() {
        return activity.C.c();
    }

    @JavascriptInterface
    public void getSubsPurchaseInfo() {
        activity.C.d();
    }

    /*
     * Consume purchased item data.
     */
    @JavascriptInterface
    public void consumeProduct(final String productId, final String orderId, final String transactionToken){
        // The product, order and token are captured in a gb Runnable and consumed on the UI
        // thread.
        activity.runOnUiThread(new gb(this, productId, orderId, transactionToken));
    }

    @JavascriptInterface
    public void consumePurchasedProduct() {
        activity.runOnUiThread(new fb(this));
    }


    /**
     * 取得sharedPreference
     */
    @JavascriptInterface
    public String getStringSharedPreference(String key, String defaultValue) {
        return MyApplication.a(key, defaultValue);
    }

    @JavascriptInterface
    public void putStringSharedPreference(String key, String value) {
        MyApplication.b(key, value);
    }

    @JavascriptInterface
    public void removeSharedPreference(String key) {
        MyApplication.c(key);
    }

    @JavascriptInterface
    public String getInnateID() {
        return activity.ba;
    }


    @JavascriptInterface
    public void setBadgeCount(int count) {
        Aa pushManager = Aa.a();
        pushManager.b(activity, count);
    }

    @JavascriptInterface
    public void startSpeechRecognizer(String language, int timeout) {
        synchronized (activity) {
            // Any existing recognizer is shut down with a() then b() and dropped before a new one
            // is built, so at most one instance is held in ga.
            if (activity.ga != null) {
                activity.ga.a();
                activity.ga.b();
                activity.ga = null;
            }
            activity.ga = new I(activity, activity.fa, language, timeout);
            // When d() returns false the new instance is discarded, leaving ga null, so later
            // audio-level calls report "-1.0".
            if (!activity.ga.d()) {
                activity.ga = null;
            }
        }
    }

    @JavascriptInterface
    public String getSpeechRecognizerAudioLevel() {
        synchronized (activity) {
            if (activity.ga == null) {
                // Float.toString(-1) yields "-1.0", which the page receives when no recognizer is
                // active.
                return Float.toString(-1);
            }
            return Float.toString(activity.ga.c());
        }
    }

    @JavascriptInterface
    public void cancelSpeechRecognizer() {
        synchronized (activity) {
            // Cancelling with no active recognizer is a no-op; otherwise it gets the same shutdown
            // as a replacement in startSpeechRecognizer.
            if (activity.ga == null) { return; }
            activity.ga.a();
            activity.ga.b();
            activity.ga = null;
        }
    }

    @JavascriptInterface
    public String getSpeechRecognizerSupportedLocales() {
        return I.a(activity);
    }

    @JavascriptInterface
    public boolean isStickerDownloaded(String s) {
        g cache = g.c();
        return cache.a(s);
    }

    @JavascriptInterface
    public void downloadStickerResource(String jsonUrls) {
        g cache = g.c();
        cache.a(jsonUrls, new db(this));
    }

    @JavascriptInterface
    public void removeStickerResource(String key) {
        g cache = g.c();
        cache.c(key);
    }

    @JavascriptInterface
    public void removeAllStickerResources() {
        g cache = g.c();
        cache.d();
    }

    @JavascriptInterface
    public String getAllStickerResourcesName() {
        g cache = g.c();
        String[] strs = cache.b();
        // A null name list from the cache is passed through as null. Otherwise the names become a
        // JSON array string such as ["a","b"], or "[]" when the list is empty.
        if (strs == null) {
            return null;
        }
        return new JSONArray(Arrays.asList(strs)).toString();
    }

    @JavascriptInterface
    public void setSticker(final int element, final String filePath) {
        // Element 0 targets P and any other value targets Q. b() is always called first, and
        // a(filePath) follows only for a non-null path, so a null path just calls b().
        if (filePath != null) {
            if (element == 0) {
                activity.P.b();
                activity.P.a(filePath);
            } else {
                activity.Q.b();
                activity.Q.a(filePath);
            }
        } else {
            if (element == 0) {
                activity.P.b();
            } else {
                activity.Q.b();
            }
        }
    }

    @JavascriptInterface
    public void pauseSticker(int element) {
        // As in setSticker, any element other than 0 goes to Q.
        if (element == 0) {
            activity.P.i();
        } else {
            activity.Q.i();
        }
    }

    @JavascriptInterface
    public void resumeSticker(int element) {
        if (element == 0) {
            activity.P.m();
        } else {
            activity.Q.m();
        }
    }

    @JavascriptInterface
    public void setVideoEffect(int element, String effectName, String parameter) {
        // Unlike the sticker methods, elements other than 0 and 1 are ignored here.
        if (element == 0) {
            String msg = "My VideoEffect=" + effectName + parameter;
            activity.P.b(effectName, parameter);
        } else  if (element == 1) {
            String msg = "Your VideoEffect=" + effectName + parameter;
            activity.Q.b(effectName, parameter);
        }
    }

    @JavascriptInterface
    public void setVisibleYourVideo(boolean visible) {
        String msg = "setVisibleYourVideo:" + visible;
        activity.Q.b(visible);
    }

    @JavascriptInterface
    public void setVisibleMyVideo(boolean visible) {
        String msg = "setVisibleMyVideo:" + visible;
        activity.P.b(visible);

    }

    @JavascriptInterface
    public void playMovieURL(String url){
        String msg = "playMovie url = " + url;
        activity.runOnUiThread(new Ya(this, url));
    }
    @JavascriptInterface
    public void stopMovie(){
        activity.runOnUiThread(new Za(this));
    }

    @JavascriptInterface
    public void checkWebViewInnerSize(int hDP, int InnerSize, float scale){
        // The static fields are written before the null check, so scale and inner size are
        // recorded even when U is null.
        MainActivity.b = scale;
        MainActivity.c_4 = InnerSize;
        if(activity.U == null) return;
        activity.U.a(hDP, InnerSize, scale);
    }

    @JavascriptInterface
    public void captureFace(int element, int width, int height, int marginLeft, int marginTop, int marginRight, int marginBottom, boolean effect, int quality, int timeout) {
        String msg = "captureFace: " + element + ", " + width + "x" + height + ", margin: " + marginLeft + ", "
                + marginTop + ", " + marginRight + ", " + marginBottom + ", effect: " + effect + ", quality: " + quality
                + ", timeout:" + timeout;
    }

    @JavascriptInterface
    public void requestCapture2(final int element, final int sizeX, final int sizeY, final int density, final int fragment, final boolean mirror, final int uploadHeight){
        String msg = "requestCapture:" +element;
        // Element 0 goes to H and 1 goes to G; any other value is ignored. The same mapping holds
        // in requestVideoReady, cancelVideoReady and cancelCapture.
        if (element == 0) {
            activity.H.a(sizeX, sizeY, density, fragment, mirror, uploadHeight);
            return;
        }
        if (element == 1) {
            activity.G.a(sizeX, sizeY, density, fragment, mirror, uploadHeight);
            return;
        }
    }
    @JavascriptInterface
    public void requestVideoReady(int element){
        if (element == 0) {
            activity.H.d();
            return;
        }
        if (element == 1) {
            activity.G.d();
            return;
        }
    }
    @JavascriptInterface
    public void cancelVideoReady(int element){
        if (element == 0) {
            activity.H.b();
            return;
        }
        if (element == 1) {
            activity.G.b();
            return;
        }
    }
    @JavascriptInterface
    public void cancelCapture(int element){
        if (element == 0) {
            activity.H.a();
            return;
        }
        if (element == 1) {
            activity.G.a();
            return;
        }
    }

    @JavascriptInterface
    public void clearCacheDir() {
        File[] files = activity.getExternalCacheDir().listFiles();
		// listFiles returns null when the path is not a readable directory, and the method then
		// does nothing.
		if(files == null) return;
        for (File f : files) {
            // Only top-level entries are removed. File.delete fails on a non-empty directory and
            // its result is not checked, so such directories remain.
            f.delete();
        }
    }

    @JavascriptInterface
    public void askMandatoryPermission() {
        activity.J_2.a();
    }

    @JavascriptInterface
    public void requestNudityDetailInfo(int position){
        e.a.b.a_2 detector = activity.ja;
        // Every nudity-detector method returns early when ja is null; in that case
        // getNudityAverageElapsedTime reports 0.
        if (detector == null) {
            return;
        }
        detector.c();
    }

    @JavascriptInterface
    public int getNudityAverageElapsedTime() {
        e.a.b.a_2 detector = activity.ja;
        if (detector == null) {
            return 0;
        }
        return detector.h;
    }

    @JavascriptInterface
    public String getNudityModelInfo() {
        return c_2.c().e();
    }

    @JavascriptInterface
    public void showCallVolumeControl(){
        activity.D.a();
    }

    @JavascriptInterface
    public void stopNudityDetector(int position){
        e.a.b.a_2 detector = activity.ja;
        if (detector == null) {
            return;
        }
        detector.d();
    }

    @JavascriptInterface
    public void startNudityDetector(int position, int skipFrame, float maxContent, String name){
        e.a.b.a_2 detector = activity.ja;
        if (detector == null) {
            return;
        }
        // The frame skip, maximum content value and name are forwarded together with an eb
        // callback that holds this bridge.
        detector.a(skipFrame, maxContent, name, new eb(this));
    }

    @JavascriptInterface
    public void setFaceDetect(int orientation, float score) {
        String msg = "setFaceDetect: " + orientation + ", " + score;
        // With no S nothing is registered or removed, and the current T is left as it is.
        if (activity.S == null) {
            return;
        }

        // A negative orientation, or a change in orientation or score, removes the current T from
        // S and clears it. For example, with T at (1, 0.5), a call with (2, 0.5) removes it, and a
        // call with (-1, x) removes it and adds nothing.
        if (activity.T != null && (orientation < 0 ||
                                   activity.T.a != orientation ||
                                   activity.T.b != score)) {
            activity.S.b(activity.T);
            activity.T = null;
        }

        // A new f with an _a callback is created and added to S only for orientations of 0 or
        // more, and is kept in T.
        if (orientation >= 0) {
            activity.T = new f(orientation, score, new _a(this));
            activity.S.a(activity.T);
        }
    }

    @JavascriptInterface
    public void setCameraFacing(boolean flip) {
        Ta w = activity.N;
        // The call is ignored while N is null.
        if (w == null) { return; }

        w.a(flip);
    }

    @JavascriptInterface
    public void setFaceEffect(int width, int height) {
    }

    @JavascriptInterface
    public void requestLocationUpdate() {
        activity.I_2.b();
    }

    @JavascriptInterface
    public void goToPermissionSetting() {

        // Opens the system details page for the package vixr.bermuda and then finishes the
        // activity straight away.
        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.parse("package:vixr.bermuda"));
        activity.startActivity(intent);
        activity.finish();
    }

}
