/*
 * Builds the app settings screen from a preference resource and fills its members through the
 * application graph during construction, so they are ready before onCreate runs. onCreate removes
 * the analytics opt-in entry unless the "Analytics/ShowOptInDialog" setting is true, and removes
 * the storage location entry when no external storage directories are reported. The storage
 * location summary is refreshed once the activity exists and again on every storage change signal.
 * Clicking that entry opens a storage selector dialog, at most one at a time.
 */
package air.com.joongang.jsunday.A2013.library.settings;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.R;
import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.utils.FileUtils;
import air.com.joongang.jsunday.A2013.utils.StorageLocation;
import air.com.joongang.jsunday.A2013.utils.StorageUtils;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class SettingsFragment extends PreferenceFragment {
  /**
   * Package-private so the generated inject adapter can assign these fields directly.
   */
  @Inject SettingsService _settingsService;
  @Inject StorageUtils _storageUtils;
  @Inject FileUtils _fileUtils;

  private Preference _analyticsEnabledPreference = null;
  private Preference _storageLocationPreference = null;

  /**
   * Kept in a field so the same handler instance is the one added to the storage changed signal.
   */
  private final Signal.Handler<Void> _storageChangedHandler = new Signal.Handler<Void>() {
    @Override
    public void onDispatch(Void value) {
      refreshUi();
    }
  };

  public SettingsFragment() {
    MainApplication.getApplication().getApplicationGraph().inject(this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.app_settings);
    _analyticsEnabledPreference = findPreference(getResources().getString(R.string.is_analytics_enabled_key));
    _storageLocationPreference = findPreference(getResources().getString(R.string.storage_location_key));

    // This will be used to control the display of the analytics opt-in checkbox
    Boolean dialogEnabled = _settingsService.getBoolean("Analytics/ShowOptInDialog");
    // A null result means the setting is absent, which hides the opt-in entry just as false does.
    if (dialogEnabled == null || !dialogEnabled) {
      getPreferenceScreen().removePreference(_analyticsEnabledPreference);
    }

    if (_storageUtils.getExternalStorageDirs().isEmpty()) {
      getPreferenceScreen().removePreference(_storageLocationPreference);
    }

    _storageUtils.getStorageChangedSignal().add(_storageChangedHandler);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Runs here rather than in onCreate, and refreshUi itself checks isAdded because signal
    // dispatches may arrive while the fragment is detached.
    refreshUi();
  }

  @Override
  public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
    if (preference == _storageLocationPreference) {
      // Prevents double-clicks on the preference from causing multiple dialogs
      if (getFragmentManager().findFragmentByTag("storageSelectorFragmentTag") == null) {
        (new StorageSelectorFragment())
            .show(getFragmentManager(), "storageSelectorFragmentTag");
        // Commits the show immediately, so a second quick click finds the tagged dialog instead of
        // opening another.
        getFragmentManager().executePendingTransactions();
      }
    }

    // Returning false leaves the click to the framework's default handling.
    return false;
  }

  private void refreshUi() {
    if (isAdded()) {
      // Update the storage location summary to reflect the currently selected location.
      StorageLocation selectedStorageLocation = _storageUtils.getLocation(_storageUtils.getSelectedLocationVolumeId());
      // When the selected volume id maps to no location, the summary and enabled state keep their
      // previous values.
      if (selectedStorageLocation != null) {
        if (selectedStorageLocation.isInternal()) {
          _storageLocationPreference.setSummary(R.string.storage_selection_dialog_internal);
        } else if (selectedStorageLocation.canWrite()) {
          // The pair from getReadableFileSize fills the two placeholders of the format string, its
          // first element first.
          _storageLocationPreference.setSummary(String.format(getResources().getString(
              R.string.storage_selection_dialog_external_write), 
              _fileUtils.getReadableFileSize(selectedStorageLocation.getTotalBytes()).first, 
              _fileUtils.getReadableFileSize(selectedStorageLocation.getTotalBytes()).second));
        } else {
          _storageLocationPreference.setSummary(R.string.storage_selection_dialog_external_read);
        }
        List<File> storageDirs = _storageUtils.getExternalStorageDirs();
        // Drops every null entry, e.g. [null, dirA] becomes [dirA]; the entry is disabled only
        // when no directory remains and the selection is internal.
        storageDirs.removeAll(Collections.singleton(null));    
        _storageLocationPreference.setEnabled(storageDirs.size() > 0 || !selectedStorageLocation.isInternal());
      }
    }
  }
}
