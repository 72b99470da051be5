/*
 * Checks that BitmapPool lends a released bitmap again only once its last holder has let go, and
 * only for the same width and height. It also checks that when the heap limit leaves no room, the
 * pool recycles its free bitmaps before making a new one. Both tests take the pool from the app's
 * graph.
 */
package air.com.joongang.jsunday.A2013.image;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import air.com.joongang.jsunday.A2013.AppTestBase;
import air.com.joongang.jsunday.A2013.foliomodel.Dimension;

import android.graphics.Bitmap;

import com.adobe.reader.ARApp;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapPoolTest extends AppTestBase {

	/**
	 * Every request here is ARGB_8888, four bytes a pixel, and the size arithmetic in the heap
	 * test depends on that.
	 */
	private static RefCountedBitmap get(BitmapPool pool, int width, int height) {
		return pool.getBitmap(new Dimension(width, height), Bitmap.Config.ARGB_8888, false);
	}

	@Test
	public void aBitmapReleasedByItsLastHolderIsLentAgainForItsSize() {
		BitmapPool pool = fromGraph(BitmapPool.class);
		RefCountedBitmap lent = get(pool, 40, 30);
		// With two holders, the first release below still leaves the bitmap lent, so it must not
		// be handed out again.
		lent.retain();

		lent.release();
		assertNotSame(lent.getBitmap(), get(pool, 40, 30).getBitmap());

		lent.release();
		// 30x40 has the same pixel count as 40x30 but not the same shape, so the freed 40x30
		// bitmap is not lent for it.
		assertNotSame(lent.getBitmap(), get(pool, 30, 40).getBitmap());
		assertSame(lent.getBitmap(), get(pool, 40, 30).getBitmap());
	}

	@Test
	public void freeBitmapsAreDrainedWhenTheHeapLimitLeavesNoRoomAndTheBitmapIsMadeAnyway() {
		BitmapPool pool = fromGraph(BitmapPool.class);
		// A lent bitmap takes all but about 2 MB of the limit ARApp computes.
		long limit = (long) (ARApp.getMaxHeapLimit() * 1024);
		// At width 1000 and four bytes a pixel, each row costs 4000 bytes, so this height takes
		// about limit minus 2,000,000 bytes.
		assertNotNull(get(pool, 1000, (int) ((limit - 2000000) / 4000)));
		// 500x500 at four bytes is 1,000,000 bytes, which fits in what is left; releasing it
		// leaves it free in the pool.
		RefCountedBitmap free = get(pool, 500, 500);
		free.release();

		// 1000x400 needs 1,600,000 bytes, more than the roughly 1,000,000 still free, so the pool
		// drains the free 500x500 bitmap first.
		assertNotNull(get(pool, 1000, 400));
		assertTrue(free.getBitmap().isRecycled());
		// Nothing is left to drain: a bitmap past the limit is still made.
		assertNotNull(get(pool, 1000, 400));
	}
}
