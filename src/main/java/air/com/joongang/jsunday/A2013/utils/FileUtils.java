package air.com.joongang.jsunday.A2013.utils;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.R;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;

import android.os.Environment;
import android.os.StatFs;
import android.support.v4.os.EnvironmentCompat;
import android.util.Pair;

import com.google.common.io.Files;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.Normalizer;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Contains file-related utility methods.
 */
@Singleton
public class FileUtils {

	@Inject
	public FileUtils() { }

	/**
	 * This defines the Unicode normalization forms to try on a path that cannot be resolved as-is,
	 * in the order to try them.
	 */
	private static final Normalizer.Form[] UNICODE_NORMALIZATION_FORMS = new Normalizer.Form[] {
		Normalizer.Form.NFD,
		Normalizer.Form.NFC,
	};

	/**
	 * The index matches powers of 1024: 0 is bytes, 1 kilo, up to 4 tera. The strings are resolved
	 * once, when the class is loaded.
	 */
	private static final String[] FILE_SIZE_UNITS = {
		MainApplication.getResourceString(R.string.file_size_suffix_bytes),
		MainApplication.getResourceString(R.string.file_size_suffix_kilo),
		MainApplication.getResourceString(R.string.file_size_suffix_mega),
		MainApplication.getResourceString(R.string.file_size_suffix_giga),
		MainApplication.getResourceString(R.string.file_size_suffix_tera),
	};


	/**
	 * Recursively delete the file system rooted at the given path. </p>
	 *
	 * <p>This method partially implements the @link {@link File#delete()} method.  In the event that
	 * an error occurs, it may partially delete the contents of the given directory.
	 *
	 * See {@link File#delete()}
	 */
	public boolean recursiveDelete(File file, FileFilter filter) {
		if (file == null)
			throw new NullPointerException();
		// Children are deleted first, because a directory must be empty to be deleted. A failed
		// child leaves delete false but does not stop its siblings.
		boolean delete = true;
		if (file.isDirectory()) {
			File[] fileArray = file.listFiles();
			if (fileArray != null) {
				for (File child : fileArray) {
					// recursiveDelete is called before && delete, so later children are still
					// attempted after a failure.
					delete = recursiveDelete(child, filter) && delete;
				}
			}
		}

		// The filter applies to each entry itself. A rejected directory keeps the accepted
		// children already removed inside it.
		if (delete && (filter == null || filter.accept(file)))
				return file.delete();
		return delete;
	}


	public File createTempFile(String prefix, String suffix, File dir) throws IOException {
		return File.createTempFile(prefix, suffix, dir);
	}


	public File createFile(String filePath) {
	    return new File(filePath);
	}


	public File createFile(File parent, String child) {
	    return new File(parent, child);
	}


	public File appendPathToFile(File file, String path) {
		return createFile(file.getAbsolutePath() + File.separatorChar + path);
	}


	public StatFs createStatFs(String path) {
	    return new StatFs(path);
	}


	public boolean pathExists(String path) {
	    return new File(path).exists();
	}


    /**
     * If {@code path} is unaccessible and cannot find file in those paths:
     * <ul><li>normalize all Unicode characters of the path with NFD (Normalization Form D)</li>
     * <li>normalize all Unicode characters of the path with NFC (Normalization Form C)</li></ul>
     *
     * @param path a file path to resolve.
     * @return The given path as-is if it can be resolved, otherwise if one of above
     * normalization options succeeds (NFD first, then NFC).
     */
    public String normalizeUnicodeInFilePath(String path) {

    	// The exact path is checked first, so normalization runs only when it does not resolve.
    	if (pathExists(path)) {
    		// If the path exists as-is, then just return it as-is without trying to normalize it
    		return path;
    	}

    	for (Normalizer.Form form : UNICODE_NORMALIZATION_FORMS) {
    		// A form is skipped when the path is already in it, since normalizing would produce
    		// the same path.
    		if (!Normalizer.isNormalized(path, form)) {
    			String normalizedPath = Normalizer.normalize(path, form);
    			if (pathExists(normalizedPath))
    				return normalizedPath;
    		}
    	}

    	// When nothing resolves, the original path is returned unchanged, not a normalized one.
    	return path;
    }


	public Pair<String, String> getReadableFileSize(long size) {

		Pair<String, String> result = null;

		// Zero and negative sizes give "0" with an empty unit instead of taking a logarithm.
		if (size <= 0L) {
			result = new Pair<String, String>("0", "");
		} else {
			// The unit index is the floor of log base 1024. For example, 1536 gives
			// log10(1536)/log10(1024) ≈ 1.06, so index 1, and 1536/1024 formats as "1.5".
			int ix = (int) (Math.log10(size) / Math.log10(1024.0));
			DecimalFormat decimalFormat = new DecimalFormat("#,##0.#");
			String magnitude = decimalFormat.format(size / Math.pow(1024.0, ix));

			result = new Pair<String, String>(magnitude, FILE_SIZE_UNITS[ix]);
		}

		return result;
	}


	/**
	 * Cheap implementation for support lib's EnvironmentCompat methods. Not intended to be used
	 * universally.
	 *
	 * @param file
	 * File to check for writability
	 *
	 * @return
	 * True if writable
	 *
	 * @see android.support.v4.os.EnvironmentCompat#getStorageState(java.io.File)
	 */
	public boolean canWriteCompat(File file) {
		// Writable if mounted, or if the state is unknown and canWrite() says so
		if (file != null) {
			String state = EnvironmentCompat.getStorageState(file);

			// MEDIA_MOUNTED counts as writable without checking the file itself.
			if (Environment.MEDIA_MOUNTED.equals(state) || 
					(Environment.MEDIA_UNKNOWN.equals(state) && file.canWrite()))
				return true;
		}
		return false;
	}


	/**
	 * Builds a file path from a root followed by a variable number of path components.
	 *
	 * @param root
	 * Root path; if <code>null</code>, the first component starts the path
	 * @param subdirs
	 * Components to append on the root
	 *
	 * @return
	 * The {@link File} representing the full path, or <code>null</code> if the root is
	 * <code>null</code> and no components are given
	 */
	public File buildPath(File root, String... subdirs) {
		// With a null root and no components, null is returned. The first component then starts a
		// relative path.
		for (String p : subdirs) {
			root = root == null ? new File(p) : new File(root, p);
		}

		return root;
	}


	/**
	 * Ensures that the directory exists. If it doesn't exist and cannot be created, then
	 * it returns <code>null</code>.
	 *
	 * @param file
	 * Directory to create
	 *
	 * @return
	 * <code>null</code> if it cannot be created, or returns <code>file</code> if
	 * everything goes well
	 */
	public File ensureDirExists(File file) {
		// The second exists() check covers a directory created concurrently between the first
		// check and mkdirs().
		if (!file.exists() && !file.mkdirs() && !file.exists()) {
			DpsLog.v(DpsLogCategory.UTILS, "Failed to ensure existence of directory: %s", file);
			return null;
		}
		return file;
	}

	public String readFirstLine(File file, Charset charset) throws IOException {
		return Files.readFirstLine(file, charset);
	}
	
	public void write(byte[] from, File to) throws IOException { 
		Files.write(from, to);
	}
	
	public void touch(File file) throws IOException {
		Files.touch(file);
	}
}
