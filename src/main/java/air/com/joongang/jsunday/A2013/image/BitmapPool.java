package air.com.joongang.jsunday.A2013.image;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.foliomodel.Dimension;
import air.com.joongang.jsunday.A2013.utils.BitmapUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;

import com.adobe.reader.ARApp;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * <p>Lends bitmaps as {@link RefCountedBitmap}s and takes them back on their last release, to
 * reuse them for the next request of the same size and config.</p>
 * <p>It counts the memory of every bitmap it holds, lent or free, against the heap limit
 * {@link ARApp#getMaxHeapLimit()} computes, and drains its free bitmaps to make room.</p>
 */
@Singleton
public class BitmapPool
{
	/**
	 * Bytes of every bitmap the pool has made or taken in and not yet recycled, whether lent or
	 * free.
	 */
	private final BitmapUtils _bitmapUtils;
	/**
	 * Free bitmaps by width, height and config.
	 */
	private final Map<String, Deque<Bitmap>> _freeBitmaps = new HashMap<String, Deque<Bitmap>>();
	private long _heldBytes = 0;
	private long _maxBytes = 0;

	@Inject
	public BitmapPool(BitmapUtils bitmapUtils)
	{
		_bitmapUtils = bitmapUtils;
	}

	/**
	 * Whether a new bitmap of this size still fits within the limit beside those held.
	 */
	public synchronized boolean canCreateBitmap(int width, int height, Bitmap.Config config)
	{
		// 0 means the limit has not been read yet. Example: a limit of 65536 KB gives 67108864
		// bytes.
		if (_maxBytes == 0)
		{
			// ARApp gives kilobytes.
			_maxBytes = (long) (ARApp.getMaxHeapLimit() * 1024);
		}
		return _heldBytes + _bitmapUtils.getEstimatedBitmapSizeInBytes(width, height, config) <= _maxBytes;
	}

	/**
	 * Recycles the free bitmaps.
	 */
	public synchronized void drain()
	{
		for (Deque<Bitmap> bitmaps : _freeBitmaps.values())
		{
			for (Bitmap bitmap : bitmaps)
			{
				// Subtracts each free bitmap from the held bytes before recycling it. Lent bitmaps
				// stay counted.
				forget(bitmap);
			}
		}
		_freeBitmaps.clear();
	}

	/**
	 * Lends a free bitmap of this size and config, or a new one when none is free, after draining
	 * the free bitmaps when it doesn't fit within the limit; null when it can't be allocated.
	 * @param erase clears a reused bitmap to transparent; a new one is always clear.
	 */
	public synchronized RefCountedBitmap getBitmap(Dimension size, Bitmap.Config config, boolean erase)
	{
		Deque<Bitmap> free = _freeBitmaps.get(key(size.width, size.height, config));
		Bitmap bitmap = (free != null) ? free.poll() : null;

		if (bitmap != null)
		{
			if (erase)
			{
				bitmap.eraseColor(Color.TRANSPARENT);
			}
		}
		else
		{
			// Draining frees only free bitmaps. The bitmap is created even if the lent ones alone
			// still exceed the limit, and an OutOfMemoryError then gives null.
			if (!canCreateBitmap(size.width, size.height, config))
			{
				drain();
			}
			try
			{
				bitmap = Bitmap.createBitmap(size.width, size.height, config);
			}
			catch (OutOfMemoryError error)
			{
				DpsLog.w(DpsLogCategory.BITMAP_POOLING, "BitmapPool.getBitmap no memory for %dx%d, %d bytes held",
					size.width, size.height, _heldBytes);
				return null;
			}
			// Only a new bitmap adds to the count. A reused one was counted when it was made.
			_heldBytes += sizeOf(bitmap);
		}

		return new RefCountedBitmap(this, bitmap, null, new AtomicInteger(1));
	}

	/**
	 * Takes a bitmap made outside the pool into it.
	 * @return null for a null bitmap.
	 */
	public synchronized RefCountedBitmap refCountBitmap(Bitmap bitmap, Options options)
	{
		if (bitmap == null)
		{
			return null;
		}
		_heldBytes += sizeOf(bitmap);
		return new RefCountedBitmap(this, bitmap, options, new AtomicInteger(1));
	}

	/**
	 * Takes a PDF page bitmap made outside the pool into it.
	 * @return null for a null bitmap.
	 */
	public synchronized RefCountedPdfBitmap refCountPdfBitmap(Bitmap bitmap, Options options)
	{
		if (bitmap == null)
		{
			return null;
		}
		_heldBytes += sizeOf(bitmap);
		return new RefCountedPdfBitmap(this, bitmap, options, new AtomicInteger(1));
	}

	/**
	 * Recycles the free bitmaps; a forced release also asks the runtime to collect.
	 */
	public void releaseResources(boolean force)
	{
		// Not synchronized itself; drain() takes the pool's lock.
		drain();
		if (force)
		{
			System.gc();
		}
	}

	/**
	 * Called by the last release: a mutable bitmap waits for reuse, another is recycled.
	 */
	synchronized void returnBitmap(Bitmap bitmap)
	{
		// Only a mutable bitmap that is not recycled can be reused. Any other is recycled and its
		// bytes are subtracted.
		if (bitmap.isMutable() && !bitmap.isRecycled())
		{
			String key = key(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
			Deque<Bitmap> free = _freeBitmaps.get(key);
			if (free == null)
			{
				free = new ArrayDeque<Bitmap>();
				_freeBitmaps.put(key, free);
			}
			// push and poll both work at the head, so the bitmap returned last is lent first.
			free.push(bitmap);
		}
		else
		{
			forget(bitmap);
		}
	}

	private void forget(Bitmap bitmap)
	{
		_heldBytes -= sizeOf(bitmap);
		bitmap.recycle();
	}

	private int sizeOf(Bitmap bitmap)
	{
		return _bitmapUtils.getEstimatedBitmapSizeInBytes(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
	}

	private static String key(int width, int height, Bitmap.Config config)
	{
		// The config is part of the key, so equal sizes with different configs never share a
		// deque.
		return width + "x" + height + " " + config;
	}
}
