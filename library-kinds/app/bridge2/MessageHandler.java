/*
 * Handles Android messages in one of three ways chosen by kind. Kind 0 reacts to an RpcCall
 * payload, kind 1 forwards dialog button and dismiss messages, and any other kind delivers a
 * ReceiverRegistry's pending intents to their receivers. The payload's type must match kind.
 */
package app.bridge2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.activity.TargetArgumentTask;
import app.holders.HttpClientHolder;
import app.listeners.PrefsHolder;
import app.receivers.ReceiverEntry;
import app.receivers.ReceiverRegistry;
import app.tasks.RpcCall;
import vixr.bermuda.MainActivity;
import vixr.bermuda.MyApplication;
import vixr.bermuda.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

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
				// The notification shows only when both the app context and the stream id are
				// non-null, but the steps after it run either way.
				if (msg.what == 0) {
					RpcCall rpcCall = (RpcCall) this.payload;
					Context context = MyApplication.getAppContext();
					String streamId = (String) rpcCall.stream;
					if (context != null && streamId != null) {
						SharedInstances.helper.showNotification(context, context.getString(R.string.missed_call), streamId);
					}
					MainActivity mainActivity = MyApplication.mainActivity;
					// Without a main activity or a call fragment, the call gets a dismiss post and
					// setCancelled(false). Otherwise the work moves to the main thread with the
					// fragment.
					if (mainActivity == null) {
						String userId = PrefsHolder.Preferences.getValue(null, "fbuid", "asdf", false);
						rpcCall.postDismissNotification((String) rpcCall.context, (String) rpcCall.stream, userId, (String) rpcCall.payload);
						rpcCall.setCancelled(false);
					} else {
						CallFragment callFragment = mainActivity.callFragment;
						if (callFragment == null) {
							String userId2 = PrefsHolder.Preferences.getValue(null, "fbuid", "asdf", false);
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
					// These are the DialogInterface button constants, passed on as the which
					// argument. The dialog comes from the weak reference and is null once it has
					// been collected.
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
				if (msg.what == 1) {
					ReceiverRegistry registry = (ReceiverRegistry) this.payload;
					// Each pass copies and clears pending under the lock, then calls receivers
					// outside it. The loop ends only when a pass finds pending empty, so intents
					// added during delivery are handled in this message.
					while (true) {
						int batchSize;
						HttpClientHolder[] batch;
						synchronized (registry.lock) {
							batchSize = registry.pending.size();
							if (batchSize <= 0) {
								break;
							} else {
								batch = new HttpClientHolder[batchSize];
								registry.pending.toArray(batch);
								registry.pending.clear();
							}
						}
						for (int i = 0; i < batchSize; i++) {
							HttpClientHolder holder = batch[i];
							int receiverCount = ((ArrayList) holder.receivers).size();
							for (int j = 0; j < receiverCount; j++) {
								ReceiverEntry entry = (ReceiverEntry) ((ArrayList) holder.receivers).get(j);
								// Entries marked removed stay in the list but receive nothing.
								if (!entry.removed) {
									entry.receiver.onReceive(registry.context, (Intent) holder.intent);
								}
							}
						}
					}
				} else {
					super.handleMessage(msg);
				}
		}
	}

	/**
	 * Binds to the calling thread's looper and leaves payload null.
	 */
	public MessageHandler() {
		super();
		this.kind = 1;
	}
}
