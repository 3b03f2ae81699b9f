/*
 * ValueListener whose behavior depends on mode and on what the two Object fields hold. Mode 0
 * merges a map, modes 1 and 2 turn a Boolean login outcome into an error call or a login delivery,
 * and other modes compare a version array for DarkModeHelper. Each branch casts first, second and
 * the incoming value, so callers must pair mode with matching types. onStart does nothing for any
 * mode.
 */
package app.bridge2;

import app.auth.GoogleProvider;
import app.auth.LoginProvider;
import app.cache.CacheTask;
import app.listeners.EventHandler;
import app.listeners.MediaUtils;
import app.listeners.SharedPools;
import app.listeners.ValueListener;
import app.response.AuthResponder;
import crashlytics.dispatch.DispatchTask;
import app.tasks2.DarkModeHelper;

import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

import vixr.bermuda.MainActivity;
import vixr.bermuda.MyApplication;

public final class MultiModeCallback implements ValueListener {
	public final int mode;
	public final Object first;
	public final Object second;

	public MultiModeCallback(int mode, Object obj, Object obj2) {
		this.mode = mode;
		this.first = obj;
		this.second = obj2;
	}

	@Override
	public final void onValue(Object object) {
		switch (mode) {
			case 0:
				HashMap hashMap = (HashMap) this.first;
				ValueListener valueListener = (ValueListener) this.second;
				Map map = (Map) object;
				// Incoming entries are copied first and first's entries put over them, so first
				// wins on duplicate keys: incoming {a=1, b=2} with first {b=9} gives {a=1, b=9}.
				HashMap hashMap2 = new HashMap(map);
				hashMap2.putAll(hashMap);
				SharedPools.pool.getClass();
				AuthResponder.deliverValue(valueListener, hashMap2);
				return;
			case 1:
				GoogleProvider googleProvider = (GoogleProvider) this.first;
				EventHandler eventHandler = (EventHandler) this.second;
				// Unboxing a null value throws NullPointerException out of onValue.
				boolean booleanValue = (Boolean) object;
				if (!booleanValue) {
					SharedPools.pool.getClass();
					try {
						eventHandler.onError();
						return;
					} catch (Throwable th) {
						MediaUtils.logException(th);
						return;
					}
				} else {
					AuthResponder authResponder = SharedPools.pool;
					String str = googleProvider.providerId;
					String str2 = googleProvider.loginToken;
					authResponder.getClass();
					AuthResponder.deliverLogin(eventHandler, str, str2);
					// pendingCallback is cleared only on success; on failure it stays set.
					googleProvider.pendingCallback = null;
					return;
				}
			case 2:
				CacheTask cacheTask = (CacheTask) this.first;
				EventHandler resultHandler = (EventHandler) this.second;
				boolean success = (Boolean) object;
				if (!success) {
					SharedPools.pool.getClass();
					// Unlike mode 1, a null handler is tolerated on failure; the success path
					// still passes it to deliverLogin.
					if (resultHandler != null) {
						try {
							resultHandler.onError();
						} catch (Throwable e) {
							MediaUtils.logException(e);
						}
					}
				} else {
					AuthResponder authResponder = SharedPools.pool;
					// cacheTask.target must be a GoogleProvider, or the cast throws.
					LoginProvider provider = (GoogleProvider) cacheTask.target;
					String str3 = provider.providerId;
					String str4 = provider.loginToken;
					authResponder.getClass();
					AuthResponder.deliverLogin(resultHandler, str3, str4);
				}
				return;
			default:
				DarkModeHelper darkModeHelper = (DarkModeHelper) this.first;
				MainActivity activity = (MainActivity)this.second;
				String string = (String) object;
				darkModeHelper.getClass();
				if (string.isEmpty()) {
					return;
				}
				// The string is parsed as a JSON int array; an array with fewer than two entries
				// throws ArrayIndexOutOfBoundsException below.
				int[] intArray = new GsonBuilder().create().fromJson(string, int[].class);
				int latest = intArray[0];
				int secondEntry = intArray[1];
				// A localVersion of 0, or one at or above latest, stops here. For example, local 3
				// with [5, 1] posts DispatchTask mode 5 to the main thread, while local 5 or 0
				// does not.
				if (darkModeHelper.localVersion == 0 || darkModeHelper.localVersion >= latest) {
					return;
				}
				MyApplication.runOnMainThread(new DispatchTask(5, darkModeHelper, activity));
		}
	}

	@Override
	public void onStart() {
		switch (mode) {
		}
	}
}
