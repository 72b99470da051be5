package air.com.joongang.jsunday.A2013.utils;

import air.com.joongang.jsunday.A2013.MainApplication;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Has no state. Every call goes through the application context, so the preferences returned do
 * not depend on any Activity lifetime.
 */
@Singleton
public class SharedPreferencesFactory {

	/** Constructor. */
	@Inject
	public SharedPreferencesFactory() { }

	/**
	 * Get shared preferences. Analogous to calling
	 * {@link android.content.Context#getSharedPreferences(String, int)}, on the application context.
	 * @param prefsName prefs name
	 * @param mode mode
	 * @return SharedPreferences object
	 */
	public SharedPreferences getSharedPreferences(
			String prefsName,
			int mode) {

		// Depends on MainApplication.getAppContext() being set before the first call.
		return MainApplication.getAppContext().getSharedPreferences(prefsName, mode);
	}

	/**
	 * If you want to use the default shared preferences.
	 * Analogous to calling {@link PreferenceManager#getDefaultSharedPreferences(android.content.Context)},
	 * on the application context.
	 * @return SharedPreferences object
	 */
	public SharedPreferences getDefaultSharedPreferencesFromPreferenceManager() {
		// Returns the app-wide default preferences file, shared with PreferenceManager users.
		return PreferenceManager.getDefaultSharedPreferences(MainApplication.getAppContext());
	}
}
