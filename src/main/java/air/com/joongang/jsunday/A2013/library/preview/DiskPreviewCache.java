/*
 * Stores preview bitmaps as PNG files in one cache folder and tracks each with a database record
 * keyed by folio, orientation, width and height. RecordManager runs the record queries through the
 * ORMLite DAO. The cache holds its monitor only around record reads and updates, so decoding, PNG
 * encoding and file writing run outside the lock. Replaced or trimmed files are deleted on the
 * background executor, not on the calling thread, and a record lookup that fails with SQLException
 * is logged and treated as no record.
 */
package air.com.joongang.jsunday.A2013.library.preview;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.image.BitmapFactory;
import air.com.joongang.jsunday.A2013.image.RefCountedBitmap;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.persistence.ApplicationOpenHelper;
import air.com.joongang.jsunday.A2013.utils.FileUtils;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;
import air.com.joongang.jsunday.A2013.utils.factories.StreamFactory;

import android.graphics.Bitmap;

import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps previews as image files in the cache folder, with a {@link FolioPreviewRecord} for each in
 * the database. A record holds one version of a preview; a newer version replaces it and its file.
 */
public class DiskPreviewCache implements PreviewCache {
	/**
	 * Reads and writes the {@link FolioPreviewRecord}s.
	 */
	public static class RecordManager {
		private final ApplicationOpenHelper _helper;

		public RecordManager(ApplicationOpenHelper helper) {
			_helper = helper;
		}

		/**
		 * Asks the open helper for the DAO on every call; nothing is kept in this class.
		 */
		private Dao<FolioPreviewRecord, Integer> getDao() throws SQLException {
			return _helper.getDao(FolioPreviewRecord.class);
		}

		/**
		 * The record of the descriptor's folio, orientation and size, whatever its version, or null.
		 */
		FolioPreviewRecord getRecord(PreviewDescriptor descriptor) throws SQLException {
			// Version is left out of the match, so an older version is found too and cachePreview
			// can overwrite it in place. If several rows match, the first one returned is used.
			final Map<String, Object> values = new HashMap<String, Object>();
			values.put("folioId", descriptor.folio.getId());
			values.put("orientation", descriptor.orientation);
			values.put("width", descriptor.dimensions.width);
			values.put("height", descriptor.dimensions.height);
			final List<FolioPreviewRecord> records = getDao().queryForFieldValuesArgs(values);
			return records.isEmpty() ? null : records.get(0);
		}

		List<FolioPreviewRecord> getAllRecords() throws SQLException {
			return getDao().queryForAll();
		}

		void saveRecord(FolioPreviewRecord record) throws SQLException {
			// createOrUpdate inserts a record with no matching row or updates the existing one, so
			// cachePreview can pass either a fresh record or one it read back.
			getDao().createOrUpdate(record);
		}

		void deleteRecord(FolioPreviewRecord record) throws SQLException {
			getDao().delete(record);
		}
	}

	private final File _cacheDirectory;
	private final RecordManager _recordManager;
	private final FileUtils _fileUtils;
	private final StreamFactory _streamFactory;
	private final BitmapFactory _bitmapFactory;
	private final BackgroundExecutor _executor;

	public DiskPreviewCache(File cacheDirectory, RecordManager recordManager, FileUtils fileUtils, StreamFactory streamFactory, BitmapFactory bitmapFactory, BackgroundExecutor executor) {
		_cacheDirectory = cacheDirectory;
		_recordManager = recordManager;
		_fileUtils = fileUtils;
		_streamFactory = streamFactory;
		_bitmapFactory = bitmapFactory;
		_executor = executor;
	}

	/**
	 * Decodes the cached file; null when there is none of the descriptor's version.
	 */
	@Override
	public RefCountedBitmap getPreview(PreviewDescriptor descriptor) throws InterruptedException {
		final File file;
		// The lock covers only the record read; the slow decode runs outside it. A record of
		// another version counts as a miss.
		synchronized (this) {
			final FolioPreviewRecord record = getRecord(descriptor);
			if (record == null || record.version != descriptor.version || record.cachedImageFile == null) {
				return null;
			}
			file = record.cachedImageFile;
		}
		// The record can still name a file that a replacement or trim has already queued for
		// deletion, so a missing file is also a miss.
		if (!file.exists()) {
			return null;
		}

		final RefCountedBitmap bitmap = _bitmapFactory.decodeFile(file.getPath());
		// Thread.interrupted() clears the flag. The bitmap reference this method obtained is
		// released before throwing, so it does not leak when the caller's task was cancelled.
		if (Thread.interrupted()) {
			if (bitmap != null) {
				bitmap.release();
			}
			throw new InterruptedException();
		}
		return bitmap;
	}

	/**
	 * Writes the bitmap to a new file unless this version is cached already, then points the record
	 * at it and deletes the file it replaces.
	 */
	@Override
	public void cachePreview(RefCountedBitmap bitmap, PreviewDescriptor descriptor) {
		// This check only saves encoding a PNG that is already on disk. The record is read again
		// below, because another call can change it while the file is written.
		synchronized (this) {
			final FolioPreviewRecord record = getRecord(descriptor);
			if (record != null && record.version == descriptor.version && record.cachedImageFile != null && record.cachedImageFile.exists()) {
				return;
			}
		}

		final File file;
		try {
			// Each write goes to a fresh temporary file, so the file the current record names is
			// not overwritten while a reader may be decoding it.
			file = _fileUtils.createTempFile("preview", ".png", _cacheDirectory);
			final OutputStream out = _streamFactory.createFileOutputStream(file, false);
			final boolean written;
			try {
				written = bitmap.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			// compress returns false when the bitmap could not be encoded; the partial file is
			// removed so it does not stay in the folder with no record.
			if (!written) {
				file.delete();
				DpsLog.w(DpsLogCategory.PREVIEW_IMAGES, "[Disk Preview Cache] [%s] The bitmap could not be written.", descriptor);
				return;
			}
		} catch (IOException e) {
			DpsLog.w(DpsLogCategory.PREVIEW_IMAGES, e, "[Disk Preview Cache] [%s] The file could not be written.", descriptor);
			return;
		}

		synchronized (this) {
			// Read again under the lock. A new record gets the identifying fields; an existing one
			// keeps them, only its version and file change, and its old file is queued for
			// deletion.
			FolioPreviewRecord record = getRecord(descriptor);
			File oldFile = null;
			if (record == null) {
				record = new FolioPreviewRecord();
				record.folioId = descriptor.folio.getId();
				record.orientation = descriptor.orientation;
				record.width = descriptor.dimensions.width;
				record.height = descriptor.dimensions.height;
			} else {
				oldFile = record.cachedImageFile;
			}
			record.version = descriptor.version;
			record.cachedImageFile = file;
			try {
				_recordManager.saveRecord(record);
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.PREVIEW_IMAGES, e, "[Disk Preview Cache] [%s] The record could not be saved.", descriptor);
				// When the save fails, the record in the database still names the old file, so the
				// newly written file is the one to delete.
				oldFile = file;
			}
			deleteInBackground(oldFile);
		}
	}

	/**
	 * Deletes the records and files of every folio not in the list.
	 */
	@Override
	public synchronized void trimCache(List<Folio> foliosToKeep) throws InterruptedException {
		// Records are matched by folio id, so a folio in the list keeps its previews in every
		// orientation and size.
		final Set<String> folioIds = new HashSet<String>();
		for (Folio folio : foliosToKeep) {
			folioIds.add(folio.getId());
		}
		try {
			for (FolioPreviewRecord record : _recordManager.getAllRecords()) {
				// Checked before each record so a cancelled prefetch stops part way through;
				// records already deleted stay deleted.
				if (Thread.interrupted()) {
					throw new InterruptedException();
				}
				if (!folioIds.contains(record.folioId)) {
					// The row is deleted first, then its file in the background. If deleteRecord
					// throws, the loop stops and the rest of the trim is abandoned with a log
					// entry.
					_recordManager.deleteRecord(record);
					deleteInBackground(record.cachedImageFile);
				}
			}
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.PREVIEW_IMAGES, e, "[Disk Preview Cache] Trimming the cache failed.");
		}
	}

	/**
	 * The record, or null when there is none or it cannot be read.
	 */
	private FolioPreviewRecord getRecord(PreviewDescriptor descriptor) {
		try {
			return _recordManager.getRecord(descriptor);
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.PREVIEW_IMAGES, e, "[Disk Preview Cache] [%s] The record could not be read.", descriptor);
			return null;
		}
	}

	private void deleteInBackground(final File file) {
		if (file == null) {
			return;
		}
		_executor.execute(new Runnable() {
			@Override
			public void run() {
				file.delete();
			}
		});
	}
}
