package air.com.joongang.jsunday.A2013.library.settings;

import air.com.joongang.jsunday.A2013.utils.DpsActivity;

import android.os.Bundle;

/**
 * The app's settings screen: hosts {@link SettingsFragment} as its whole content.
 */
public class SettingsActivity extends DpsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// After recreation the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			// Replace rather than add, so the settings fragment is the only one in the window's
			// content view.
			getFragmentManager().beginTransaction()
					.replace(android.R.id.content, new SettingsFragment())
					.commit();
		}
	}
}
