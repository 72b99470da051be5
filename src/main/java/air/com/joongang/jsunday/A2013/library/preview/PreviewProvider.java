package air.com.joongang.jsunday.A2013.library.preview;

import air.com.joongang.jsunday.A2013.image.RefCountedBitmap;

/**
 * A source of preview bitmaps.
 */
public interface PreviewProvider {
	/**
	 * @return the preview, or null when this source has none for the descriptor. Unless the
	 *         implementation says otherwise, the caller owns the returned reference and releases it.
	 */
	RefCountedBitmap getPreview(PreviewDescriptor descriptor) throws InterruptedException;
}
