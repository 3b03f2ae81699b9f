/*
 * Holds the main-thread Handler, which MainThreadRunner creates lazily under lock, and a pool of
 * four worker threads that TaskExecutor mode 0 submits to.
 */
package app.concurrent;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import compat.HandlerApi28;
import speech.TypedBase;

public final class MainHandlerHolder extends TypedBase {
	/* Guards the lazy creation of mainHandler */
	public final Object lock = new Object();
	public volatile Handler mainHandler;
	/**
	 * The pool's threads come from NamedThreadFactory mode 0, so they are named arch_disk_io_0,
	 * arch_disk_io_1 and so on.
	 */
	public final ExecutorService executor = Executors.newFixedThreadPool(4, new NamedThreadFactory(0));

	public MainHandlerHolder() {
		super(14);
	}

	/**
	 * From API 28 this delegates to HandlerApi28.createAsync; below that it looks up the
	 * three-argument constructor reflectively with the async flag true, and any reflection failure
	 * returns a plain Handler.
	 */
	public static Handler createHandler(Looper looper) {
		if (Build.VERSION.SDK_INT >= 28) return HandlerApi28.createAsync(looper);
		try {
			return Handler.class.getDeclaredConstructor(Looper.class, Handler.Callback.class, boolean.class)
					.newInstance(looper, null, Boolean.TRUE);
		} catch (IllegalAccessException | InstantiationException | NoSuchMethodException ignored) {
			// falls back to a plain handler below
		} catch (InvocationTargetException ignored) {
			// falls back to a plain handler below
		}
		return new Handler(looper);
	}
}
