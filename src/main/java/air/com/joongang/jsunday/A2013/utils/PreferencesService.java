package air.com.joongang.jsunday.A2013.utils;

import air.com.joongang.jsunday.A2013.MainApplication;

import android.content.SharedPreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PreferencesService {

	private SharedPreferencesFactory _sharedPreferencesFactory;

	private SharedPreferences _sharedPreferences = null;

	@Inject
	public PreferencesService(SharedPreferencesFactory sharedPreferencesFactory) {
		_sharedPreferencesFactory = sharedPreferencesFactory;
	}

	public SharedPreferences getSharedPreferences() {
		// Fetched lazily once, then the same instance is reused.
		if(_sharedPreferences == null) {
			_sharedPreferences = _sharedPreferencesFactory.getDefaultSharedPreferencesFromPreferenceManager();
		}

		return _sharedPreferences;
	}
	
	/**
	 * Set a boolean value in the application preferences.
	 * 
	 * Similar to {@link SharedPreferences.Editor#putBoolean(String, boolean)} except the key is
	 * the resId of a string resource holding the preference key.
	 * 
	 * @param keyResId The resId of a string resource holding the preference key.
	 * @param value The new value for the preference.
	 */
	public void setBoolean(int keyResId, boolean value) {
		// apply writes asynchronously; the in-memory value is visible right away.
		final String key = MainApplication.getAppContext().getString(keyResId);
		getSharedPreferences()
				.edit()
				.putBoolean(key, value)
				.apply();
	}
	
	/**
	 * Retrieve a boolean value for the preference identified by {@code keyResId}.
	 * 
	 * @param keyResId The resId of a string resource holding the preference key.
	 * 
	 * @return null if the preference hasn't been set, otherwise its current value.
	 */
	public Boolean getBoolean(int keyResId) {
		final String key = MainApplication.getAppContext().getString(keyResId);
		// Returns null for an unset key, so unboxing the result straight to boolean can throw.
		return getSharedPreferences().contains(key)
				? getSharedPreferences().getBoolean(key, false)
				: null;
	}

	/**
	 * Retrieve a boolean value for the preference identified by {@code keyResId}.
	 * 
	 * @param keyResId The resId of a string resource holding the preference key.
	 * @param defaultValue Value returned if the preference hasn't been set.
	 * 
	 * @return Current preference value, or {@code defaultValue} if it hasn't been set.
	 */
	public boolean getBoolean(int keyResId, boolean defaultValue) {
		String key = MainApplication.getAppContext().getString(keyResId);
		
		return getSharedPreferences().getBoolean(key, defaultValue);
	}

	public void registerOnChangedListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
	{
		SharedPreferences prefSettings = getSharedPreferences();
		// SharedPreferences holds listeners weakly, so the caller must keep a strong reference to
		// the listener.
		prefSettings.registerOnSharedPreferenceChangeListener(listener);
	}
}
