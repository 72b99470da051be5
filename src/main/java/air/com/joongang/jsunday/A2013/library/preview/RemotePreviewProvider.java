package air.com.joongang.jsunday.A2013.library.preview;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.distribution.DistributionService;
import air.com.joongang.jsunday.A2013.image.BitmapFactory;
import air.com.joongang.jsunday.A2013.image.RefCountedBitmap;
import air.com.joongang.jsunday.A2013.utils.HttpUtils;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a preview from the URL the distribution service gives for the folio and orientation
 * and scales it to the descriptor's size.
 */
public class RemotePreviewProvider implements PreviewProvider {
	private final DistributionService _distributionService;
	private final BitmapFactory _bitmapFactory;

	public RemotePreviewProvider(DistributionService distributionService, BitmapFactory bitmapFactory) {
		_distributionService = distributionService;
		_bitmapFactory = bitmapFactory;
	}

	/**
	 * Null when there is no URL, the download fails or the data is no image.
	 */
	@Override
	public RefCountedBitmap getPreview(PreviewDescriptor descriptor) throws InterruptedException {
		final String url = _distributionService.getLibraryPreviewURL(descriptor.folio, descriptor.orientation);
		if (url == null) {
			return null;
		}

		byte[] data;
		try {
			data = download(url);
		} catch (IOException e) {
			DpsLog.w(DpsLogCategory.PREVIEW_IMAGES, e, "[Remote Preview Provider] [%s] Download of %s failed.", descriptor, url);
			return null;
		}
		// The download itself does not react to an interrupt, so a cancelled load stops here.
		if (Thread.interrupted()) {
			throw new InterruptedException();
		}

		// Null when the data does not decode as an image.
		final RefCountedBitmap bitmap = _bitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) {
			return null;
		}
		return scale(bitmap, descriptor);
	}

	private static byte[] download(String url) throws IOException {
		final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			final int responseCode = connection.getResponseCode();
			if (!HttpUtils.isHttpSuccessful(responseCode)) {
				throw new IOException("HTTP " + responseCode);
			}
			final InputStream in = connection.getInputStream();
			try {
				return ByteStreams.toByteArray(in);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Scales to the descriptor's width, and to its height unless that is 0; the source is released
	 * when a new bitmap is made.
	 */
	private RefCountedBitmap scale(RefCountedBitmap bitmap, PreviewDescriptor descriptor) {
		final int width = descriptor.dimensions.width;
		// A width of 0 or less keeps the decoded bitmap at its own size.
		if (width <= 0) {
			return bitmap;
		}
		final int sourceWidth = bitmap.getBitmap().getWidth();
		final int sourceHeight = bitmap.getBitmap().getHeight();
		// Float math rounds instead of truncating: width 300 of a 600x800 source gives height 400.
		// The minimum of 1 keeps a very wide source at a valid height.
		final int height = descriptor.dimensions.height > 0 ? descriptor.dimensions.height : Math.max(1, Math.round((float) width * sourceHeight / sourceWidth));
		final RefCountedBitmap scaled = _bitmapFactory.createScaledBitmap(bitmap, width, height);
		// When the factory hands back the same object, releasing it would drop the reference that
		// is returned to the caller.
		if (scaled != bitmap) {
			bitmap.release();
		}
		return scaled;
	}
}
