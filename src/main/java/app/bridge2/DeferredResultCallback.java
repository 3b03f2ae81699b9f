/*
 * Value listener that finishes a dismiss-notification send once an asynchronous value arrives.
 * Kind 0 receives a stream id and tries the send. When the send returns false, kind 0 asks the
 * token store for a fresh access token, passing a kind 1 callback. Kind 1 repeats the send with
 * the delivered value and its stored strings and ignores the result.
 */
package app.bridge2;

import app.listeners.TokenStore;
import app.listeners.ValueListener;
import app.tasks.RpcCall;

public final class DeferredResultCallback implements ValueListener {
	public final int kind;
	public final Object target;
	public final String firstArg;
	public final String secondArg;
	public final String thirdArg;
	public final String fourthArg;

	public DeferredResultCallback(RpcCall target, String firstArg, String secondArg, String thirdArg, String fourthArg) {
		kind = 0;
		this.target = target;
		this.firstArg = firstArg;
		this.secondArg = secondArg;
		this.thirdArg = thirdArg;
		this.fourthArg = fourthArg;
	}

	@Override
	public void onStart() {
		int i = kind;
	}

	@Override
	public void onValue(Object arg) {
		switch (kind) {
			case 0: {
				RpcCall rpcCall = (RpcCall) target;
				String stream = (String) arg;
				// An empty stream id drops the request, with no send and no token fetch.
				if (!stream.isEmpty()) {
					String context = firstArg;
					String secondArg2 = secondArg;
					String thirdArg2 = thirdArg;
					String fourthArg2 = fourthArg;
					if (!RpcCall.sendDismissNotification(stream, context, secondArg2, thirdArg2, fourthArg2)) {
						// In the retry, the fetched value takes the stream's first position in the
						// send, and context and the other three strings keep their places.
						TokenStore.cachedToken.fetchAccessToken(true, new DeferredResultCallback(rpcCall, stream, context, secondArg2, thirdArg2, fourthArg2));
					}
				}
				return;
			}
			default: {
				String fbuid = (String) target;
				String payload = (String) arg;
				// The delivered value takes the first position, and the stored strings follow in
				// the same order as the kind 0 send.
				RpcCall.sendDismissNotification(payload, secondArg, thirdArg, fourthArg, fbuid);
				return;
			}
		}
	}

	/**
	 * Kind 1 keeps its last string argument as the target, so here target is a String rather than
	 * the RpcCall.
	 */
	public DeferredResultCallback(RpcCall target, String firstArg, String secondArg, String thirdArg, String fourthArg, String fbuid) {
		kind = 1;
		this.firstArg = firstArg;
		this.secondArg = secondArg;
		this.thirdArg = thirdArg;
		this.fourthArg = fourthArg;
		this.target = fbuid;
	}
}
