package air.com.joongang.jsunday.A2013.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Contains bitmap-related utility methods.
 */
@Singleton
public class BitmapUtils {

	@Inject
	public BitmapUtils() { }

	/**
	 * Decoding options that decode into the given bitmap, if any, and give a mutable bitmap.
	 *
	 * @param bitmap the bitmap to decode into, or null for a new one.
	 * @param inSampleSize the sample size to decode with.
	 */
	public BitmapFactory.Options createOptionsToRecycle(Bitmap bitmap, int inSampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reusing a bitmap through inBitmap needs a mutable bitmap, and the decoded result is
		// mutable too.
		options.inMutable = true;
		options.inBitmap = bitmap;
		options.inSampleSize = inSampleSize;
		return options;
	}

	/**
	 * The size of an ARGB_8888 bitmap, e.g. 100 x 100 gives 40000.
	 */
	public int getEstimatedBitmapSizeInBytes(int width, int height) {
		return getEstimatedBitmapSizeInBytes(width, height, Bitmap.Config.ARGB_8888);
	}

	public int getEstimatedBitmapSizeInBytes(int width, int height, Bitmap.Config config) {
		int bytesPerPixel;
		switch (config) {
			case ALPHA_8:
				bytesPerPixel = 1;
				break;
			case RGB_565:
			case ARGB_4444:
				bytesPerPixel = 2;
				break;
			// ARGB_8888 and every other config count as 4 bytes per pixel.
			default:
				bytesPerPixel = 4;
				break;
		}
		// For example, 1024 x 768 as RGB_565 gives 1024 * 768 * 2 = 1572864.
		return width * height * bytesPerPixel;
	}
}
