package air.com.joongang.jsunday.A2013.content.overlays;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.analytics.overlays.ITrackableOverlay;
import air.com.joongang.jsunday.A2013.analytics.overlays.OverlayStartTracker;
import air.com.joongang.jsunday.A2013.analytics.overlays.OverlayTracker;
import air.com.joongang.jsunday.A2013.content.delegates.IContentLifecycle;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.foliomodel.Asset;
import air.com.joongang.jsunday.A2013.foliomodel.ImageSequenceOverlay;
import air.com.joongang.jsunday.A2013.foliomodel.Overlay;
import air.com.joongang.jsunday.A2013.foliomodel.parser.OverlayType;
import air.com.joongang.jsunday.A2013.folioview.controller.WindowLocation;
import air.com.joongang.jsunday.A2013.folioview.gesture.HasOnDoubleTapListener;
import air.com.joongang.jsunday.A2013.folioview.gesture.HasOnGestureListener;
import air.com.joongang.jsunday.A2013.folioview.gesture.OnGestureListener;
import air.com.joongang.jsunday.A2013.image.BitmapFactory;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.model.Orientation;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.utils.ActivityLifecycleService;
import air.com.joongang.jsunday.A2013.utils.BitmapUtils;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * The view of an image sequence overlay (a "360"): one image of the sequence at a time, fitted into
 * the overlay. A horizontal drag turns through the images, a tap plays or stops the sequence at
 * its frame rate, and the sequence can start by itself. Only the image shown is held, with one
 * spare bitmap the next image is decoded into on the background executor.
 */
public class ImageSequenceOverlayView extends View implements IOverlayView, ITrackableOverlay, HasOnGestureListener, HasOnDoubleTapListener
{
	@Inject BitmapFactory _bitmapFactory;
	@Inject BackgroundExecutor _executor;
	@Inject SignalFactory _signalFactory;

	private final Article _article;
	private final ImageSequenceOverlay _overlay;
	/**
	 * The images of the orientation, in the order they are shown.
	 */
	private final List<Asset> _frames;
	private final int _memoryEstimate;
	private final OverlayStartTracker _tracker;
	private final OverlayLifecycleDelegate _lifecycleDelegate;
	private final OnGestureListener.SimpleOnGestureListener _gestureListener;
	private final Rect _canvasRect = new Rect();

	/**
	 * Guards the frame fields below, which the decoder thread and onDraw share.
	 */
	private final Object _lock = new Object();
	private int _frameIndex = 0;
	/**
	 * The frame last decoded or tried, -1 for none.
	 */
	private int _decodedIndex = -1;
	private android.graphics.BitmapFactory.Options _currentOptions = null;
	private android.graphics.BitmapFactory.Options _spareOptions = null;
	private boolean _isLoaded = false;
	private boolean _isDecoding = false;

	private boolean _isPlaying = false;
	private int _loopsPlayed = 0;
	private boolean _isDragging = false;
	/**
	 * Drag distance not yet turned into a frame step.
	 */
	private int _scrollRemainder = 0;

	public ImageSequenceOverlayView(Article article, ImageSequenceOverlay overlay, Context context, Orientation orientation,
	                                BitmapUtils bitmapUtils, ActivityLifecycleService activityLifecycleService)
	{
		super(context);

		// Injection runs first: the lifecycle delegate below needs the executor and the signal
		// factory.
		MainApplication.getApplication().getApplicationGraph().inject(this);

		_article = article;
		_overlay = overlay;
		_tracker = new OverlayStartTracker(overlay, article, OverlayType.IMAGE_SEQUENCE);

		if (_overlay.contentDescriptionForAutomation != null)
		{
			setContentDescription(_overlay.contentDescriptionForAutomation);
		}

		final List<Asset> assets = (orientation == Orientation.PORTRAIT) ? overlay.portraitAssets : overlay.landscapeAssets;
		_frames = (assets == null) ? new ArrayList<Asset>() : new ArrayList<Asset>(assets);
		if (_overlay.reverseImageOrder)
		{
			Collections.reverse(_frames);
		}

		// The image shown and the spare one are held at the same time.
		if (_frames.isEmpty() || _frames.get(0).size == null)
		{
			_memoryEstimate = 0;
		}
		else
		{
			_memoryEstimate = 2 * bitmapUtils.getEstimatedBitmapSizeInBytes(_frames.get(0).size.width, _frames.get(0).size.height);
		}

		_lifecycleDelegate = new OverlayLifecycleDelegate(this, _overlay.autoStart, _overlay.autoStartDelay, _executor,
		                                                  activityLifecycleService, _signalFactory)
		{
			@Override
			public void onInView()
			{
				super.onInView();
				load();
				_tracker.trackView();
			}

			@Override
			public void onNear(int subPriority, WindowLocation location)
			{
				super.onNear(subPriority, location);
				load();
				stopPlaying();
			}

			@Override
			public void onFar(int subPriority, WindowLocation location)
			{
				super.onFar(subPriority, location);
				unload();
			}

			@Override
			public void onOutside()
			{
				super.onOutside();
				unload();
			}

			@Override
			public void onExitFar()
			{
				super.onExitFar();
				unload();
			}

			@Override
			public void onUnfocus()
			{
				super.onUnfocus();
				stopPlaying();
			}

			/**
			 * Called on the executor's thread once the overlay has been in view and focused for
			 * the overlay's delay.
			 */
			@Override
			public void onAutoStart()
			{
				super.onAutoStart();
				post(new Runnable()
				{
					@Override
					public void run()
					{
						play(true);
					}
				});
			}
		};

		_gestureListener = new OnGestureListener.SimpleOnGestureListener()
		{
			/**
			 * Takes the gesture when the sequence can be dragged, so the drag comes here.
			 */
			@Override
			public boolean onDown(MotionEvent event)
			{
				_scrollRemainder = 0;
				return canBeDragged();
			}

			@Override
			public OnGestureListener.ScrollDescriptor canScroll(OnGestureListener.Vector2D delta)
			{
				if (!canBeDragged() || Math.abs(delta.x) < Math.abs(delta.y))
				{
					return null;
				}
				final OnGestureListener.ScrollDescriptor descriptor = new OnGestureListener.ScrollDescriptor();
				descriptor.delta = new OnGestureListener.Vector2D(delta);
				descriptor.consumed = new OnGestureListener.Vector2D(delta.x, 0);
				return descriptor;
			}

			/**
			 * Every width / (number of images) dragged moves one image: a drag to the left shows
			 * the next images.
			 */
			@Override
			public OnGestureListener.Vector2D doScroll(OnGestureListener.Vector2D delta, OnGestureListener.Vector2D origin,
			                                           OnGestureListener.ScrollDescriptor scrollDescriptor)
			{
				if (!_isDragging)
				{
					stopPlaying();
					_isDragging = true;
					_tracker.trackStart(false);
				}
				_scrollRemainder += delta.x;
				final int step = Math.max(1, getWidth() / _frames.size());
				while (Math.abs(_scrollRemainder) >= step)
				{
					final boolean forward = _scrollRemainder > 0;
					_scrollRemainder += forward ? -step : step;
					final int next = nextFrame(forward, _overlay.circularViewEnabled);
					if (next >= 0)
					{
						showFrame(next);
					}
				}
				return null;
			}

			@Override
			public boolean onUp(MotionEvent event)
			{
				if (_isDragging)
				{
					_isDragging = false;
					_tracker.trackStop();
				}
				return false;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent event)
			{
				if (!_overlay.tapEnabled || _lifecycleDelegate.getLifecycleState() != IContentLifecycle.LifecycleState.IN_VIEW)
				{
					return false;
				}
				if (_isPlaying)
				{
					stopPlaying();
				}
				else
				{
					play(false);
				}
				return true;
			}
		};
	}

	/**
	 * Lets the page's scroll view leave a horizontal drag to the sequence while there are images
	 * that way.
	 */
	@Override
	public boolean canScrollHorizontally(int direction)
	{
		return canBeDragged() && nextFrame(direction > 0, _overlay.circularViewEnabled) >= 0;
	}

	private boolean canBeDragged()
	{
		return _overlay.swipeEnabled && !_frames.isEmpty()
			&& _lifecycleDelegate.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW;
	}

	/**
	 * The index of the next or previous image, wrapping around if asked to; -1 past an end.
	 */
	private int nextFrame(boolean forward, boolean wrap)
	{
		int next;
		synchronized (_lock)
		{
			next = _frameIndex + (forward ? 1 : -1);
		}
		if (next < 0 || next >= _frames.size())
		{
			if (!wrap)
			{
				return -1;
			}
			next = forward ? 0 : _frames.size() - 1;
		}
		return next;
	}

	// -----------------------------------------------------
	// Playback
	// -----------------------------------------------------

	/**
	 * Plays the images in order at the overlay's frame rate: after loopCount runs through them (0
	 * for no end) it stops on the last image if autoPlayStopAtLast is set, else back on the first.
	 */
	private void play(boolean isAutoStart)
	{
		if (!_isPlaying && !_frames.isEmpty())
		{
			_isPlaying = true;
			_loopsPlayed = 0;
			_tracker.trackStart(isAutoStart);
			postDelayed(_playRunnable, frameDuration());
		}
	}

	private void stopPlaying()
	{
		if (_isPlaying)
		{
			_isPlaying = false;
			removeCallbacks(_playRunnable);
			_tracker.trackStop();
		}
	}

	private int frameDuration()
	{
		return Math.round(1000f / _overlay.framesPerSecond);
	}

	private final Runnable _playRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (!_isPlaying)
			{
				return;
			}

			final int next = nextFrame(true, true);
			showFrame(next);
			final boolean isLast = (next == _frames.size() - 1);
			if (isLast)
			{
				++_loopsPlayed;
			}
			// With its loops done it stops on the last image if autoPlayStopAtLast is set, else on
			// the first.
			final boolean loopsDone = _overlay.loopCount > 0 && _loopsPlayed >= _overlay.loopCount;
			if (loopsDone && (isLast ? _overlay.autoPlayStopAtLast : next == 0))
			{
				stopPlaying();
				return;
			}
			postDelayed(this, frameDuration());
		}
	};

	// -----------------------------------------------------
	// Images
	// -----------------------------------------------------

	private void showFrame(int index)
	{
		synchronized (_lock)
		{
			_frameIndex = index;
			decodeFrameIfNeeded();
		}
	}

	private void load()
	{
		synchronized (_lock)
		{
			_isLoaded = true;
			decodeFrameIfNeeded();
		}
	}

	/**
	 * Drops both bitmaps; a decode still running recycles its result when it ends.
	 */
	private void unload()
	{
		stopPlaying();
		synchronized (_lock)
		{
			_isLoaded = false;
			_decodedIndex = -1;
			if (_currentOptions != null && _currentOptions.inBitmap != null)
			{
				_currentOptions.inBitmap.recycle();
			}
			_currentOptions = null;
			if (_spareOptions != null && _spareOptions.inBitmap != null)
			{
				_spareOptions.inBitmap.recycle();
			}
			_spareOptions = null;
		}
		_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
		postInvalidate();
	}

	/**
	 * Called holding the lock. One decode runs at a time; when it ends it starts the next if the
	 * wanted image moved on meanwhile.
	 */
	private void decodeFrameIfNeeded()
	{
		if (_isLoaded && !_isDecoding && !_frames.isEmpty() && _decodedIndex != _frameIndex)
		{
			_isDecoding = true;
			_executor.execute(_decodeRunnable);
		}
	}

	private final Runnable _decodeRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			final int index;
			final android.graphics.BitmapFactory.Options options;
			synchronized (_lock)
			{
				index = _frameIndex;
				options = _spareOptions;
				_spareOptions = null;
			}

			// Decoded outside the lock, into the spare bitmap, so drawing goes on meanwhile.
			final android.graphics.BitmapFactory.Options decoded =
				_bitmapFactory.decodeAssetWithoutBitmapPool(_article, _overlay, _lifecycleDelegate.getLifecycleState(), _frames.get(index), options);

			boolean isFirstFrame = false;
			synchronized (_lock)
			{
				_isDecoding = false;
				if (!_isLoaded)
				{
					if (decoded.inBitmap != null)
					{
						decoded.inBitmap.recycle();
					}
					return;
				}
				_decodedIndex = index;

				if (decoded.inBitmap == null)
				{
					DpsLog.w(DpsLogCategory.OVERLAYS, "Image sequence %s failed to decode %s", _overlay.id, _frames.get(index).uri);
					_spareOptions = decoded;
				}
				else
				{
					isFirstFrame = (_currentOptions == null);
					_spareOptions = _currentOptions;
					_currentOptions = decoded;
				}
				decodeFrameIfNeeded();
			}

			postInvalidate();
			if (isFirstFrame)
			{
				_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
			}
		}
	};

	/**
	 * Draws the current image fitted into the view, keeping its aspect ratio, centred.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		synchronized (_lock)
		{
			if (_currentOptions == null || _currentOptions.inBitmap == null)
			{
				return;
			}

			final Bitmap bitmap = _currentOptions.inBitmap;
			final float scale = Math.min((float)getWidth() / bitmap.getWidth(), (float)getHeight() / bitmap.getHeight());
			final int drawWidth = Math.round(bitmap.getWidth() * scale);
			final int drawHeight = Math.round(bitmap.getHeight() * scale);
			final int x = (getWidth() - drawWidth) / 2;
			final int y = (getHeight() - drawHeight) / 2;
			_canvasRect.set(x, y, x + drawWidth, y + drawHeight);
			canvas.drawBitmap(bitmap, null, _canvasRect, null);
		}
	}

	// -----------------------------------------------------
	// IOverlayView
	// -----------------------------------------------------

	@Override
	public IContentLifecycle getLifecycleDelegate()
	{
		return _lifecycleDelegate;
	}

	@Override
	public View getView()
	{
		return this;
	}

	@Override
	public boolean setLayerType(int layerType)
	{
		// Do nothing
		return false;
	}

	/**
	 * Counts the image shown and the spare one while the overlay is near or in view, the states in
	 * which they are held.
	 */
	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState)
	{
		switch (lifecycleState)
		{
			case IN_VIEW:
			case NEAR:
				return _memoryEstimate;
			default:
				return 0;
		}
	}

	@Override
	public Overlay getData()
	{
		return _overlay;
	}

	@Override
	public Article getArticle()
	{
		return _article;
	}

	@Override
	public OverlayTracker getTracker()
	{
		return _tracker;
	}

	@Override
	public OnGestureListener getOnGestureListener()
	{
		return _gestureListener;
	}

	@Override
	public GestureDetector.OnDoubleTapListener getOnDoubleTapListener()
	{
		return _gestureListener;
	}
}
