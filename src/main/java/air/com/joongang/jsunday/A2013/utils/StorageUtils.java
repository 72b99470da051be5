package air.com.joongang.jsunday.A2013.utils;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;

import com.google.common.base.Objects;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Knows the storage locations content can be kept in: the internal one, which is the app's
 * directory on the primary shared storage, and one on each further external storage. The
 * selected location is kept in the preferences.
 */
@Singleton
public class StorageUtils {

	private static final String SELECTED_VOLUME_ID_KEY = "storageSelectedVolumeId";
	private static final String SELECTED_CAPACITY_KEY = "storageSelectedCapacity";
	/** The volume id StorageLocation gives the internal location. */
	private static final String INTERNAL_VOLUME_ID = "internal";

	private final PreferencesService _preferencesService;
	private final StorageLocationFactory _storageLocationFactory;
	private final SignalFactory.SignalImpl<Void> _storageChangedSignal;

	/**
	 * The locations present, null until first needed and again after a storage was mounted or
	 * removed.
	 */
	private List<StorageLocation> _locations = null;

	private final BroadcastReceiver _mediaReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only drops the cache, under the same lock getLocations holds; the next call builds
			// the list anew.
			synchronized (StorageUtils.this) {
				_locations = null;
			}
			// Dispatched outside the lock, so handlers may call getLocations.
			_storageChangedSignal.dispatch(null);
		}
	};

	@Inject
	public StorageUtils(SignalFactory signalFactory, PreferencesService preferencesService, StorageLocationFactory storageLocationFactory) {
		_preferencesService = preferencesService;
		_storageLocationFactory = storageLocationFactory;
		_storageChangedSignal = signalFactory.createSignal();

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		// Media broadcasts carry a file: URI for the mount point, so without this scheme the
		// filter would match none of them.
		filter.addDataScheme("file");
		MainApplication.getAppContext().registerReceiver(_mediaReceiver, filter);
	}

	/**
	 * The app's directories on the external storages other than the primary one. An entry is null
	 * where that storage is not available. The list is new on each call.
	 */
	public List<File> getExternalStorageDirs() {
		File[] dirs = ContextCompat.getExternalFilesDirs(MainApplication.getAppContext(), null);
		List<File> result = new ArrayList<File>();
		// The first one is the primary storage, which is the internal location.
		for (int i = 1; i < dirs.length; i++) {
			result.add(dirs[i]);
		}
		return result;
	}

	/**
	 * The internal location first, then the external ones that could be set up. If the selected
	 * location is not among them, e.g. its card was taken out, a location made from its volume id
	 * and capacity is added last; it has no file and can't be written.
	 */
	public synchronized List<StorageLocation> getLocations() {
		if (_locations == null) {
			_locations = new ArrayList<StorageLocation>();
			// This is null while the primary shared storage is not mounted, and the internal
			// location is then left out.
			File internalDir = MainApplication.getAppContext().getExternalFilesDir(null);
			if (internalDir != null) {
				addLocation(_locations, internalDir);
			}
			for (File dir : getExternalStorageDirs()) {
				if (dir != null) {
					addLocation(_locations, dir);
				}
			}
		}

		// A copy, so the added missing location never enters the cache and callers may change the
		// list.
		List<StorageLocation> result = new ArrayList<StorageLocation>(_locations);
		String selectedVolumeId = getSelectedLocationVolumeId();
		// The internal location is never added as missing, even when its directory was
		// unavailable.
		if (!INTERNAL_VOLUME_ID.equals(selectedVolumeId) && findLocation(result, selectedVolumeId) == null) {
			// The capacity is 0 if none was stored.
			result.add(_storageLocationFactory.createStorageLocation(selectedVolumeId, getSelectedLocationCapacity()));
		}
		return result;
	}

	/**
	 * The location with the volume id, or null if there is none.
	 */
	public StorageLocation getLocation(String volumeId) {
		return findLocation(getLocations(), volumeId);
	}

	/**
	 * The volume id of the selected location; the internal one's if none was selected.
	 */
	public String getSelectedLocationVolumeId() {
		return getPreferences().getString(SELECTED_VOLUME_ID_KEY, INTERNAL_VOLUME_ID);
	}

	/**
	 * Selects a location; null selects the internal one.
	 */
	public void setSelectedLocationVolumeId(String volumeId) {
		// A null value removes the key.
		getPreferences().edit().putString(SELECTED_VOLUME_ID_KEY, volumeId).apply();
		// apply updates the in-memory preferences at once, so handlers already read the new
		// selection.
		_storageChangedSignal.dispatch(null);
	}

	/**
	 * Keeps the total size of the selected location, so it can be shown while the location is
	 * missing. Null removes it.
	 */
	public void setSelectedLocationCapacity(Long capacity) {
		SharedPreferences.Editor editor = getPreferences().edit();
		if (capacity == null) {
			editor.remove(SELECTED_CAPACITY_KEY);
		} else {
			editor.putLong(SELECTED_CAPACITY_KEY, capacity);
		}
		editor.apply();
	}

	/**
	 * Dispatched when a storage is mounted or removed and when another location is selected.
	 */
	public Signal<Void> getStorageChangedSignal() {
		return _storageChangedSignal;
	}

	private long getSelectedLocationCapacity() {
		return getPreferences().getLong(SELECTED_CAPACITY_KEY, 0);
	}

	private SharedPreferences getPreferences() {
		return _preferencesService.getSharedPreferences();
	}

	private void addLocation(List<StorageLocation> locations, File dir) {
		// The factory may return null for a directory it can't use, and that directory is skipped.
		StorageLocation location = _storageLocationFactory.createStorageLocation(dir);
		if (location != null) {
			locations.add(location);
		}
	}

	private static StorageLocation findLocation(List<StorageLocation> locations, String volumeId) {
		for (StorageLocation location : locations) {
			// Objects.equal also matches a null volume id.
			if (Objects.equal(location.getVolumeId(), volumeId)) {
				return location;
			}
		}
		return null;
	}
}
