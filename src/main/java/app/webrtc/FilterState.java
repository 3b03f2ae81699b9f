/*
 * Holds one filter's name, params, texture ids and options, shared between the pool task that
 * prepares the filter and the GL host. apply starts a FilterApplyTask under the instance lock and
 * returns at once while applying is set or after release.
 */
package app.webrtc;

import java.util.HashMap;

import animation.core.TaskRunnable;
import app.listeners.CallbackAdapter;
import app.listeners.SharedPools;

public final class FilterState {
	public final GlRenderer host;
	public final BeautyRenderer renderer;
	public boolean released = false;
	public boolean applying = false;
	public String filterName;
	public String filterParams;
	public int[] textureIds = {};
	public final HashMap options = new HashMap();
	
	public FilterState(GlRenderer host, BeautyRenderer renderer, String filterName, String filterParams) {
		this.host = host;
		this.renderer = renderer;
		if (filterName == null)
			filterName = "NONE";
		this.filterName = filterName;
		this.filterParams = filterParams;
	}
	
	/**
	 * The body runs only once. It takes the texture ids under the lock, then queues a TaskRunnable
	 * for them on the host outside the lock, and skips the queue when no ids are held.
	 */
	public final void release() {
		int[] ids;
		synchronized (this) {
			if (released)
				return;
			released = true;
			
			ids = textureIds;
			if (ids.length == 0)
				return;
			textureIds = new int[0];
		}
		try {
			host.queueTask(new TaskRunnable(ids, 21));
		} catch (Throwable ignored) {
		}
	}

	public final synchronized void apply(CallbackAdapter callback) {
		if (released)
			return;
		if (applying)
			return;
		applying = true;
		SharedPools.pool.execute(new FilterApplyTask(this, callback, 0), null);
	}

}
