/*
 * Activity that browses the subdirectories of external storage and opens a folio from them. A text
 * field holds a path relative to the storage root. Each change to the field rebuilds a sorted list
 * of subdirectories through setBaseDirectory and refreshes the ListView. Tapping an entry opens it
 * through FolioOpenController if it contains Folio.xml; otherwise it navigates into the entry by
 * writing its relative path into the field. The BACK button trims the last path segment, again by
 * writing to the field, so every navigation goes through the same text-change path.
 */
package air.com.joongang.jsunday.A2013.placeholder;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.analytics.TrackerService;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.library.FolioOpenController;
import air.com.joongang.jsunday.A2013.utils.DpsActivity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class SdcardBrowserActivity extends DpsActivity {

	/**
	 * Static, so the last browsed path survives into later instances of this activity within the
	 * same process. "/" means the storage root.
	 */
	private static String _baseDirectory = "/";

	private List<File> _folioDirectories = null;
	/**
	 * Lock held while buildDirectoryList replaces _folioDirectories.
	 */
	private Object _dataHandle = new Object();
	private FolioListView _listView = null;
	private FolioListAdapter _adapter = null;
	private FolioListLayout _view = null;
	private EditText _edit = null;
	private Button _backButton = null;

	@Inject
	FolioOpenController _folioOpenController;

	@Inject
	TrackerService _trackerService;

	public SdcardBrowserActivity() {
		super();

		// Injection runs in the constructor, so both injected fields are set before onCreate.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The adapter must exist before setBaseDirectory, because that method calls
		// notifyDataSetChanged on it.
		_adapter = new FolioListAdapter();

		this.setBaseDirectory(_baseDirectory);

		_listView = new FolioListView(this);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		_listView.setLayoutParams(layoutParams);

		_view = new FolioListLayout(this);
		_listView.setAdapter(_adapter);
		_view.addView(_listView);
		setContentView(_view);

		// _edit is only created in FolioListLayout's constructor, so this has to follow the
		// construction of _view. The call puts the cursor at the end of the restored path.
		_edit.setSelection(_edit.getText().length());

	}

	public class FolioListView extends ListView {
		public FolioListView(Context context) {
			super(context);
			init();
		}

		private void init() {
			this.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The bounds check guards against a list that was rebuilt with fewer entries
					// than the view still shows.
					if (_folioDirectories != null && position >= 0
							&& position < _folioDirectories.size()) {
						onFileSelected(_folioDirectories.get(position));
					}
				}
			});
		}
	}

	public class FolioListLayout extends LinearLayout {

		public FolioListLayout(Context context) {
			super(context);
			init();
		}

		private void init() {

			this.setOrientation(LinearLayout.VERTICAL);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			this.setLayoutParams(layoutParams);

			LinearLayout topButtons = new LinearLayout(this.getContext());
			topButtons.setOrientation(LinearLayout.HORIZONTAL);
			AbsListView.LayoutParams layoutParams2 = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			topButtons.setLayoutParams(layoutParams2);
			topButtons.setPadding(0, 20, 0, 20);

			_edit = new EditText(this.getContext());
			_edit.setBackgroundColor(Color.LTGRAY);
			// The text is set before the watcher is attached, so the initial path does not trigger
			// a second rebuild beyond the one in onCreate.
			_edit.setText(_baseDirectory);
			_edit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			_edit.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {

					// Both typing and programmatic setText from BACK or onFileSelected land here,
					// so the list rebuilds on every single change.
					if (s != null) {
						SdcardBrowserActivity.this.setBaseDirectory(s
								.toString());
						// Keeps the cursor at the end after a programmatic setText.
						_edit.setSelection(_edit.getText().length());
					}

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

			});

			_backButton = new Button(this.getContext());
			_backButton.setText("BACK");
			_backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			_backButton.setPadding(0, 20, 0, 20);
			_backButton.setOnClickListener(new Button.OnClickListener() {

				// Moves the edited path one directory up, ignoring a trailing slash.
				@Override
				public void onClick(View view) {
					if (_baseDirectory != null) {
						int ndx = _baseDirectory.lastIndexOf('/');
						// Worked examples: "/a/b" gives ndx=2, which is not the last character, so
						// the result is "/a". "/a/b/" gives ndx=4, the last character, so the
						// trimmed "/a/b" has ndx2=2 and the result is "/a". "/a" gives ndx=0, so
						// the result is "/".
						if (ndx > 0) {
							if (ndx >= _baseDirectory.length() - 1) {
								String baseDir = _baseDirectory.substring(0,
										ndx);
								int ndx2 = baseDir.lastIndexOf('/');
								baseDir = ndx2 >= 0 ? baseDir.substring(0, ndx2)
										: "/";
								_edit.setText(baseDir);
							} else {
								_edit.setText(_baseDirectory.substring(0, ndx));
							}
						} else {
							_edit.setText("/");
						}
					}
				}
			});

			topButtons.addView(_backButton);
			topButtons.addView(_edit);

			this.addView(topButtons);
		}
	}

	public void setBaseDirectory(String baseDirectory) {
		_baseDirectory = baseDirectory;
		this.buildDirectoryList();
		_adapter.notifyDataSetChanged();
	}

	private void buildDirectoryList() {

		synchronized (_dataHandle) {

			// The relative path is appended to the storage root, for example root + "/" +
			// "/Folios". java.io.File collapses the doubled separator.
			File checkdir = new File(Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ "/"
					+ _baseDirectory);

			// A missing path or a plain file is only logged, and the previous list is kept. While
			// a path is half-typed, the last valid directory therefore stays on screen.
			if (checkdir.exists()) {
				if (checkdir.isDirectory()) {
					File[] files = checkdir.listFiles();
					if (files != null) {

						_folioDirectories = new ArrayList<File>();

						for (File service : files) {
							if (service != null && service.isDirectory()) {
								_folioDirectories.add(service);
							}
						}

						// File ordering compares path strings, so the entries appear in
						// lexicographic order of name.
						Collections.sort(_folioDirectories);
					}
				} else {

					DpsLog.e(DpsLogCategory.TEMPORARY,
							"Path is not a directory: %s", checkdir);

				}
			} else {

				DpsLog.e(DpsLogCategory.TEMPORARY,
						"Directory does not exist: %s", checkdir);
			}
		}

	}

	public class FolioListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return _folioDirectories == null ? 0 : _folioDirectories.size();
		}

		@Override
		public File getItem(int position) {
			if (_folioDirectories != null && position >= 0
					&& position < _folioDirectories.size()) {
				return _folioDirectories.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// No row is recycled; each call builds a new TextView.
			TextView v = null;

			if (_folioDirectories != null && position >= 0
					&& position < _folioDirectories.size()) {

				v = new TextView(parent.getContext());
				v.setLayoutParams(new android.widget.AbsListView.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

				File file = this.getItem(position);
				if (file != null) {

					v.setText(file.getName());

					// Highlighting matches the exact name Folio.xml, while onFileSelected compares
					// the name case-insensitively.
					File checkFolio = new File(file.getAbsoluteFile()
							+ "/Folio.xml");
					if (checkFolio != null && checkFolio.isFile()) {
						v.setBackgroundColor(Color.GREEN);
					}

				}

				v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				v.setPadding(0, 20, 0, 20);

			}
			return v;
		}

	}

	public void onFileSelected(File selectedFolder) {

		boolean isValid = false;

		// listFiles returns null for an unreadable folder, which leaves isValid false and makes
		// the tap navigate into the folder instead.
		File[] files = selectedFolder.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file != null
						&& "Folio.xml".compareToIgnoreCase(file.getName()) == 0) {
					isValid = true;
				}
			}
		}

		if (isValid) {
			_folioOpenController.openFolio(selectedFolder);
		} else {
			// Strips the storage root, for example "/mnt/sdcard/Folios/X" becomes "/Folios/X".
			// Writing it to the field fires afterTextChanged, which moves the browser into that
			// folder.
			String url = selectedFolder.getAbsolutePath()
					.replace(
							Environment.getExternalStorageDirectory()
									.getAbsolutePath(), "");
			_edit.setText(url);
		}

	}

}
