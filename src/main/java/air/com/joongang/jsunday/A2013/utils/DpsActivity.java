package air.com.joongang.jsunday.A2013.utils;

import air.com.joongang.jsunday.A2013.MainApplication;

import android.app.Activity;

/**
 * Base of the app's plain activities. While the activity is in front it is MainApplication's
 * current activity, which dialogs, purchases and folio opening use as their context.
 */
public class DpsActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		MainApplication.setCurrentActivity(this);
	}

	@Override
	protected void onPause() {
		// onPause runs before the next activity's onResume, so clearing here never overwrites the
		// activity coming to the front.
		MainApplication.setCurrentActivity(null);
		super.onPause();
	}
}
