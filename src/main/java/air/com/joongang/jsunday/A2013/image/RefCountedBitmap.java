package air.com.joongang.jsunday.A2013.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.graphics.Rect;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>A bitmap lent by the {@link BitmapPool} with a reference count.</p>
 * <p>It starts with one reference. Each {@link #retain()} needs a {@link #release()}; the last
 * release returns the bitmap to the pool.</p>
 */
public class RefCountedBitmap
{
	private final BitmapPool _bitmapPool;
	private final Bitmap _bitmap;
	/**
	 * Shared with the wrappers made by {@link #toPdf()}, which hold the same bitmap.
	 */
	private final AtomicInteger _refCount;
	private Options _options;
	protected float _scalingFactor = 1.0f;
	protected Rect _viewport = null;

	/**
	 * The count is passed in so that wrappers made by toPdf() share it with this one.
	 */
	RefCountedBitmap(BitmapPool bitmapPool, Bitmap bitmap, Options options, AtomicInteger refCount)
	{
		_bitmapPool = bitmapPool;
		_bitmap = bitmap;
		_options = options;
		_refCount = refCount;
	}

	public Bitmap getBitmap()
	{
		return _bitmap;
	}

	/**
	 * The scaling factor the bitmap was rendered with, 1 unless a PDF render set it.
	 */
	public float getScalingFactor()
	{
		return _scalingFactor;
	}

	/**
	 * The part of the scaled page the bitmap holds, or null for a whole image.
	 */
	public Rect getViewport()
	{
		return _viewport;
	}

	public void retain()
	{
		_refCount.incrementAndGet();
	}

	/**
	 * Drops a reference; the last one returns the bitmap to the pool.
	 */
	public void release()
	{
		// Only the release that brings the shared count to exactly 0 returns the bitmap. Each
		// reference must be released exactly once.
		if (_refCount.decrementAndGet() == 0)
		{
			_bitmapPool.returnBitmap(_bitmap);
		}
	}

	/**
	 * Keeps the options the bitmap was decoded with, or null when it was drawn.
	 */
	public void setOptions(Options options)
	{
		_options = options;
	}

	/**
	 * Takes a reference on the same bitmap as a {@link RefCountedPdfBitmap}; release both.
	 */
	public RefCountedPdfBitmap toPdf()
	{
		// The new wrapper shares the count, so its own release balances this retain.
		retain();
		RefCountedPdfBitmap pdfBitmap = new RefCountedPdfBitmap(_bitmapPool, _bitmap, _options, _refCount);
		pdfBitmap.setScalingFactor(_scalingFactor);
		pdfBitmap.setViewport(_viewport);
		return pdfBitmap;
	}
}
