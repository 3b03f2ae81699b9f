/*
 * Runs the incoming-call screen. It writes caller name, location, an optional cost block and the
 * avatar into the call layout, wires the three buttons to ClickHandler with indexes 0, 1 and 2,
 * and shows or hides the fragment_call container. Values stored in the pending fields before the
 * views exist are written by updateViews, which clears each one once it is applied. showCall
 * reveals the container, keeps the screen on and posts a notification; endCall and cancelCall go
 * through resetCall, which hides the container and clears the call ids. The call methods lock on
 * the fragment, the same monitor JsActionTask takes, and need onCreate to have set activity first.
 */
package app.bridge2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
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

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import power.AnimationBase;
import app.listeners.MediaUtils;
import app.listeners.PrefsHolder;
import app.listeners.SharedPools;
import vixr.bermuda.MainActivity;
import vixr.bermuda.MyApplication;
import vixr.bermuda.R;

public class CallFragment extends Fragment {

    /**
     * Set in onCreate; resetCall, showCall and onCreateView dereference it, so they must run after
     * onCreate.
     */
    public MainActivity activity = null;
    public TextView nameView = null;
    /**
     * Pending values like this one are written into their view by updateViews and then set back to
     * null, so a value set before onCreateView still reaches the screen.
     */
    public String pendingName = null;
    public TextView locationView = null;
    public String pendingLocation = null;
    public ImageView profileImage = null;
    /**
     * Chooses the avatar path in updateViews: null runs CallViewTask mode 1 on the main thread,
     * and non-null runs mode 2 on the shared pool.
     */
    public String avatarUrl = null;
    public FrameLayout primeInfoLayout = null;
    public TextView primeCostDescView = null;
    public String pendingPrimeDesc = null;
    public TextView primeCostValueView = null;
    public String pendingPrimeCost = null;
    public ImageView primeImageView = null;
    public ImageView primeCostImageView = null;
    /**
     * Resource id for primeCostImageView; 0 means nothing is pending.
     */
    public int pendingCostImageRes = 0;
    public ImageView answerButtonView = null;
    public ImageView declineButtonView = null;
    public TextView blockButtonView = null;
    /**
     * Taken, dismissed and cleared by resetCall.
     */
    public AlertDialog dialog = null;
    /**
     * True from the first showCall until resetCall; while it is true, further showCall calls only
     * make the container visible again.
     */
    public boolean callShowing = false;
    /**
     * Set by resetCall; when it is true, showCall resets again instead of showing.
     */
    public boolean callEnded = false;
    /**
     * callId alone decides whether endCall does anything; all three ids go into the dismiss
     * message and are cleared by resetCall.
     */
    public String callerId = null;
    public String callToken = null;
    public String callId = null;
    public boolean connected = true;
    /**
     * Read and cleared by endCall, which hands the old value to UiTask.
     */
    public boolean wasConnected = false;
    public boolean pendingCancel = false;
    public int lastState = 0;
    public int styleMode = 0;

    /**
     * Crops to a square of side min(width, height), centring horizontally but aligning to the top.
     * A 300x200 bitmap gives size 200 and an x offset of (200-300)/2 = -50, while a 200x300 one
     * gives offset 0 and loses its bottom 100 rows. The square is filled red first, so transparent
     * pixels show red. Any exception, such as one from a null bitmap, makes the method return
     * null.
     */
    public final RoundedBitmapDrawable toRoundedDrawable(final Bitmap original) {
        try {
            int width = original.getWidth();
            int size = Math.min(width, original.getHeight());
            Bitmap rounded = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(rounded);
            canvas.drawColor(Color.RED);
            canvas.drawBitmap(original, (size - width) / 2, 0, null);
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), rounded);
            drawable.getPaint().setAntiAlias(true);
            drawable.invalidateSelf();
            return drawable;
        } catch (Exception e) { }
        return null;
    }

    /**
     * Returns false and does nothing when no call id is set. Otherwise it may post the dismiss
     * message, resets the call, turns off lock-screen showing and schedules UiTask 100 ms later.
     */
    public final synchronized boolean endCall(boolean sendMessage) {
        if (callId == null) {
            return false;
        }
        // Must come before resetCall, which nulls callId, callerId and callToken; the local id
        // comes from preferences, falling back to the given default.
        if (sendMessage) {
            String localUuid = PrefsHolder.Preferences.getString(null, "fbuid", "asdf", false);
            SharedStateHolder.instance.postDismissNotification(callId, callerId, localUuid, callToken);
        }
        resetCall(false);
        AnimationBase.setShowOnLockScreen(getActivity(), false);
        // Captures the flag before clearing it, so UiTask gets the value this call had and a later
        // endCall starts from false.
        final boolean wasConnected = this.wasConnected;
        this.wasConnected = false;
        MyApplication.runDelayed(new UiTask(this, wasConnected, 1), 100L);
        return true;
    }

    /**
     * Hides the call container, clears the cancel flag, cancels notification 100, tells the script
     * the call screen is gone and drops keep-screen-on on the UI thread, then clears the ids, the
     * dialog and the avatar. animate only picks how the view state returns: true runs CallViewTask
     * mode 0 after 500 ms, and false calls switchViewState(1) at once. When called from the
     * synchronized endCall or showCall, it re-enters the same lock.
     */
    public final synchronized void resetCall(boolean animate) {
        ((FrameLayout) activity.findViewById(R.id.fragment_call)).setVisibility(View.INVISIBLE);
        SharedStateHolder.instance.setCancelled(false);
        ((NotificationManager) activity.getSystemService("notification")).cancel(100);
        DebugLog.log.runScript("AndroidHandler.OnCallShow(false)", false);
        final MainActivity ctx = activity;
        ctx.runOnUiThread(new KeepScreenOnTask(ctx, 1, false));
        callerId = null;
        callToken = null;
        callId = null;
        // Taking the dialog and nulling the field first means a dialog is dismissed at most once,
        // even if resetCall runs again; dismiss failures are only logged.
        final Dialog dialog = this.dialog;
        this.dialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Throwable ignored) {
                MediaUtils.logException(ignored);
            }
        }
        if (profileImage != null) {
            profileImage.setImageDrawable(null);
        }
        // Marks the call as ended so that a later showCall resets instead of showing.
        callEnded = true;
        if (animate) {
            MyApplication.runDelayed(new CallViewTask(this, 0), 500L);
        } else {
            activity.switchViewState(1);
        }
        callShowing = false;
    }

    /**
     * Tells the script the call was canceled even when endCall returned false because no call was
     * active; the return value is endCall's.
     */
    public final synchronized boolean cancelCall(boolean sendMessage) {
        boolean ended = endCall(sendMessage);
        DebugLog.log.runScript("AndroidHandler.OnCallCanceled()", false);
        return ended;
    }

    /**
     * Applies whichever pending values have a view to go into. A value whose view is still null
     * stays pending for a later call, such as the one at the end of onCreateView. It runs under
     * the fragment's lock, so it doesn't interleave with the synchronized call methods, and any
     * exception is logged rather than thrown.
     */
    public final void updateViews() {
        synchronized(this) {
            try {
                if (nameView != null && pendingName != null) {
                    nameView.setText(pendingName);
                    pendingName = null;
                }
                if (locationView != null && pendingLocation != null) {
                    locationView.setText(pendingLocation);
                    pendingLocation = null;
                }
                // The cost image and info block are shown when a cost is pending at this moment
                // and hidden when none is; the cost text is consumed only once its view exists.
                String primeCost = pendingPrimeCost;
                try {
                    if (primeCost != null) {
                        if (primeImageView != null) {
                            primeImageView.setVisibility(View.VISIBLE);
                        }
                        if (primeInfoLayout != null) {
                            primeInfoLayout.setVisibility(View.VISIBLE);
                        }
                        if (primeCostValueView != null) {
                            primeCostValueView.setText(pendingPrimeCost);
                            pendingPrimeCost = null;
                        }
                    } else {
                        if (primeImageView != null) {
                            primeImageView.setVisibility(View.INVISIBLE);
                        }
                        if (primeInfoLayout != null) {
                            primeInfoLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                    if (primeCostDescView != null && pendingPrimeDesc != null) {
                        primeCostDescView.setText(pendingPrimeDesc);
                        pendingPrimeDesc = null;
                    }
                    if (primeCostImageView != null & pendingCostImageRes != 0) {
                        primeCostImageView.setImageResource(pendingCostImageRes);
                        pendingCostImageRes = 0;
                    }
                    // Avatar loading runs whenever the image view exists; avatarUrl only decides
                    // which task runs and on which thread.
                    if (profileImage != null && avatarUrl == null) {
                        MyApplication.runOnMainThread(new CallViewTask(this, 1));
                    } else if (profileImage != null && avatarUrl != null) {
                        SharedPools.pool.submit(new CallViewTask(this, 2), null);
                    }
                } catch (Throwable ignored) {
                    MediaUtils.logException(ignored);
                }
            } catch (Throwable e) {
                MediaUtils.logException(e);
            }
        }
    }

    /**
     * On the first call of a showing, it tells the script. If the call already ended, it resets
     * instead and returns before the container is made visible. Otherwise it keeps the screen on,
     * posts the call notification and, as on any repeat call, makes the container visible.
     */
    public final synchronized void showCall() {
        if (!callShowing) {
            callShowing = true;
            DebugLog.log.runScript("AndroidHandler.OnCallShow(true)", false);
            // callShowing was just set and resetCall sets it back to false, so the next showCall
            // runs this block again.
            if (callEnded) {
                resetCall(false);
                return;
            }
            final MainActivity ctx = activity;
            ctx.runOnUiThread(new KeepScreenOnTask(ctx, 1, true));
            SharedInstances.helper.showNotification(activity);
        }
        ((FrameLayout) activity.findViewById(R.id.fragment_call)).setVisibility(View.VISIBLE);
    }

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
    }

    /**
     * Inflates the layout without attaching it to the parent, pushes it below the status bar,
     * caches the child views, mirrors the cost block for Arabic, wires the buttons and finally
     * applies pending values.
     */
    @Override public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_call, parent, false);
        try {
            // Adds the status bar height to the top margin. A failure, such as layout params that
            // are null or not FrameLayout.LayoutParams, is logged and leaves the margin as
            // inflated.
            int statusBarHeight = activity.getStatusBarHeight();
            if (statusBarHeight > 0) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                layoutParams.topMargin += statusBarHeight;
                view.setLayoutParams(layoutParams);
            }
        } catch (Throwable ignored) {
            MediaUtils.logException(ignored);
        }
        answerButtonView = (ImageView) view.findViewById(R.id.answerButton);
        declineButtonView = (ImageView) view.findViewById(R.id.declineButton);
        blockButtonView = (TextView) view.findViewById(R.id.blockButton);
        profileImage = (ImageView) view.findViewById(R.id.profileImage);
        // The image is clipped to the outline that CircleOutline provides.
        profileImage.setOutlineProvider(new CircleOutline());
        profileImage.setClipToOutline(true);
        nameView = (TextView) view.findViewById(R.id.profileName);
        locationView = (TextView) view.findViewById(R.id.profileLocation);
        primeInfoLayout = (FrameLayout) view.findViewById(R.id.primeInfos);
        primeCostDescView = (TextView) view.findViewById(R.id.primeCostDesc);
        primeCostValueView = (TextView) view.findViewById(R.id.primeCostValue);
        primeImageView = (ImageView) view.findViewById(R.id.primeImage);
        primeCostImageView = (ImageView) view.findViewById(R.id.primeCostImage);
        // Mirror the prime cost block for Arabic
        if (activity.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            // dp values become pixels as density * dp + 0.5, truncated: at density 2.0, 18 dp
            // gives 36, 8 dp gives 16, 4.4 dp gives 9 and 6 dp gives 12.
            float density = getResources().getDisplayMetrics().density;
            primeInfoLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            primeCostDescView.setPadding(0, 0, (int)(density * 18 + 0.5f), 0);
            primeCostDescView.setTextDirection(View.TEXT_DIRECTION_RTL);
            primeCostValueView.setPadding((int)(density * 8 + 0.5f), 0, 0, 0);
            FrameLayout.LayoutParams primeCostImageParams = (FrameLayout.LayoutParams)primeCostImageView.getLayoutParams();
            // The new params copy only width, height and gravity, so any margins from the layout
            // are replaced by the top and right margins set next.
            FrameLayout.LayoutParams rightMargin = new FrameLayout.LayoutParams(primeCostImageParams.width, primeCostImageParams.height, primeCostImageParams.gravity);
            rightMargin.setMargins(0, (int)(4.4 * (double)density + 0.5), (int)(density * 6 + 0.5f), 0);
            primeCostImageView.setLayoutParams(rightMargin);
        }
        // The index tells ClickHandler which button fired: 0 for answer, 1 for decline and 2 for
        // block.
        answerButtonView.setOnClickListener(new ClickHandler(this, 0));
        declineButtonView.setOnClickListener(new ClickHandler(this, 1));
        blockButtonView.setOnClickListener(new ClickHandler(this, 2));
        // Applies values stored before the views existed.
        updateViews();
        return view;
    }
}
