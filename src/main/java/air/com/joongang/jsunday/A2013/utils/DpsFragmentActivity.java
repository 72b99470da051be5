package air.com.joongang.jsunday.A2013.utils;

import air.com.joongang.jsunday.A2013.MainApplication;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's activities that host support-library fragments. While the activity is in
 * front it is MainApplication's current activity, as with {@link DpsActivity}.
 */
public class DpsFragmentActivity extends FragmentActivity {

	@Override
	protected void onResume() {
		super.onResume();
		MainApplication.setCurrentActivity(this);
	}

	@Override
	protected void onPause() {
		// Cleared in onPause because it runs before the next activity's onResume sets itself as
		// current.
		MainApplication.setCurrentActivity(null);
		super.onPause();
	}
}
