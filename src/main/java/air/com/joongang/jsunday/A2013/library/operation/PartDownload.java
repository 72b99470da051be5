/*
 * Installs one folio part: it takes the part's descriptor, makes the part's folder, fills the
 * temporary file from the part's URL, validates the file, unpacks it and records the installed
 * version. Every change to the part goes through the operation's `_key`, and the part is persisted
 * after the temporary file is assigned and again at the end. Progress moves through download,
 * validation and extraction. The interruption checks between steps and in the loops let a suspend
 * or cancel stop the work. The temporary file survives anything except cancellation, a mismatch
 * and success.
 */
package air.com.joongang.jsunday.A2013.library.operation;

import air.com.joongang.jsunday.A2013.ViewerExceptionCode;
import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.library.operation.exceptions.DistributionException;
import air.com.joongang.jsunday.A2013.library.operation.exceptions.PartDownloadException;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.model.FolioPart;
import air.com.joongang.jsunday.A2013.model.vo.ArticleInstallationDescriptor;
import air.com.joongang.jsunday.A2013.utils.FileUtils;
import air.com.joongang.jsunday.A2013.utils.HttpUtils;
import air.com.joongang.jsunday.A2013.utils.factories.StreamFactory;

import android.net.Uri;

import com.google.common.base.Strings;
import com.google.common.io.BaseEncoding;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.inject.Inject;

/**
 * Downloads one part of a folio from the fulfillment endpoint into its temporary file, checks the
 * file's size and MD5 against the part's, unpacks the zip archive into the part's folder under its
 * folio's folder and marks the part installed. A suspended or failed download keeps its temporary
 * file, and the next one asks only for the bytes after it.
 */
public class PartDownload extends Operation<PartDownload.Progress>
{
	/**
	 * The bytes of one part: its download size and how much is downloaded, validated and
	 * extracted.
	 */
	public static class Progress extends DownloadProgress
	{
		Progress(long totalBytes, long bytesDownloaded, long bytesValidated, long bytesExtracted)
		{
			// The super constructor takes the total; the other three counts are set here.
			super(totalBytes);
			override(this, null, bytesDownloaded, bytesExtracted, bytesValidated);
		}
	}

	private static final int BUFFER_SIZE = 8192;
	/**
	 * The answer to a range that starts at or after the end of the file.
	 */
	private static final int HTTP_RANGE_NOT_SATISFIABLE = 416;

	@Inject
	FileUtils _fileUtils;
	@Inject
	HttpUtils _httpUtils;
	@Inject
	SettingsService _settingsService;
	@Inject
	StreamFactory _streamFactory;

	/**
	 * Shared by every step; `_tempFile` stays null until `install` gets it, so `cleanUp` must
	 * allow for a failure in `prepareRoot`.
	 */
	private final FolioPart<?> _part;
	private File _tempFile = null;

	/**
	 * The part becomes the owner once the operation is post-constructed and has its id.
	 */
	PartDownload(FolioPart<?> part)
	{
		super(true);

		_isCancelable = true;
		_isDeterminate = true;
		_part = part;
	}

	@Override
	public void postConstruct()
	{
		super.postConstruct();
		setOwner(_part);
	}

	@Override
	protected void doWork() throws Throwable
	{
		try
		{
			install();
		}
		catch (IllegalArgumentException e)
		{
			// A download suspended or cancelled meanwhile has given up its part's key, which the
			// part's setters then refuse; it ends suspended or cancelled, not failed.
			checkForInterruption();
			// Reached only when `checkForInterruption` did not throw, so a real argument error
			// still fails the operation.
			throw e;
		}
	}

	private void install() throws Throwable
	{
		ArticleInstallationDescriptor descriptor = _part.createArticleInstallationDescriptor(false);
		// A missing size becomes 0, which `download` and `validate` both treat as "size unknown".
		long totalBytes = descriptor.downloadSize != null ? descriptor.downloadSize : 0;

		File root = prepareRoot(descriptor);

		try
		{
			_tempFile = _part.getTempFile(_key);
			_part.persist();
		}
		catch (IOException e)
		{
			throw new PartDownloadException(ViewerExceptionCode.INTERNAL_FILESYSTEM_EXCEPTION, "No temporary file for part " + descriptor.id, e);
		}

		// Starts from the bytes an earlier attempt left on disk, e.g. 1200 of 5000.
		updateProgress(new Progress(totalBytes, _tempFile.length(), 0, 0));

		download(descriptor, totalBytes);
		// Catches a suspend or cancel that arrives after the last read and before the costly
		// validation.
		checkForInterruption();

		validate(descriptor);
		updateProgress(new Progress(totalBytes, _tempFile.length(), totalBytes, 0));

		extract(root);
		// Deleted only after extraction succeeds. If extraction fails, the next run finds the file
		// already whole, skips the request, and validates and extracts again.
		_tempFile.delete();
		updateProgress(new Progress(totalBytes, totalBytes, totalBytes, totalBytes));

		// The version is recorded before the installed flag, and both are saved together by
		// `persist`.
		_part.setInstalledVersion(_key, _part.getCurrentServerVersion());
		_part.setInstalled(_key, true);
		_part.persist();
	}

	/**
	 * The part's folder is named by its id, in its folio's folder.
	 */
	private File prepareRoot(ArticleInstallationDescriptor descriptor) throws PartDownloadException
	{
		Folio folio = _part.getFolio();
		File folioRoot = folio != null ? folio.getRoot() : null;
		if (folioRoot == null)
		{
			throw new PartDownloadException(ViewerExceptionCode.SD_FILESYSTEM_ERROR, "No storage for part " + descriptor.id);
		}

		File root = _fileUtils.createFile(folioRoot, descriptor.id);
		// `setRoot` is called only on a change, so a resumed install leaves the part's root alone.
		if (!root.equals(_part.getRoot()))
		{
			_part.setRoot(_key, root);
		}
		if (_fileUtils.ensureDirExists(root) == null)
		{
			throw new PartDownloadException(ViewerExceptionCode.SD_FILESYSTEM_ERROR, "Unable to create " + root);
		}

		return root;
	}

	/**
	 * The part's archive on the fulfillment endpoint: {origin}/folios/{folio id}/parts/{part id}.
	 */
	private String getPartUrl(ArticleInstallationDescriptor descriptor)
	{
		return _settingsService.getString("Endpoints/FulfillmentOrigin") + "/folios/" + Uri.encode(_part.getFolio().getId()) + "/parts/" + Uri.encode(descriptor.id);
	}

	/**
	 * Appends the bytes after the end of the temporary file, asked for with a Range header. A
	 * server that answers 200 instead of 206 sends the whole file, which then replaces it.
	 */
	private void download(ArticleInstallationDescriptor descriptor, long totalBytes) throws Throwable
	{
		long offset = _tempFile.length();
		// If the file already holds the full size, no request is made, e.g. total 5000 with 5000
		// on disk. With an unknown size of 0, a request is always made.
		if (totalBytes > 0 && offset >= totalBytes)
		{
			return;
		}

		String url = getPartUrl(descriptor);
		// The offset is the file's current length, so a fresh file asks from byte 0.
		HttpURLConnection connection = _httpUtils.createConnection(url, null, offset);
		if (connection == null)
		{
			throw new PartDownloadException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "No connection to " + url);
		}

		InputStream input = null;
		OutputStream output = null;
		try
		{
			int responseCode;
			try
			{
				responseCode = connection.getResponseCode();
			}
			catch (IOException e)
			{
				throw new PartDownloadException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "Unable to reach " + url, e);
			}

			// The file is already whole; validation tells whether it is right.
			if (responseCode == HTTP_RANGE_NOT_SATISFIABLE)
			{
				// Nothing is written and the file is left as it was.
				return;
			}
			if (!HttpUtils.isHttpSuccessful(responseCode))
			{
				throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Part download failed. ", null, new URL(url), responseCode);
			}

			// When the response can't be appended, `downloaded` restarts at 0 and the stream
			// overwrites the file. Example: offset 1200 with append gives 1200, and after 3800
			// more bytes the count reaches 5000.
			boolean append = HttpUtils.canSupportRange(responseCode);
			long downloaded = append ? offset : 0;

			try
			{
				input = connection.getInputStream();
			}
			catch (IOException e)
			{
				throw new PartDownloadException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "Unable to read " + url, e);
			}
			try
			{
				output = _streamFactory.createFileOutputStream(_tempFile, append, BUFFER_SIZE);
			}
			catch (IOException e)
			{
				throw new PartDownloadException(ViewerExceptionCode.INTERNAL_FILESYSTEM_EXCEPTION, "Unable to write " + _tempFile, e);
			}

			byte[] buffer = new byte[BUFFER_SIZE];
			while (true)
			{
				// Checked before every read, so a suspend or cancel takes effect within one
				// buffer.
				checkForInterruption();

				int read;
				try
				{
					read = input.read(buffer);
				}
				catch (IOException e)
				{
					throw new PartDownloadException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "Download of " + url + " broke off", e);
				}
				if (read == -1)
				{
					break;
				}

				try
				{
					output.write(buffer, 0, read);
				}
				catch (IOException e)
				{
					throw new PartDownloadException(ViewerExceptionCode.INTERNAL_FILESYSTEM_EXCEPTION, "Unable to write " + _tempFile, e);
				}
				downloaded += read;
				// Validation and extraction stay 0 while bytes arrive.
				updateProgress(new Progress(totalBytes, downloaded, 0, 0));
			}

			try
			{
				// The explicit close lets a failed flush fail the download. Setting `output` to
				// null keeps the finally block from closing it twice.
				output.close();
				output = null;
			}
			catch (IOException e)
			{
				throw new PartDownloadException(ViewerExceptionCode.INTERNAL_FILESYSTEM_EXCEPTION, "Unable to write " + _tempFile, e);
			}
		}
		finally
		{
			// Closing keeps what was written, so a suspended download resumes after it.
			closeQuietly(output);
			closeQuietly(input);
			connection.disconnect();
		}
	}

	/**
	 * Checks the size and the MD5 (hex) the part gives, each only if given. A file that does not
	 * match is deleted, so the next download starts over.
	 */
	private void validate(ArticleInstallationDescriptor descriptor) throws Throwable
	{
		// The size is checked only when it is positive. Example: a size of 5000 with a 4999-byte
		// file is invalid.
		boolean valid = descriptor.downloadSize == null || descriptor.downloadSize <= 0 || _tempFile.length() == descriptor.downloadSize;

		if (valid && !Strings.isNullOrEmpty(descriptor.md5))
		{
			// `md5` returns lowercase hex, so an uppercase MD5 in the descriptor still matches.
			valid = descriptor.md5.equalsIgnoreCase(md5(_tempFile));
		}

		if (!valid)
		{
			_tempFile.delete();
			throw new PartDownloadException(ViewerExceptionCode.INVALID_MD5, "Part " + descriptor.id + " does not match its size or MD5");
		}
	}

	private String md5(File file) throws PartDownloadException
	{
		InputStream input = null;
		try
		{
			MessageDigest digest = _streamFactory.getMD5Digest();
			input = _streamFactory.createFileInputStream(file, BUFFER_SIZE);

			byte[] buffer = new byte[BUFFER_SIZE];
			int read;
			while ((read = input.read(buffer)) != -1)
			{
				digest.update(buffer, 0, read);
			}

			// The 16-byte digest becomes 32 lowercase hex characters.
			return BaseEncoding.base16().lowerCase().encode(digest.digest());
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new PartDownloadException(ViewerExceptionCode.UNKNOWN_ERROR, "No MD5", e);
		}
		catch (IOException e)
		{
			throw new PartDownloadException(ViewerExceptionCode.INTERNAL_FILESYSTEM_EXCEPTION, "Unable to read " + file, e);
		}
		finally
		{
			closeQuietly(input);
		}
	}

	/**
	 * Unpacks the zip archive into the part's folder; entries keep their paths.
	 */
	private void extract(File root) throws Throwable
	{
		ZipInputStream zip = null;
		try
		{
			zip = _streamFactory.createZipInputStream(_streamFactory.createFileInputStream(_tempFile, BUFFER_SIZE));

			byte[] buffer = new byte[BUFFER_SIZE];
			// The trailing separator keeps a sibling such as "/f/p2" from passing as being inside
			// "/f/p".
			String rootPath = root.getCanonicalPath() + File.separator;
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null)
			{
				checkForInterruption();

				File file = _fileUtils.createFile(root, entry.getName());
				// Example: root "/f/p" and entry "../q/x" resolve to "/f/q/x/", which fails the
				// check and stops the extraction.
				if (!(file.getCanonicalPath() + File.separator).startsWith(rootPath))
				{
					throw new IOException("Entry " + entry.getName() + " is outside " + root);
				}
				if (entry.isDirectory())
				{
					_fileUtils.ensureDirExists(file);
					continue;
				}

				// Parent folders are made here because a file entry may come before, or without,
				// its directory entry.
				_fileUtils.ensureDirExists(file.getParentFile());
				OutputStream output = _streamFactory.createFileOutputStream(file, false, BUFFER_SIZE);
				try
				{
					int read;
					// `read` returns -1 at the end of the current entry, not of the archive.
					while ((read = zip.read(buffer)) != -1)
					{
						output.write(buffer, 0, read);
					}
				}
				finally
				{
					// Each entry's stream is closed even when a write fails. The error still
					// reaches the catch below.
					output.close();
				}
			}
		}
		catch (IOException e)
		{
			// Every I/O failure here, including the outside-root check, is reported as an
			// extraction error.
			throw new PartDownloadException(ViewerExceptionCode.EXTRACTION_EXCEPTION, "Unable to extract part " + _part.getId(), e);
		}
		finally
		{
			closeQuietly(zip);
		}
	}

	/**
	 * A cancelled download gives up its temporary file.
	 */
	@Override
	protected void cleanUp()
	{
		// A suspended or failed download keeps its file so the next attempt can resume.
		if (isCancelled() && _tempFile != null)
		{
			_tempFile.delete();
		}
	}

	private void closeQuietly(Closeable closeable)
	{
		if (closeable != null)
		{
			try
			{
				closeable.close();
			}
			catch (IOException e)
			{
				// Close failures are only logged and never fail the operation.
				DpsLog.w(DpsLogCategory.DOWNLOAD, e, "Unable to close a stream of part [%s]", _part);
			}
		}
	}
}
