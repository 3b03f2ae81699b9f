/*
 * Handler with two roles chosen by kind. Kind 0 holds an RpcCall, and on message 0 it shows a
 * missed-call notification for the call's stream. It then hands the call to the open call fragment
 * on the main thread, or, when there is no activity or fragment, sends a dismiss notification and
 * clears the call's cancelled flag. Kind 1, built by the no-argument constructor, forwards dialog
 * button messages to the click listener carried in the message and dismisses the dialog on message
 * 1.
 */
package app.bridge2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.activity.TargetArgumentTask;
import app.listeners.PrefsHolder;
import app.tasks.RpcCall;
import vixr.bermuda.MainActivity;
import vixr.bermuda.MyApplication;
import vixr.bermuda.R;

import java.lang.ref.WeakReference;

public final class MessageHandler extends Handler {
	public final int kind;
	public Object payload;

	public MessageHandler(Object obj, Looper looper, int i) {
		super(looper);
		this.kind = i;
		this.payload = obj;
	}

	@Override
	public void handleMessage(Message msg) {
		switch(this.kind) {
			case 0:
				if (msg.what == 0) {
					RpcCall rpcCall = (RpcCall) this.payload;
					Context context = MyApplication.getAppContext();
					String streamId = (String) rpcCall.stream;
					// The notification is skipped when there is no app context or stream, but the
					// dismiss or hand-off below still runs.
					if (context != null && streamId != null) {
						SharedInstances.helper.showNotification(context, context.getString(R.string.missed_call), streamId);
					}
					MainActivity mainActivity = MyApplication.mainActivity;
					if (mainActivity == null) {
						// Without a running activity the dismiss goes out directly, using the
						// stored fbuid or the fixed fallback when none is stored.
						String userId = PrefsHolder.Preferences.getString(null, "fbuid", "asdf", false);
						rpcCall.postDismissNotification((String) rpcCall.context, (String) rpcCall.stream, userId, (String) rpcCall.payload);
						rpcCall.setCancelled(false);
					} else {
						CallFragment callFragment = mainActivity.callFragment;
						if (callFragment == null) {
							String userId2 = PrefsHolder.Preferences.getString(null, "fbuid", "asdf", false);
							rpcCall.postDismissNotification((String) rpcCall.context, (String) rpcCall.stream, userId2, (String) rpcCall.payload);
							rpcCall.setCancelled(false);
						} else {
							MyApplication.runOnMainThread(new TargetArgumentTask(7, rpcCall, callFragment));
						}
					}
				}
				return;
			case 1:
				switch (msg.what) {
					// The three negative codes match DialogInterface's button constants. The
					// dialog comes from a weak reference, so the listener gets null once the
					// dialog has been collected.
					case -3:
					case -2:
					case -1:
						((DialogInterface.OnClickListener) msg.obj).onClick((DialogInterface) ((WeakReference) this.payload).get(), msg.what);
						return;
					case 1:
						((DialogInterface) msg.obj).dismiss();
						return;
					default:
						return;
				}
			default:
				super.handleMessage(msg);
		}
	}

	/**
	 * No looper is passed, so the handler binds to the looper of the thread that constructs it.
	 */
	public MessageHandler() {
		super();
		this.kind = 1;
	}
}
