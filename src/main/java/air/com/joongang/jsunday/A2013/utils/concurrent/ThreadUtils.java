/*
 * Helpers for moving work onto the Android main thread through one Handler bound to the main
 * looper. Also supplies a thread factory that gives pool threads readable names.
 */
package air.com.joongang.jsunday.A2013.utils.concurrent;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Contains general-purpose concurrency and threading utilities.
 */
@Singleton
public class ThreadUtils {
	private static final Handler			_uiHandler		=	new Handler(Looper.getMainLooper());
	
	public static ThreadFactory getNamedThreadFactory(final String name) {
		return new ThreadFactory() {
			private int count				=	0;
			@Override
			public Thread newThread(Runnable r) {
				final Thread thread			=	Executors.defaultThreadFactory().newThread(r);
				// Threads are named name-Thread-0, name-Thread-1 and so on, counted separately for
				// each factory.
				thread.setName(name + "-Thread-" + count++);
				return thread;
			}
		};
	}
	
	@Inject
	public ThreadUtils() {}
	
	public void runOnUiThread(Runnable r) {
		// On the main thread already, the runnable runs at once and synchronously; otherwise it is
		// queued on the main thread.
		if (Looper.getMainLooper() == Looper.myLooper()) {
			r.run();
		} else {
			_uiHandler.post(r);
		}
	}
	
	public void postOnUiThread(Runnable r, long wait, boolean removeExisting) {
		// Cancels every pending post of r on this handler first. A wait of zero or less posts with
		// no delay.
		if (removeExisting) {
			_uiHandler.removeCallbacks(r);
		}
		if (wait > 0) {
			_uiHandler.postDelayed(r, wait);
		} else {
			_uiHandler.post(r);
		}
	}
	
	public void post(View view, Runnable runnable) {
		view.post(runnable);
	}
	
	public void removeUiThreadRunnable(Runnable r) {
		_uiHandler.removeCallbacks(r);
	}
	
	public boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}
}
