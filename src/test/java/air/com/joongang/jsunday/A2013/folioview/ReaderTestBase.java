package air.com.joongang.jsunday.A2013.folioview;

import air.com.joongang.jsunday.A2013.AppTestBase;
import air.com.joongang.jsunday.A2013.SampleFolio;
import air.com.joongang.jsunday.A2013.library.operation.Operation;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.model.Folio;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Base of the reader's tests: the sample folio of the stand-in server, downloaded, open in the
 * reader as the app opens it (FolioActivity with the folio's id) once its articles' manifests are
 * read. The screen draws with native graphics, so what it shows can be checked by its pixels, and
 * the reader is driven by touches on its window.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ReaderTestBase extends AppTestBase {

	/** Colours of the sample's pages (stubs/server/make-sample-art.sh). */
	protected static final int COVER_PAGE = 0xff1f4e9c, COVER_SECOND_PAGE = 0xfff9a825, GUIDE_PAGE = 0xff2a7f62,
			GUIDE_SECOND_PAGE = 0xff6a1b9a;

	protected Folio _folio;
	protected FolioActivity _reader;
	/** Drives the reader's lifecycle, e.g. while another screen is in front. */
	protected ActivityController<FolioActivity> _controller;
	/**
	 * Made at the window's size on first draw and reused, so the window must keep its size through
	 * a test.
	 */
	private Bitmap _screen;

	@Before
	public void openTheSampleInTheReader() throws Exception {
		_folio = SampleFolio.downloaded();
		// Robolectric's native graphics look up their Java classes on first use, which fails on the
		// reader's render threads; a decode on the main thread does it first.
		BitmapFactory.decodeFile(new File(_folio.getRoot(), "cover/page.png").getPath());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FolioActivity.class).putExtra("folioId", _folio.getId());
		// setup() takes the activity through create, start, resume and visible before the reader
		// is used.
		_controller = Robolectric.buildActivity(FolioActivity.class, intent).setup();
		_reader = _controller.get();
		// Reading them stops at the broken article, and the failed reading stays with the folio.
		awaitUntil("the articles' manifests are read", () -> _folio.getCurrentOperations().values().stream().allMatch(Operation::isDone));
	}

	@After
	public void closeTheReader() {
		// Pauses, stops and destroys the activity in that order, so the next test opens a new
		// reader.
		_controller.pause().stop().destroy();
	}

	/**
	 * Lets the reader run, a frame of 16 ms at a time (the main looper's tasks, then a drawn frame,
	 * which runs the scroll animations), while its render threads work, until the condition holds.
	 */
	protected void awaitUntil(String what, BooleanSupplier condition) throws InterruptedException {
		// The deadline is 10 s. The condition is checked before each frame, so one already true
		// returns without running a frame. The 5 ms sleep lets the render threads work between
		// frames.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(5)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Not so: " + what);
			}
			frame();
		}
	}

	private void frame() {
		// Moves the main looper's clock on by 16 ms and runs the tasks due in that time.
		ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
		screen();
	}

	/**
	 * Draws the reader's window as the screen shows it.
	 */
	protected Bitmap screen() {
		View window = _reader.getWindow().getDecorView();
		if (_screen == null) {
			_screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		}
		window.draw(new Canvas(_screen));
		return _screen;
	}

	/**
	 * The colour on screen at the left edge, halfway down, where the sample's pages have no
	 * overlays.
	 */
	protected int pageColour() {
		return screen().getPixel(8, _screen.getHeight() / 2);
	}

	/**
	 * The view of the overlay with the label (its content description) among the articles' views.
	 */
	protected View overlay(String label) {
		ArrayList<View> views = new ArrayList<View>();
		// findViewsWithText matches descriptions that contain the label, ignoring case. The exact
		// match below keeps "About" from finding a longer label.
		_reader.getWindow().getDecorView().findViewsWithText(views, label, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		for (View view : views) {
			if (label.contentEquals(view.getContentDescription())) {
				return view;
			}
		}
		throw new AssertionError("No overlay " + label);
	}

	protected Article article(String id) {
		for (Article article : _folio.getArticles()) {
			if (article.getId().equals(id)) {
				return article;
			}
		}
		throw new AssertionError("No article " + id);
	}

	/**
	 * A quick swipe by the distance through the middle of the reader's window, once what moved has
	 * come to rest (a touch on moving content stops it and takes the gesture).
	 */
	protected void swipe(float dx, float dy) {
		swipe(_reader.getWindow().getDecorView(), dx, dy);
	}

	/**
	 * The same through the middle of the view.
	 */
	protected void swipe(View view, float dx, float dy) {
		// 30 frames, 480 ms of looper time, let earlier motion come to rest.
		for (int i = 0; i < 30; i++) {
			frame();
		}
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The gesture starts half its distance before the middle, so it is centred there. For a
		// 768-wide window and dx = -200, x runs from (768 + 200) / 2 = 484 to 284.
		float x = at[0] + (view.getWidth() - dx) / 2, y = at[1] + (view.getHeight() - dy) / 2;
		long down = SystemClock.uptimeMillis();
		touch(down, down, MotionEvent.ACTION_DOWN, x, y);
		// Five moves 10 ms apart, then the lift at 60 ms: 200 pixels in 60 ms makes a quick swipe,
		// not a slow drag.
		for (int i = 1; i <= 5; i++) {
			touch(down, down + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5);
		}
		touch(down, down + 60, MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	/**
	 * A tap on the middle of the view, through the reader's window.
	 */
	protected void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		touch(down, down, MotionEvent.ACTION_DOWN, x, y);
		// A lift 50 ms after the touch keeps the gesture a tap, well short of a long press.
		touch(down, down + 50, MotionEvent.ACTION_UP, x, y);
	}

	private void touch(long downTime, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
		_reader.dispatchTouchEvent(event);
		// The event goes back to MotionEvent's pool once dispatched and is not used again.
		event.recycle();
	}
}
