/*
 * Turns the application's activity lifecycle callbacks into signals. At construction it registers
 * an inner listener with the application and creates one signal per callback. Each callback then
 * dispatches to its signal. The created and save-instance-state signals carry an ActivityBundle,
 * and the others carry just the activity. As a singleton it registers one listener per graph.
 */
package air.com.joongang.jsunday.A2013.utils;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ActivityLifecycleService {
	private final SignalFactory.SignalImpl<ActivityBundle> _activityCreatedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityStartedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityResumedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityPostResumedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityPausedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityStoppedSignal;
	private final SignalFactory.SignalImpl<ActivityBundle> _activitySaveInstanceStateSignal;
	private final SignalFactory.SignalImpl<Activity> _activityDestroyedSignal;
	
	@Inject
	public ActivityLifecycleService(MainApplication app, SignalFactory signalFactory) {
		// The listener is a non-static inner class, so it dispatches through this instance's
		// signal fields whenever the framework calls it.
		app.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbackListener());
		
		_activityCreatedSignal = signalFactory.createSignal();
		_activityStartedSignal = signalFactory.createSignal();
		_activityResumedSignal = signalFactory.createSignal();
		_activityPostResumedSignal = signalFactory.createSignal();
		_activityPausedSignal = signalFactory.createSignal();
		_activityStoppedSignal = signalFactory.createSignal();
		_activitySaveInstanceStateSignal = signalFactory.createSignal();
		_activityDestroyedSignal = signalFactory.createSignal();
	}
	
	public Signal<Activity> getActivityResumedSignal() {
		return _activityResumedSignal;
	}
	
	public Signal<Activity> getActivityPostResumedSignal() {
		// This signal is dispatched right after the resumed signal in the same callback, giving
		// subscribers a second stage that runs after resumed's dispatch call returns.
		return _activityPostResumedSignal;
	}
	
	public Signal<Activity> getActivityPausedSignal() {
		return _activityPausedSignal;
	}
	
	public Signal<Activity> getActivityDestroyedSignal() {
		return _activityDestroyedSignal;
	}
	
	/**
	 * Immutable pair of an activity and its bundle. In onActivityCreated the bundle is null when
	 * there is no saved state.
	 */
	public static class ActivityBundle {
		public final Activity activity;
		public final Bundle bundle;
		
		public ActivityBundle(Activity activity, Bundle bundle) {
			this.activity = activity;
			this.bundle = bundle;
		}
	}
	
	private class ActivityLifecycleCallbackListener implements Application.ActivityLifecycleCallbacks {

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			_activityCreatedSignal.dispatch(new ActivityBundle(activity, savedInstanceState));
		}

		@Override
		public void onActivityStarted(Activity activity) {
			_activityStartedSignal.dispatch(activity);
		}

		@Override
		public void onActivityResumed(Activity activity) {
			// The order matters: resumed must come before post-resumed.
			_activityResumedSignal.dispatch(activity);
			_activityPostResumedSignal.dispatch(activity);
		}

		@Override
		public void onActivityPaused(Activity activity) {
			_activityPausedSignal.dispatch(activity);
		}

		@Override
		public void onActivityStopped(Activity activity) {
			_activityStoppedSignal.dispatch(activity);
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			// outState is the bundle the activity is saving into, so listeners can add their own
			// state to it.
			_activitySaveInstanceStateSignal.dispatch(new ActivityBundle(activity, outState));
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			_activityDestroyedSignal.dispatch(activity);
		}
		
	}
}
