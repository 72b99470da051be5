/*
 * Shows a dialog that lists storage locations as radio-button rows and records the one the user
 * picks. refreshUi fetches the locations on the background executor, then swaps them into
 * _locations on the UI thread and calls notifyDataSetChanged. The adapter reads only _locations.
 * refreshUi runs once after the activity is created and again each time the storage-changed signal
 * fires, through the handler registered in onCreate. A click writes the chosen volume id and
 * capacity to StorageUtils and dismisses the dialog. The checked row is the one whose volume id
 * equals the stored selection.
 */
package air.com.joongang.jsunday.A2013.library.settings;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.R;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.utils.FileUtils;
import air.com.joongang.jsunday.A2013.utils.PreferencesService;
import air.com.joongang.jsunday.A2013.utils.StorageLocation;
import air.com.joongang.jsunday.A2013.utils.StorageUtils;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.common.base.Objects;

import java.util.List;

import javax.inject.Inject;

public class StorageSelectorFragment extends DialogFragment implements AdapterView.OnItemClickListener {

	@Inject BackgroundExecutor _executor;
	@Inject StorageUtils _storageUtils;
	@Inject FileUtils _fileUtils;
	@Inject PreferencesService _preferencesService;

	/**
	 * Null until the first refresh finishes, so getCount reports 0 and the list starts empty. It
	 * is assigned only inside the UI-thread runnable.
	 */
	private List<StorageLocation> _locations;

	public StorageSelectorFragment() {

		// Injection runs in the constructor, so all four @Inject fields are set before any
		// lifecycle callback reads them.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The handler field is initialized during construction, so it is non-null here. A storage
		// change while the dialog is open reloads the list.
		_storageUtils.getStorageChangedSignal().add(_storageChangedHandler);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The first load waits until the activity exists, because the background task posts its
		// result through getActivity().
		refreshUi();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// The adapter may still be empty here; rows appear when the refresh posts its result.
		ListView storageListView = (ListView)LayoutInflater.from(getActivity()).inflate(R.layout.storage_selector_content_view, null);
		storageListView.setAdapter(_storageAdapter);
		storageListView.setOnItemClickListener(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.storage_selector_title_text);
		builder.setView(storageListView);

		AlertDialog dialog = builder.create();
		// Touching outside closes the dialog without changing anything, since only onItemClick
		// writes a selection.
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		StorageLocation location = (StorageLocation)_storageAdapter.getItem(position);
		// Internal storage is stored as null for both values rather than as its own id and size.
		if(location.isInternal()) {
			_storageUtils.setSelectedLocationVolumeId(null);
			_storageUtils.setSelectedLocationCapacity(null);
		}
		else {
			_storageUtils.setSelectedLocationVolumeId(location.getVolumeId());
			_storageUtils.setSelectedLocationCapacity(location.getTotalBytes());
		}

		dismiss();		// Close this dialog.
	}

	private void refreshUi() {

		_executor.execute(new Runnable() {
			@Override
			public void run() {

				// Runs on the executor thread; the new list is stored in _locations on the UI
				// thread right before notifyDataSetChanged, so getCount and getItem read the old
				// list until then.
				final List<StorageLocation> locations = _storageUtils.getLocations();

				// Only update the list while the fragment is attached to an activity.
				if(isAdded()) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							_locations = locations;
							_storageAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		});
	}

	/**
	 * Holds a row's three child views so a recycled row skips findViewById.
	 */
	class ViewHolder {

		TextView titleView;
		TextView sizeView;
		RadioButton radioButton;
	}

	BaseAdapter _storageAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// A missing convertView means no recycled row is available. The holder is attached as
			// the tag so later reuse can fetch it.
			if(convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.storage_selector_list_item, parent, false);
				holder = new ViewHolder();
				holder.titleView = (TextView)convertView.findViewById(R.id.storage_selector_list_item_title_text);
				holder.sizeView = (TextView)convertView.findViewById(R.id.storage_selector_list_item_size_text);
				holder.radioButton = (RadioButton)convertView.findViewById(R.id.storage_selector_list_item_radio_button);

				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder)convertView.getTag();
			}

			StorageLocation item = (StorageLocation)getItem(position);

			// Title
			if(item.isInternal()) {
				holder.titleView.setText(R.string.storage_selector_internal_text);
			}
			else {
				// The two parts of the pair from getReadableFileSize are passed as the format
				// string's first and second arguments.
				holder.titleView.setText(String.format(getResources().getString(R.string.storage_selector_external_text),
						_fileUtils.getReadableFileSize(item.getTotalBytes()).first, _fileUtils.getReadableFileSize(item.getTotalBytes()).second));
			}

			// Size
			if(item.canWrite()) {
				holder.sizeView.setText(String.format(getResources().getString(R.string.storage_selector_free_size_text),
						_fileUtils.getReadableFileSize(item.getFreeBytes()).first, _fileUtils.getReadableFileSize(item.getFreeBytes()).second));
				// The alpha is reset to 1.0 because a recycled row may still carry 0.4 from a
				// non-writable location.
				convertView.setAlpha(1.0f);
			}
			else {
				holder.sizeView.setText(getResources().getString(R.string.storage_selector_disabled_size_text));
				convertView.setAlpha(0.4f);
			}

			// RadioButton
			if(Objects.equal(item.getVolumeId(), _storageUtils.getSelectedLocationVolumeId())) {
				holder.radioButton.setChecked(true);
			}
			else {
				// Both branches are needed because a recycled row keeps its previous checked
				// state.
				holder.radioButton.setChecked(false);
			}

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable across refreshes.
			return position;
		}

		@Override
		public Object getItem(int position) {

			// The list calls this only with positions below getCount, which is 0 while _locations
			// is null.
			return _locations.get(position);
		}

		@Override
		public int getCount() {

			return _locations == null ? 0 : _locations.size();
		}

		@Override
		public boolean isEnabled(int position) {

			StorageLocation item = (StorageLocation)getItem(position);
			return item.canWrite();
		}
	};

	/**
	 * The payload is ignored. refreshUi only queues background work, so any dispatching thread can
	 * call it.
	 */
	private final Signal.Handler<Void> _storageChangedHandler = new Signal.Handler<Void>() {

		@Override
		public void onDispatch(Void payload) {

			refreshUi();
		}
	};
}
