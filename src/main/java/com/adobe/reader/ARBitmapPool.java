package com.adobe.reader;

import air.com.joongang.jsunday.A2013.image.BitmapPool;

/**
 * The PDF engine's handle on the app's {@link BitmapPool}.
 */
public class ARBitmapPool
{
	/**
	 * The pool passed in, not a copy; clear() drains that same pool.
	 */
	private final BitmapPool _bitmapPool;

	public ARBitmapPool(BitmapPool bitmapPool)
	{
		_bitmapPool = bitmapPool;
	}

	/**
	 * Recycles the pool's free bitmaps.
	 */
	public void clear()
	{
		_bitmapPool.drain();
	}
}
