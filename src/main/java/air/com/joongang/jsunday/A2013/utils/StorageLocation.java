package air.com.joongang.jsunday.A2013.utils;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;

import com.google.common.base.Charsets;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import javax.inject.Inject;

/**
 * A storage location, either the app's internal files directory or an
 * external storage path.
 */
public class StorageLocation {

	/** Volume ID, internal if this is internal storage. */
	private String _volumeId = null;
	/**
	 * A null value means the total has not been computed yet. getTotalBytes fills it on first use.
	 */
	private Long _totalBytes = null;
	private final File _file;
	private final boolean _isInternal;

    @Inject StorageUtils _storageUtils;
	@Inject FileUtils _fileUtils;

	public boolean canWrite() {
        return _fileUtils.canWriteCompat(_file);
	}

	public String getVolumeId() { return _volumeId; }

	public long getTotalBytes() {
		if (_totalBytes == null) {
			// computed once, then cached
			_totalBytes = (_file == null ? 0 : _file.getTotalSpace());
		}
		return _totalBytes;
	}

	public long getFreeBytes() {
		// This is not cached, because usable space changes. A location built only from a volume id
		// has no file and reports 0.
		return (_file == null ? 0 : _file.getUsableSpace());
	}

	public File getFile() { return _file; }

	public boolean isInternal() {
		return _isInternal;
	}

	/**
	 * Constructor for a storage location on the basis of a file for an
	 * internal or external storage path.
	 * Throws if the volume id or .nomedia file can't be written.
	 *
	 * @param file A File object that points to the path where the user wants
	 * to write to. Will be created if it doesn't exist.
	 */
	StorageLocation(File file) throws IOException {

        // Injection must run first, because _fileUtils is used just below.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        if (file == null) {
			throw new NullPointerException("file must not be null");
		}
        _file = file;
        // Only the app's external files directory counts as internal here. It gets the fixed id
        // "internal" and no marker files.
        _isInternal = _file.equals(MainApplication.getAppContext().getExternalFilesDir(null));

        // create directory if need be
       _fileUtils.ensureDirExists(_file);
        
        if (!_isInternal) {

            // ensure .volumeid file exists
            boolean foundVolumeIdFile = true;
            File volumeIdFile = _fileUtils.createFile(_file, ".volumeid");
            if (volumeIdFile.exists()) {
                try {
                    String volumeId = _fileUtils.readFirstLine(volumeIdFile, Charsets.UTF_8);
                    // An empty or unreadable .volumeid file is treated as missing, and a fresh id
                    // is written over it.
                    if (volumeId == null) {
                        foundVolumeIdFile = false;
                    } else {
                        _volumeId = volumeId;
                    }
                } catch (IOException e) {
                    DpsLog.e(DpsLogCategory.UTILS, "Can't read volume id file");
                    foundVolumeIdFile = false;
                }
            } else {
                foundVolumeIdFile = false;
            }
            if (!foundVolumeIdFile) {
                // .volumeid is missing, create it
                String volumeId = UUID.randomUUID().toString();
                try {
                    // UUIDs are ASCII, so the choice of UTF-8 is irrelevant
                    _fileUtils.write(volumeId.getBytes(Charsets.UTF_8), volumeIdFile);
                    _volumeId = volumeId;
                } catch (IOException e) {
                    DpsLog.e(DpsLogCategory.UTILS, "Can't write .volumeid file");
                    throw e;
                }
            }

            //  ensure the .nomedia file exists
            File nomediaFile = _fileUtils.createFile(_file, ".nomedia");
            if (!nomediaFile.exists()) {
                try {
                    _fileUtils.touch(nomediaFile);
                } catch (IOException e) {
                    DpsLog.e(DpsLogCategory.UTILS, "Can't write .nomedia file");
                    throw e;
                }
            }
        } else {
            _volumeId = "internal";
        }
		
	}

	/**
	 * Constructor for a storage location on the basis of volume id.
	 * @param volumeId The volume id. Note that this constructor does
	 * not check whether the corresponding volume is currently available.
	 */
	StorageLocation(String volumeId, long totalBytes) {
        MainApplication.getApplication().getApplicationGraph().inject(this);
		_volumeId = volumeId;
		_totalBytes = totalBytes;
        _isInternal = false;
		_file = null;
	}

	@Override
	public int hashCode() {
		// Equality uses the file and the volume id. A location built from a volume id never equals
		// a file-based location with the same id.
		return Objects.hashCode(_file, _volumeId);
	}

	@Override
	public boolean equals(Object object) {
		if (! (object instanceof StorageLocation) ) {
			return false;
		}
		StorageLocation other = (StorageLocation) object;
		return Objects.equal(_file, other._file) &&
			   Objects.equal(_volumeId, other._volumeId);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
			.add("file", _file )
			.add("volumedId", _volumeId)
			.toString();
	}
}
