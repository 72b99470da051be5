package air.com.joongang.jsunday.A2013.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.graphics.Rect;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A {@link RefCountedBitmap} holding a rendered PDF page region, with the scaling factor, viewport
 * and crop box it was rendered with.
 */
public class RefCountedPdfBitmap extends RefCountedBitmap
{
	private Rect _cropBox = null;

	/**
	 * The pool gives a fresh count of 1. toPdf() passes the caller's count, so both wrappers
	 * return one bitmap once.
	 */
	RefCountedPdfBitmap(BitmapPool bitmapPool, Bitmap bitmap, Options options, AtomicInteger refCount)
	{
		super(bitmapPool, bitmap, options, refCount);
	}

	/**
	 * The page's crop box, or null when the engine gives none.
	 */
	public Rect getCropBox()
	{
		return _cropBox;
	}

	public void setCropBox(Rect cropBox)
	{
		_cropBox = cropBox;
	}

	/**
	 * These setters write the base class's protected fields, which toPdf() copies.
	 */
	public void setScalingFactor(float scalingFactor)
	{
		_scalingFactor = scalingFactor;
	}

	public void setViewport(Rect viewport)
	{
		_viewport = viewport;
	}
}
