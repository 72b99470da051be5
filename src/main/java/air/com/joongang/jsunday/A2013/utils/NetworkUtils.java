/*
 * Tracks the device's active network and announces changes. While an activity is resumed it
 * listens for connectivity broadcasts; each broadcast or explicit refresh goes through
 * updateNetworkInfo, which compares the new NetworkInfo with the stored one, caches it with a
 * connected flag, logs it and dispatches it on a signal. isOnline, getNetworkInfo and the signal
 * expose that state, and a monitor count keeps receiver registration balanced across overlapping
 * start and stop calls.
 */
package air.com.joongang.jsunday.A2013.utils;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.net.ConnectivityManagerCompat;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class NetworkUtils {
	/**
	 * Stays false until an update finds a connected network.
	 */
	private boolean _isConnected = false;
	
	// any time we are monitoring network state we 
	// track this value to be sure not to turn off 
	// monitoring
	private int _monitorCount = 0; 

	/**
	 * Created once in the constructor; listeners receive the new NetworkInfo, which is null when
	 * no network is active.
	 */
	private final SignalFactory.SignalImpl<NetworkInfo> _networkChangedSignal;
	
	private NetworkInfo _networkInfo = null;
	
	/**
	 * Registered only while _monitorCount is above zero; each broadcast re-queries the active
	 * network instead of reading the intent's extras.
	 */
	private BroadcastReceiver _connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

			updateNetworkInfo(activeNetwork);
		}
	};

	private ConnectivityManager _connectivityManager;

	/**
	 * Taken from the application context, so the receiver is tied to the application rather than
	 * to any one activity.
	 */
	Context _context = MainApplication.getAppContext();

	@Inject
	public NetworkUtils(SignalFactory signalFactory,
						ConnectivityManager connectivityManager,
						Application application) {
		// Resume and pause pairs drive monitoring: if activity B resumes before A pauses, the
		// count goes 1, 2, then back to 1, so the receiver stays registered across the transition.
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
				monitorNetworkState();
			}

			@Override
			public void onActivityPaused(Activity activity) {
				stopMonitoringNetworkState();
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
		_networkChangedSignal = signalFactory.createSignal();
		_connectivityManager = connectivityManager;
	}

	/**
	 * Monitor Network State
	 */
	public synchronized void monitorNetworkState() {
		// Only the first monitor registers the receiver and takes an immediate reading, so state
		// is current before any broadcast arrives.
		if(_monitorCount == 0) {
			_context.registerReceiver(_connectivityReceiver, new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION));

			// fetch latest & updates NetworkUtils
			updateNetworkInfo();
		}

		_monitorCount += 1;
	}

	/**
	 * Stop Monitoring Network State
	 */
	public synchronized void stopMonitoringNetworkState() {
		// The receiver is removed only when the last monitor leaves; the > 0 guard makes a stop at
		// zero do nothing instead of driving the count negative.
		if(_monitorCount == 1) {
			_context.unregisterReceiver(_connectivityReceiver);
		}

		if(_monitorCount > 0) {
			_monitorCount -= 1;
		}
	}
	
	/**
	 * Not synchronized itself; the lock is taken by the overload it calls.
	 */
	public void updateNetworkInfo() {
		// fetch latest & updates NetworkUtils
		ConnectivityManager connectivityManager = (ConnectivityManager) MainApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		updateNetworkInfo(connectivityManager.getActiveNetworkInfo());
	}

	/**
	 * A differing info replaces the stored one; an equal one is kept, but if its isConnected now
	 * disagrees with the cached flag, only the flag is refreshed. The log and signal fire only
	 * when one of these changes happened.
	 */
	synchronized void updateNetworkInfo(NetworkInfo networkInfo) {
		// Filled lazily only if no ConnectivityManager was injected.
		if (_connectivityManager == null)
		{
			 _connectivityManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		
		boolean networkChanged = false;

		if (!areNetworkInfosEqual(_networkInfo, networkInfo)) {
			_networkInfo = networkInfo;

			// A null info means no active network, which counts as offline.
			_isConnected = _networkInfo != null && _networkInfo.isConnected();

			networkChanged = true;
		} else if (_networkInfo != null && _networkInfo.isConnected() != _isConnected) {
			// the stored info compares equal but its connection state no
			// longer matches the cached flag
			_isConnected = _networkInfo.isConnected();
			networkChanged = true;
		}

		if (networkChanged) {
			if (_networkInfo != null) {
				DpsLog.d(DpsLogCategory.UTILS, "Network: %s", MoreObjects.toStringHelper(_networkInfo)
						.add("type", _networkInfo.getTypeName())
						.add("subtype", _networkInfo.getSubtypeName())
						.add("extra", _networkInfo.getExtraInfo())
						.add("state", _networkInfo.getState())
						.add("detailedState", _networkInfo.getDetailedState())
						.add("isAvailable", _networkInfo.isAvailable())
						.add("isFailover", _networkInfo.isFailover())
						.add("isRoaming", _networkInfo.isRoaming())
						.add("reason", _networkInfo.getReason())
						.add("isMetered", ConnectivityManagerCompat.isActiveNetworkMetered(_connectivityManager))
						.toString());
			} else {
				DpsLog.d(DpsLogCategory.UTILS, "Network: none");
			}

			// Dispatched after the fields are updated and while the lock is held, so isOnline and
			// getNetworkInfo already agree with what listeners receive.
			_networkChangedSignal.dispatch(_networkInfo);
		}
	}

	public synchronized boolean isOnline() {
		return _isConnected;
	}

	public synchronized NetworkInfo getNetworkInfo() {
		return _networkInfo;
	}
	
	public Signal<NetworkInfo> getNetworkChangedSignal() {
		return _networkChangedSignal;
	}

	/**
	 * Uses the injected ConnectivityManager, so it works before any updateNetworkInfo call.
	 */
	public boolean isNetworkMetered() {
		return ConnectivityManagerCompat.isActiveNetworkMetered(_connectivityManager);
	}
	
	/**
	 * Compare two {@link NetworkInfo} objects on the fields relevant for detecting a change.
	 */
	boolean areNetworkInfosEqual(NetworkInfo a, NetworkInfo b) {
		// The same reference, including both null, is equal; a single null differs, so moving
		// between no network and any network is always a change.
		if (a == b) {
			return true;
		} else if (a == null || b == null) {
			return false;
		}

		// Objects.equal copes with a null extra info or reason; a difference in any listed field
		// counts as a change, while fields not compared here are ignored.
		return Objects.equal(a.getType(), b.getType())
				&& Objects.equal(a.getSubtype(), b.getSubtype())
				&& Objects.equal(a.getState(), b.getState())
				&& Objects.equal(a.getDetailedState(), b.getDetailedState())
				&& Objects.equal(a.isAvailable(), b.isAvailable())
				&& Objects.equal(a.isFailover(), b.isFailover())
				&& Objects.equal(a.isRoaming(), b.isRoaming())
				&& Objects.equal(a.getExtraInfo(), b.getExtraInfo())
				&& Objects.equal(a.getReason(), b.getReason());
	}
}
