/*
 * Shows and dismisses the incoming-call screen inside the main activity and reports each step to
 * the web layer through JsBridge script calls. showCall marks the call active, switches tab 1 on
 * and posts an incoming-call notification. acceptCall and declineCall send the response through
 * CallManager, and hideCall then clears the caller fields, cancels notification 100 and switches
 * tab 1 off. The synchronized methods share the callActive and callEnded flags, which decide
 * whether a show request goes through. onCreate must run before any of them because they use
 * mainActivity and context, and hideCall also needs profileImage from onCreateView.
 */
package vixr.bermuda;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.core.CallAlertTask;
import app.core.CallFinishTask;
import app.core.CallManager;
import app.core.CallNotifier;
import app.core.JsBridge;
import app.core.LockScreenHelper;

import d.g.e.k.a;
import d.g.e.k.b_2;

import java.util.Objects;

public class CallFragment extends Fragment{

    public MainActivity mainActivity = null;
    public Context context = null;
    /**
     * callActive is true from the start of showCall until the end of hideCall. hideCall sets
     * callEnded, and while it is true a later showCall undoes itself at once.
     */
    public boolean callActive = false;
    public boolean callEnded = false;

    public ImageView answerButton;
    public ImageView declineButton;
    public ImageView profileImage;
    public TextView profileName;
    public TextView profileLocation;

    public FrameLayout primeInfos;
    public ImageView primeCostImage;
    public TextView primeCostDesc;
    public TextView primeCostValue;
    public ImageView primeImage;

    public String callerId = null;
    public String callerName = null;
    public String callId = null;

    public boolean ringing = true;
    /**
     * acceptCall reads and clears this flag and passes the value to CallAlertTask; SplashFragment
     * sets it when the app starts on the call tab.
     */
    public boolean alertPending = false;

    public boolean initialized = false;

    public int retryCount = 0;

    public int stateCode = 0;

    /**
     * Crops the bitmap to a square with side min(width, height) on a red background and wraps it
     * in an anti-aliased drawable. For a 200x300 source, min is 200, x is 0 and y is (200-300)/2 =
     * -50, so 50 rows are cut from the top and 50 from the bottom; with earth true, y is 0 and the
     * top 200 rows are kept. Any exception while the drawable is built is dropped, and null is
     * returned.
     */
    public final b_2 toRoundedDrawable(Bitmap bitmapSrc, boolean earth)
    {
        int srcWidth = bitmapSrc.getWidth();
        int srcHeight = bitmapSrc.getHeight();
        int min = Math.min(srcWidth, srcHeight);
        Bitmap bitmap = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        canvas.drawBitmap(bitmapSrc, (min - srcWidth) / 2, earth ? 0 : (min - srcHeight) / 2, null);
        a drawable = null;
        try
        {
            drawable = new a(getResources(), bitmap);
            drawable.d.setAntiAlias(true);
            drawable.invalidateSelf();
        }
        catch (Exception e)
        {
        }
        return drawable;
    }

    /**
     * Returns at once while a call is already showing, so repeat calls do not post a second
     * notification. The JsBridge show event fires before the callEnded check, so after an earlier
     * hide the web layer sees show(true) and then hideCall's show(false).
     */
    public synchronized void showCall()
    {
        if (callActive)
            return;

        callActive = true;
        JsBridge.Holder.INSTANCE.evaluate("AndroidHandler.OnCallShow(true)", false);

        if (callEnded)
        {
            hideCall(false);
            return;
        }

        // Tab 1 is turned on here and turned off again in hideCall.
        mainActivity.setTabActive(1, true);

        // Request code passed to CallNotifier for the incoming-call notification.
        int showIncomingCallRequestCode = 30;
        CallNotifier.getInstance().showIncomingCall(context, showIncomingCallRequestCode);
    }

    /**
     * Runs the same response and cleanup as acceptCall, then fires the web cancel event. The event
     * fires even when acceptCall returns false because no call id is stored.
     */
    public synchronized boolean declineCall()
    {
        boolean result = acceptCall();
        JsBridge.Holder.INSTANCE.evaluate("AndroidHandler.OnCallCanceled()", false);
        return result;
    }

    /**
     * Returns false with no side effects when callId is null, which is also the state after
     * hideCall. Otherwise it sends the response with the stored ids, hides the call screen, turns
     * off showing over the lock screen and schedules CallAlertTask 100 ms later.
     */
    public synchronized boolean acceptCall()
    {
        if (callId == null)
            return false;

        CallManager.Holder.INSTANCE.sendResponse(callId, callerId, "asdf", callerName);
        hideCall(false);
        LockScreenHelper.setShowOnLockScreen(getActivity(), false);

        // Copies alertPending before clearing it, so the posted task gets the value for this call
        // and a later accept starts from false.
        boolean pendingAlert = alertPending;
        alertPending = false;
        MyApplication.postDelayed(new CallAlertTask(this, pendingAlert), 100L);

        return true;
    }

    /**
     * Stops ringing, cancels notification 100 and clears the caller fields and profile image, so
     * acceptCall returns false until a new callId is set. With terminate true, CallFinishTask is
     * posted 500 ms later; otherwise the web view tab is shown at once. callActive is reset last,
     * so showCall stays blocked until the whole hide has run.
     */
    public final synchronized void hideCall(boolean terminate)
    {
        CallManager.Holder.INSTANCE.setRinging(false);
        CallNotifier notifier = CallNotifier.getInstance();
        // Throws NullPointerException before anything is cancelled if no notifier instance exists.
        Objects.requireNonNull(notifier);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(100);

        JsBridge.Holder.INSTANCE.evaluate("AndroidHandler.OnCallShow(false)", false);

        mainActivity.setTabActive(1, false);
        callerId = null;
        callerName = null;
        callId = null;
        profileImage.setImageDrawable(null);
        callEnded = true;
        if (terminate)
        {
            MyApplication.postDelayed(new CallFinishTask(this), 500L);
        }
        else
        {
            mainActivity.showTab(MainActivity.TabId.TAB_WEBVIEW);
        }
        callActive = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Both fields hold the host activity, and the cast throws unless the host is a
        // MainActivity.
        mainActivity = (MainActivity) getActivity();
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_call, container, false);

        answerButton = (ImageView) view.findViewById(R.id.answerButton);
        declineButton = (ImageView) view.findViewById(R.id.declineButton);
        profileImage = (ImageView) view.findViewById(R.id.profileImage);
        profileName = (TextView) view.findViewById(R.id.profileName);
        profileLocation = (TextView) view.findViewById(R.id.profileLocation);

        primeInfos = (FrameLayout) view.findViewById(R.id.primeInfos);
        primeCostDesc = (TextView) view.findViewById(R.id.primeCostDesc);
        primeCostValue = (TextView) view.findViewById(R.id.primeCostValue);
        primeImage = (ImageView) view.findViewById(R.id.primeImage);
        primeCostImage = (ImageView) view.findViewById(R.id.primeCostImage);

        // Right-to-left layout for Arabic
        if (mainActivity.getResources().getConfiguration().locale.getLanguage().equals("ar"))
        {
            Resources r = getResources();
            // Converts dp to pixels with rounding. At density 2.0, 18 dp gives (int)(36 + 0.5) =
            // 36 px and 4.4 dp gives (int)(8.8 + 0.5) = 9 px.
            float dp = r.getDisplayMetrics().density;
            primeInfos.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            primeCostDesc.setPadding(0, 0, (int) ((18 * dp) + 0.5F), 0);
            primeCostDesc.setTextDirection(View.TEXT_DIRECTION_RTL);
            primeCostValue.setPadding((int) ((8 * dp) + 0.5F), 0, 0, 0);
            FrameLayout.LayoutParams lP0 = ((FrameLayout.LayoutParams) primeCostImage.getLayoutParams());
            // New layout params copy the width, height and gravity, so only the margins change:
            // 4.4 dp at the top and 6 dp at the right.
            FrameLayout.LayoutParams lP = new FrameLayout.LayoutParams(lP0.width, lP0.height, lP0.gravity);
            lP.setMargins(0, (int) ((4.4 * dp) + 0.5), (int) ((6 * dp) + 0.5F), 0);
            primeCostImage.setLayoutParams(lP);
        }

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        if (!callActive)
        {
        }

    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

}
