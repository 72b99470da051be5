/*
 * Scrolls and scales a single ContentView, which holds every child added, using this view's own
 * scroll position in scaled pixels, clamped by getMaxScrollX and getMaxScrollY. dispatchTouchEvent
 * feeds every event to the scale and gesture detectors, onInterceptTouchEvent decides whether to
 * take a drag from the children, and onTouchEvent moves the content and hands the release to
 * release. That method starts an OverScroller snap, fling or spring-back, which computeScroll
 * steps frame by frame until onScrollSettled. A scale change goes through setScale and applyScale,
 * which update _scale, lay the content out again and pass the new scale and viewport to the
 * IScalableContent children.
 */
package air.com.joongang.jsunday.A2013.folioview.view;

import air.com.joongang.jsunday.A2013.content.IScalableContent;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.OverScroller;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A view scrolling its content in two directions. The content is a grid of chunks (articles side
 * by side, or the pages of an article one under another) and may snap to them; children are added
 * with {@link RelativeLayout.LayoutParams} whose sizes and margins are in unscaled content units,
 * and are laid out at the current scale. Scaling is by pinch or double tap between the scaling
 * limits; the children that are {@link IScalableContent} are told the anchor scale, the current
 * scale and the visible part of the content. A drag is left to a child that can scroll the same
 * way, so scroll views nest.
 */
public class ScrollView2D extends FrameLayout
{
	/**
	 * An edge of the viewport, for the chunk it lies in.
	 */
	public enum ViewportRegion
	{
		LEFT,
		RIGHT,
		TOP,
		BOTTOM
	}

	/**
	 * The directions in which a released scroll settles on a chunk boundary.
	 */
	public enum SnappingType
	{
		NONE,
		HORIZONTAL_ONLY,
		VERTICAL_ONLY
	}

	/**
	 * Whether the content can be pulled past its edges, springing back on release.
	 */
	public enum OverscrollType
	{
		NONE,
		ELASTIC
	}

	/**
	 * Taps on the scroll view; the default bodies handle nothing.
	 */
	public static class ScrollView2DGestureListener extends GestureDetector.SimpleOnGestureListener
	{
	}

	public interface ScrollListener
	{
		void onScrollChanged(View scrollView, int l, int t, int oldl, int oldt);
	}

	/**
	 * Milliseconds a snap to a chunk boundary takes.
	 */
	private static final int SNAP_DURATION = 250;
	/**
	 * A release moves on to the next chunk only this fast (dp per second) and this far (dp).
	 */
	private static final int SNAP_FLING_VELOCITY = 400;
	private static final int SNAP_FLING_DISTANCE = 25;
	/**
	 * Milliseconds an animated scale change takes.
	 */
	private static final int SCALE_DURATION = 200;

	private final ContentView _contentView;
	private final OverScroller _scroller;
	private final GestureDetector _gestureDetector;
	private final ScaleGestureDetector _scaleDetector;
	/**
	 * Notified from onScrollChanged through a copy of the list.
	 */
	private final List<ScrollListener> _scrollListeners = new ArrayList<ScrollListener>();
	private final int _touchSlop;
	private final int _minimumFlingVelocity;
	private final int _maximumFlingVelocity;
	/**
	 * In pixels, derived from the dp constants and the screen density.
	 */
	private final int _snapFlingVelocity;
	private final int _snapFlingDistance;
	/**
	 * Reused for every notification and refreshed by updateViewport just before it is passed on.
	 */
	private final Rect _viewport = new Rect();

	private ScrollView2DGestureListener _gestureListener = new ScrollView2DGestureListener();
	private SnappingType _snappingType = SnappingType.NONE;
	private OverscrollType _horizontalOverscrollType = OverscrollType.ELASTIC;
	private OverscrollType _verticalOverscrollType = OverscrollType.ELASTIC;
	/**
	 * Chunk sizes are unscaled. Until setDimensionsOfScrollableContent is called they are zero, so
	 * the content has no size and cannot scroll.
	 */
	private int _chunkWidth = 0;
	private float _horizontalChunks = 0;
	private int _chunkHeight = 0;
	private float _verticalChunks = 0;

	/**
	 * The current scale of the content, and the scale it was designed to be seen at.
	 */
	private float _scale = 1;
	private float _anchorScale = 1;
	private float _minScale = 1;
	private float _maxScale = 1;
	private float _defaultScale = 1;
	private ValueAnimator _scaleAnimator = null;

	private boolean _scrollingEnabled = true;
	private boolean _scalingEnabled = false;
	private boolean _doubletapEnabled = false;
	/**
	 * True from onScaleBegin to onScaleEnd. While it is set, intercept takes every move and
	 * onTouchEvent ignores moves.
	 */
	private boolean _isScaling = false;

	private VelocityTracker _velocityTracker = null;
	private boolean _isDragging = false;
	/**
	 * Set once a move has passed the touch slop without this view taking it; the rest of the
	 * gesture is then left alone.
	 */
	private boolean _isDragDeclined = false;
	/**
	 * -1 when no gesture is in progress.
	 */
	private int _activePointerId = -1;
	/**
	 * Where the gesture began, used to measure the touch slop and to find the child under the
	 * touch.
	 */
	private float _downX;
	private float _downY;
	private float _lastX;
	private float _lastY;
	/**
	 * The scroll position when the gesture began; snapTarget moves one chunk on from here.
	 */
	private int _downScrollX;
	private int _downScrollY;

	public ScrollView2D(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		ViewConfiguration configuration = ViewConfiguration.get(context);
		_touchSlop = configuration.getScaledTouchSlop();
		_minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		_maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		float density = context.getResources().getDisplayMetrics().density;
		// For example, density 2 gives 800 px/s and 50 px.
		_snapFlingVelocity = Math.round(SNAP_FLING_VELOCITY * density);
		_snapFlingDistance = Math.round(SNAP_FLING_DISTANCE * density);

		_scroller = new OverScroller(context);
		_gestureDetector = new GestureDetector(context, new GestureListener());
		_scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

		_contentView = new ContentView(context);
		// Calls the superclass because this class's addView sends children into _contentView,
		// which would put the content view inside itself.
		super.addView(_contentView, -1, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	// ********************************************************************************
	// Configuration

	/**
	 * Sets the content to horizontalChunks chunks of chunkWidth across and verticalChunks chunks of
	 * chunkHeight down, in unscaled units; chunk counts may be fractional.
	 */
	public void setDimensionsOfScrollableContent(SnappingType snappingType, int chunkWidth, float horizontalChunks, int chunkHeight, float verticalChunks)
	{
		_snappingType = snappingType;
		_chunkWidth = chunkWidth;
		_horizontalChunks = horizontalChunks;
		_chunkHeight = chunkHeight;
		_verticalChunks = verticalChunks;
		// Content size is computed from the chunk fields, so the scroll can be clamped right away,
		// while the content view picks up its new size on the next layout.
		_contentView.requestLayout();
		scrollToClamped(getScrollX(), getScrollY());
	}

	public void setHorizontalOverscrollType(OverscrollType overscrollType)
	{
		_horizontalOverscrollType = overscrollType;
	}

	public void setScrollingEnabled(boolean enabled)
	{
		_scrollingEnabled = enabled;
	}

	public void setScalingEnabled(boolean enabled)
	{
		_scalingEnabled = enabled;
	}

	public void setDoubletapEnabled(boolean enabled)
	{
		_doubletapEnabled = enabled;
	}

	public void setGestureListener(ScrollView2DGestureListener listener)
	{
		// A null listener is replaced with one that handles nothing, so GestureListener never has
		// to check for null.
		_gestureListener = listener != null ? listener : new ScrollView2DGestureListener();
	}

	public void addScrollListener(ScrollListener listener)
	{
		_scrollListeners.add(listener);
	}

	/**
	 * The view holding the scrolled children.
	 */
	public View getContentView()
	{
		return _contentView;
	}

	// ********************************************************************************
	// Scaling

	/**
	 * Sets the anchor scale, the scale the content is designed to be seen at, and the current
	 * scale. The bounds are those of the content on screen; they are not needed here.
	 */
	public void setScalingFactor(float anchorScale, float scale, Rect contentBounds, boolean animated)
	{
		_anchorScale = anchorScale;
		// Scaling about the focus point 0,0 keeps the content point at the view's top-left corner
		// in place.
		setScale(scale, 0, 0, animated);
	}

	/**
	 * Sets the range pinching may scale within and the scale setScaleToDefault returns to; a
	 * current scale outside the range is brought into it.
	 */
	public void setScalingLimits(float minScale, float maxScale, float defaultScale, boolean animated)
	{
		_minScale = minScale;
		_maxScale = maxScale;
		_defaultScale = defaultScale;
		if (_scale < minScale || _scale > maxScale)
			setScale(Math.max(minScale, Math.min(maxScale, _scale)), 0, 0, animated);
	}

	public void setScaleToDefault()
	{
		if (_scale != _defaultScale)
			setScale(_defaultScale, 0, 0, false);
	}

	private void setScale(float scale, float focusX, float focusY, boolean animated)
	{
		if (_scaleAnimator != null)
			_scaleAnimator.cancel();

		// Before layout (width 0) there is nothing to animate, so the scale is applied at once.
		if (!animated || getWidth() == 0)
		{
			applyScale(scale, focusX, focusY, true);
			return;
		}

		final float fx = focusX;
		final float fy = focusY;
		_scaleAnimator = ValueAnimator.ofFloat(_scale, scale);
		_scaleAnimator.setDuration(SCALE_DURATION);
		_scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				// Only the final frame passes completed, which clamps the scroll and tells the
				// content its scale is final. Earlier frames may leave the scroll outside its
				// range.
				boolean completed = animation.getAnimatedFraction() >= 1;
				applyScale((Float) animation.getAnimatedValue(), fx, fy, completed);
			}
		});
		_scaleAnimator.start();
	}

	/**
	 * Scales about the focus point (in view coordinates), which keeps its place on screen.
	 */
	private void applyScale(float scale, float focusX, float focusY, boolean completed)
	{
		// The content point under the focus keeps its screen place. For example, going from scale
		// 1 to 2 with scrollX 100 and focusX 200, content point 300 moves to 600, so scrollX
		// becomes 600 − 200 = 400.
		float ratio = scale / _scale;
		int scrollX = Math.round((getScrollX() + focusX) * ratio - focusX);
		int scrollY = Math.round((getScrollY() + focusY) * ratio - focusY);
		_scale = scale;
		_contentView.requestLayout();
		// While a pinch or animation is in progress, the scroll is not clamped.
		if (completed)
			scrollToClamped(scrollX, scrollY);
		else
			super.scrollTo(scrollX, scrollY);
		notifyScalableContent(completed);
	}

	private boolean isScaledAboveAnchor()
	{
		// The 1% margin keeps a scale that differs from the anchor only by float error from
		// counting as zoomed in, which would turn snapping off.
		return _scale > _anchorScale * 1.01f;
	}

	private void notifyScalableContent(boolean completed)
	{
		updateViewport();
		for (int i = 0; i < _contentView.getChildCount(); i++)
		{
			View child = _contentView.getChildAt(i);
			if (child instanceof IScalableContent)
				((IScalableContent) child).setScalingFactor(_anchorScale, _scale, _viewport, completed);
		}
	}

	private void notifyScalableContentOfViewport()
	{
		updateViewport();
		for (int i = 0; i < _contentView.getChildCount(); i++)
		{
			View child = _contentView.getChildAt(i);
			if (child instanceof IScalableContent)
				((IScalableContent) child).setViewportWhenScaled(_viewport, true);
		}
	}

	/**
	 * The visible part of the content, in the content's scaled coordinates.
	 */
	private void updateViewport()
	{
		// The content view sits at 0,0, so the scroll offset plus the view size gives the visible
		// part in scaled content coordinates.
		_viewport.set(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
	}

	// ********************************************************************************
	// Scrolling

	/**
	 * Scrolls to a position given in unscaled content units.
	 */
	public void scrollToScaledPosition(int x, int y)
	{
		// For example, at scale 1.5, x 200 scrolls to 300.
		scrollToClamped(Math.round(x * _scale), Math.round(y * _scale));
	}

	/**
	 * Ends a running scroll or scale animation at its end position.
	 */
	public void finishAnimation()
	{
		if (_scaleAnimator != null && _scaleAnimator.isStarted())
			_scaleAnimator.end();
		_scaleAnimator = null;
		if (!_scroller.isFinished())
		{
			_scroller.abortAnimation();
			// The scroll jumps straight to where the animation would have ended, clamped to the
			// range.
			scrollToClamped(_scroller.getFinalX(), _scroller.getFinalY());
			onScrollSettled();
		}
	}

	/**
	 * The index of the chunk the given edge of the viewport lies in.
	 */
	public int getChunkIndex(ViewportRegion region)
	{
		float chunkWidth = _chunkWidth * _scale;
		float chunkHeight = _chunkHeight * _scale;
		// Taking at least 1 gives an unmeasured view a usable right or bottom edge.
		int width = Math.max(getWidth(), 1);
		int height = Math.max(getHeight(), 1);
		switch (region)
		{
			case LEFT:
				// The 1 pixel inset keeps an edge that lies exactly on a boundary in the visible
				// chunk. For example, with 1000 px chunks, scrollX 1000 and width 1000, LEFT
				// checks 1001 and RIGHT checks 1999, so both give chunk 1.
				return chunkIndex(getScrollX() + 1, chunkWidth, _horizontalChunks);
			case RIGHT:
				return chunkIndex(getScrollX() + width - 1, chunkWidth, _horizontalChunks);
			case TOP:
				return chunkIndex(getScrollY() + 1, chunkHeight, _verticalChunks);
			default:
				return chunkIndex(getScrollY() + height - 1, chunkHeight, _verticalChunks);
		}
	}

	private static int chunkIndex(int position, float chunkSize, float chunks)
	{
		if (chunkSize <= 0)
			return 0;
		// A fractional last chunk still counts: 2.5 chunks gives a last index of 2, and 0 chunks
		// gives 0.
		int last = Math.max(0, (int) Math.ceil(chunks) - 1);
		return Math.max(0, Math.min(last, (int) Math.floor(position / chunkSize)));
	}

	private int getScaledContentWidth()
	{
		return Math.round(_chunkWidth * _horizontalChunks * _scale);
	}

	private int getScaledContentHeight()
	{
		return Math.round(_chunkHeight * _verticalChunks * _scale);
	}

	private int getMaxScrollX()
	{
		// At least the start of the last whole chunk. For example, with three 1000 px chunks at
		// scale 1 in a view 1001 px wide, 3000 − 1001 = 1999 but the last chunk starts at 2000, so
		// 2000 is used.
		return Math.max(0, Math.max(getScaledContentWidth() - getWidth(), lastChunkStart(_chunkWidth, _horizontalChunks)));
	}

	private int getMaxScrollY()
	{
		return Math.max(0, Math.max(getScaledContentHeight() - getHeight(), lastChunkStart(_chunkHeight, _verticalChunks)));
	}

	/**
	 * Whole chunks can always be scrolled to, though rounding may leave the last one a pixel short
	 * of the viewport.
	 */
	private int lastChunkStart(int chunkSize, float chunks)
	{
		// Fractional or empty chunk counts give 0, which leaves the content size alone to decide
		// the limit.
		return chunks == Math.floor(chunks) && chunks >= 1 ? Math.round((chunks - 1) * chunkSize * _scale) : 0;
	}

	private void scrollToClamped(int x, int y)
	{
		super.scrollTo(Math.max(0, Math.min(getMaxScrollX(), x)), Math.max(0, Math.min(getMaxScrollY(), y)));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		// Iterating over a copy lets a listener add listeners while being notified.
		for (ScrollListener listener : new ArrayList<ScrollListener>(_scrollListeners))
			listener.onScrollChanged(this, l, t, oldl, oldt);
	}

	@Override
	public void computeScroll()
	{
		// Runs on each draw. It uses the unclamped scrollTo so a fling or spring-back can show the
		// overscroll, and it keeps requesting frames until the scroller finishes.
		if (_scroller.computeScrollOffset())
		{
			super.scrollTo(_scroller.getCurrX(), _scroller.getCurrY());
			if (_scroller.isFinished())
				onScrollSettled();
			else
				postInvalidateOnAnimation();
		}
	}

	/**
	 * Content away from its anchor scale renders what has come into view.
	 */
	private void onScrollSettled()
	{
		// Content at its anchor scale is not told about the viewport.
		if (_scale != _anchorScale)
			notifyScalableContentOfViewport();
	}

	@Override
	protected int computeHorizontalScrollRange()
	{
		// View's default canScrollHorizontally compares this range with the view's extent and
		// offset.
		return getScaledContentWidth();
	}

	@Override
	protected int computeVerticalScrollRange()
	{
		return getScaledContentHeight();
	}

	@Override
	public boolean canScrollHorizontally(int direction)
	{
		// While scrolling is disabled this view reports it cannot scroll, so an outer scroll
		// view's decideDrag does not leave the drag to it.
		return _scrollingEnabled && super.canScrollHorizontally(direction);
	}

	@Override
	public boolean canScrollVertically(int direction)
	{
		return _scrollingEnabled && super.canScrollVertically(direction);
	}

	/**
	 * Releases a drag: the content snaps to a chunk (the next one for a fling, else the nearest)
	 * unless it is zoomed in or does not snap, in which case it flings and springs back inside its
	 * edges.
	 */
	private void release(float velocityX, float velocityY)
	{
		boolean fling = Math.abs(velocityX) > _minimumFlingVelocity || Math.abs(velocityY) > _minimumFlingVelocity;
		// Content zoomed in above its anchor scrolls freely without snapping.
		if (_snappingType != SnappingType.NONE && !isScaledAboveAnchor())
		{
			int x = getScrollX();
			int y = getScrollY();
			// Only one axis snaps; the other stays where the drag left it.
			if (_snappingType == SnappingType.HORIZONTAL_ONLY)
				x = snapTarget(getScrollX(), _downScrollX, velocityX, _chunkWidth * _scale, _horizontalChunks, getMaxScrollX());
			else
				y = snapTarget(getScrollY(), _downScrollY, velocityY, _chunkHeight * _scale, _verticalChunks, getMaxScrollY());
			// Clamping also pulls back the non-snapping axis if the drag left it past an edge.
			x = Math.max(0, Math.min(getMaxScrollX(), x));
			y = Math.max(0, Math.min(getMaxScrollY(), y));
			_scroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY(), SNAP_DURATION);
		}
		else if (fling)
		{
			// The velocities are negated because a finger moving right lowers scrollX. The
			// overscroll distances let the fling run past the edges before it comes back.
			_scroller.fling(getScrollX(), getScrollY(), -Math.round(velocityX), -Math.round(velocityY),
				0, getMaxScrollX(), 0, getMaxScrollY(), overscrollDistance(true), overscrollDistance(false));
		}
		else if (!_scroller.springBack(getScrollX(), getScrollY(), 0, getMaxScrollX(), 0, getMaxScrollY()))
		{
			onScrollSettled();
			return;
		}
		// Starts the frames that computeScroll steps through.
		postInvalidateOnAnimation();
	}

	/**
	 * A fling moves one chunk on from the chunk the drag began in; a slower or shorter release goes
	 * to the nearest chunk.
	 */
	private int snapTarget(int position, int startPosition, float velocity, float chunkSize, float chunks, int maxPosition)
	{
		if (chunkSize <= 0)
			return position;

		int chunk;
		// The release must be both fast enough and far enough; otherwise it goes to the nearest
		// chunk.
		if (Math.abs(velocity) > _snapFlingVelocity && Math.abs(position - startPosition) > _snapFlingDistance)
		{
			// For example, with 1000 px chunks and a drag started at 2000, startChunk is 2, and a
			// velocity of −900 (finger moving left) targets chunk 3, at 3000.
			int startChunk = Math.round(startPosition / chunkSize);
			chunk = velocity < 0 ? startChunk + 1 : startChunk - 1;
		}
		else
		{
			// For example, position 1400 rounds to chunk 1 and 1600 rounds to chunk 2.
			chunk = Math.round(position / chunkSize);
		}
		int last = Math.max(0, (int) Math.ceil(chunks) - 1);
		chunk = Math.max(0, Math.min(last, chunk));
		// Capped at the maximum scroll, since the last chunk may not fill the view.
		return Math.min(maxPosition, Math.round(chunk * chunkSize));
	}

	private int overscrollDistance(boolean horizontal)
	{
		OverscrollType type = horizontal ? _horizontalOverscrollType : _verticalOverscrollType;
		if (type == OverscrollType.NONE)
			return 0;
		// For example, an 800 px wide view allows 100 px of horizontal overscroll.
		return (horizontal ? getWidth() : getHeight()) / 8;
	}

	/**
	 * Drags by the given distance; past an edge the content follows at half speed as far as the
	 * overscroll type allows.
	 */
	private void dragBy(float dx, float dy)
	{
		// A drag may pull twice as far past an edge as a fling may run.
		int x = dragPosition(getScrollX(), dx, getMaxScrollX(), overscrollDistance(true) * 2);
		int y = dragPosition(getScrollY(), dy, getMaxScrollY(), overscrollDistance(false) * 2);
		// Not clamped, so the content can stay past an edge until release.
		super.scrollTo(x, y);
	}

	private static int dragPosition(int position, float delta, int max, int overscroll)
	{
		float next = position + delta;
		if (next < 0 || next > max)
		{
			if (max == 0)
				return 0;
			// Past an edge, the step moves at half speed. For example, from 0 a delta of −40 gives
			// −20, limited to −overscroll. When max is 0 the content cannot move at all.
			next = position + delta / 2;
		}
		return Math.round(Math.max(-overscroll, Math.min(max + overscroll, next)));
	}

	// ********************************************************************************
	// Touch

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// The detectors see every event, including those handled by children, so pinches and taps
		// work over any child.
		if (_scalingEnabled)
			_scaleDetector.onTouchEvent(event);
		_gestureDetector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		trackVelocity(event);
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				// Records the down position whether or not this view ends up taking the gesture.
				startGesture(event);
				// A touch on moving content stops it and takes the gesture.
				if (!_scroller.isFinished() && _scrollingEnabled)
				{
					_scroller.abortAnimation();
					startDrag();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (_isScaling)
					return true;
				if (!_isDragging && !_isDragDeclined)
					decideDrag(event, true);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				endGesture();
				break;
		}
		// Returning true takes the rest of the gesture away from the children.
		return _isDragging || _isScaling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		trackVelocity(event);
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				// Not again after onInterceptTouchEvent took a touch on moving content.
				if (!_isDragging)
					startGesture(event);
				// Kept for the rest of the gesture, so taps reach the gesture listener.
				return true;
			case MotionEvent.ACTION_POINTER_DOWN:
			{
				int index = event.getActionIndex();
				_activePointerId = event.getPointerId(index);
				_lastX = event.getX(index);
				_lastY = event.getY(index);
				break;
			}
			case MotionEvent.ACTION_POINTER_UP:
			{
				int index = event.getActionIndex();
				if (event.getPointerId(index) == _activePointerId)
				{
					// The remaining pointer is whichever of the first two pointers did not lift.
					int other = index == 0 ? 1 : 0;
					_activePointerId = event.getPointerId(other);
					_lastX = event.getX(other);
					_lastY = event.getY(other);
				}
				break;
			}
			case MotionEvent.ACTION_MOVE:
				if (_isScaling)
					break;
				int pointer = event.findPointerIndex(_activePointerId);
				if (pointer < 0)
					break;
				if (!_isDragging && !_isDragDeclined)
					decideDrag(event, false);
				if (_isDragging)
				{
					float x = event.getX(pointer);
					float y = event.getY(pointer);
					// Last minus current: a finger moving right gives a negative delta, and the
					// content follows the finger.
					dragBy(_lastX - x, _lastY - y);
					_lastX = x;
					_lastY = y;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (_isDragging)
				{
					// Pixels per second, capped at the system's maximum fling velocity.
					_velocityTracker.computeCurrentVelocity(1000, _maximumFlingVelocity);
					release(_velocityTracker.getXVelocity(_activePointerId), _velocityTracker.getYVelocity(_activePointerId));
				}
				endGesture();
				break;
			case MotionEvent.ACTION_CANCEL:
				if (_isDragging)
					release(0, 0);
				endGesture();
				break;
		}
		return true;
	}

	private void startGesture(MotionEvent event)
	{
		_activePointerId = event.getPointerId(0);
		_downX = _lastX = event.getX();
		_downY = _lastY = event.getY();
		_downScrollX = getScrollX();
		_downScrollY = getScrollY();
		_isDragging = false;
		_isDragDeclined = false;
	}

	private void endGesture()
	{
		_isDragging = false;
		_isDragDeclined = false;
		_activePointerId = -1;
		if (_velocityTracker != null)
		{
			_velocityTracker.recycle();
			_velocityTracker = null;
		}
	}

	private void trackVelocity(MotionEvent event)
	{
		if (_velocityTracker == null)
			_velocityTracker = VelocityTracker.obtain();
		_velocityTracker.addMovement(event);
	}

	/**
	 * Once a move passes the touch slop, takes the drag if the content can move that way (or be
	 * pulled past its edge) and no child under the touch can; otherwise leaves the whole gesture.
	 */
	private void decideDrag(MotionEvent event, boolean checkChildren)
	{
		int pointer = event.findPointerIndex(_activePointerId);
		if (pointer < 0 || !_scrollingEnabled)
			return;

		float dx = event.getX(pointer) - _downX;
		float dy = event.getY(pointer) - _downY;
		if (Math.abs(dx) <= _touchSlop && Math.abs(dy) <= _touchSlop)
			return;

		// The larger movement picks the axis. A direction of 1 means toward a larger scroll, which
		// is what a finger moving left or up asks for.
		boolean horizontal = Math.abs(dx) > Math.abs(dy);
		int direction = horizontal ? (dx > 0 ? -1 : 1) : (dy > 0 ? -1 : 1);
		// Adding the scroll converts the down point into content view coordinates, because the
		// content view sits at 0,0.
		if (checkChildren && childCanScroll(_contentView, horizontal, direction, (int) _downX + getScrollX(), (int) _downY + getScrollY()))
		{
			_isDragDeclined = true;
			return;
		}

		boolean canMove = horizontal ? canScrollHorizontally(direction) : canScrollVertically(direction);
		// A drag with no room left in its direction is still taken when the content can scroll on
		// that axis and overscroll is elastic, so the edge can be pulled.
		boolean canPull = horizontal ? getMaxScrollX() > 0 && _horizontalOverscrollType == OverscrollType.ELASTIC
			: getMaxScrollY() > 0 && _verticalOverscrollType == OverscrollType.ELASTIC;
		if (canMove || canPull)
		{
			_lastX = event.getX(pointer);
			_lastY = event.getY(pointer);
			startDrag();
		}
		else
		{
			// Stays set until the next gesture starts.
			_isDragDeclined = true;
		}
	}

	private void startDrag()
	{
		_isDragging = true;
		ViewParent parent = getParent();
		if (parent != null)
			parent.requestDisallowInterceptTouchEvent(true);
	}

	/**
	 * Whether a view under the point (in the view's coordinates) can scroll that way.
	 */
	private static boolean childCanScroll(ViewGroup group, boolean horizontal, int direction, int x, int y)
	{
		// Checks from the last child back, matching drawing order, so the topmost child is tested
		// first.
		for (int i = group.getChildCount() - 1; i >= 0; i--)
		{
			View child = group.getChildAt(i);
			if (child.getVisibility() != View.VISIBLE || x < child.getLeft() || x >= child.getRight() || y < child.getTop() || y >= child.getBottom())
				continue;

			if (horizontal ? child.canScrollHorizontally(direction) : child.canScrollVertically(direction))
				return true;
			if (child instanceof ViewGroup && childCanScroll((ViewGroup) child, horizontal, direction,
				x - child.getLeft() + child.getScrollX(), y - child.getTop() + child.getScrollY()))
				return true;
		}
		return false;
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onSingleTapConfirmed(MotionEvent event)
		{
			return _gestureListener.onSingleTapConfirmed(event);
		}

		/**
		 * Unless the listener takes it, a double tap zooms in to the largest scale about the tap,
		 * or back to the default scale.
		 */
		@Override
		public boolean onDoubleTap(MotionEvent event)
		{
			if (_gestureListener.onDoubleTap(event))
				return true;
			if (!_doubletapEnabled || !_scalingEnabled)
				return false;

			// Below the midpoint of the default and maximum scales the tap zooms in, otherwise
			// out. For example, with default 1 and max 3, a scale of 1.5 goes to 3 and 2.5 goes to
			// 1.
			if (_scale < (_defaultScale + _maxScale) / 2)
				setScale(_maxScale, event.getX(), event.getY(), true);
			else
				setScale(_defaultScale, event.getX(), event.getY(), true);
			return true;
		}
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector)
		{
			if (!_scalingEnabled)
				return false;

			_isScaling = true;
			_isDragging = false;
			// Stops any fling, so the scroll follows only the pinch.
			_scroller.forceFinished(true);
			ViewParent parent = getParent();
			if (parent != null)
				parent.requestDisallowInterceptTouchEvent(true);
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			// The factor is relative to the previous event, and the result is clamped to the
			// limits.
			float scale = Math.max(_minScale, Math.min(_maxScale, _scale * detector.getScaleFactor()));
			applyScale(scale, detector.getFocusX(), detector.getFocusY(), false);
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector)
		{
			_isScaling = false;
			// Reapplying the same scale gives a ratio of 1, so only the scroll is clamped and the
			// content is told its scale is final.
			applyScale(_scale, detector.getFocusX(), detector.getFocusY(), true);
			if (!isScaledAboveAnchor())
				release(0, 0);
		}
	}

	// ********************************************************************************
	// Children

	/**
	 * Children go into the content view; those that scale are told the current scale.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params)
	{
		_contentView.addView(child, index, params);
		if (child instanceof IScalableContent)
		{
			// The new child is given the current scale and viewport straight away.
			updateViewport();
			((IScalableContent) child).setScalingFactor(_anchorScale, _scale, _viewport, true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
			getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		// The content view is measured exactly at the scaled content size, which may exceed this
		// view's size, and this view scrolls over it.
		_contentView.measure(MeasureSpec.makeMeasureSpec(getScaledContentWidth(), MeasureSpec.EXACTLY),
			MeasureSpec.makeMeasureSpec(getScaledContentHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		_contentView.layout(0, 0, _contentView.getMeasuredWidth(), _contentView.getMeasuredHeight());
		// Not clamped while a drag, pinch or scroll animation is in progress, so their overscroll
		// survives a layout.
		if (!_isDragging && !_isScaling && _scroller.isFinished())
			scrollToClamped(getScrollX(), getScrollY());
	}

	/**
	 * Lays its children out by their margins and sizes times the scale.
	 */
	private class ContentView extends RelativeLayout
	{
		ContentView(Context context)
		{
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			// Takes exactly the size ScrollView2D measured it at.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
			for (int i = 0; i < getChildCount(); i++)
			{
				View child = getChildAt(i);
				child.measure(MeasureSpec.makeMeasureSpec(childWidth(child), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(childHeight(child), MeasureSpec.EXACTLY));
			}
		}

		/**
		 * Children take their scaled places whatever size they measured themselves at.
		 */
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b)
		{
			for (int i = 0; i < getChildCount(); i++)
			{
				View child = getChildAt(i);
				if (child.getVisibility() == View.GONE)
					continue;
				MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
				// A child with a negative width, such as match_parent, starts at 0 and fills the
				// content view, ignoring its margin.
				int left = params.width >= 0 ? scaled(params.leftMargin) : 0;
				int top = params.height >= 0 ? scaled(params.topMargin) : 0;
				child.layout(left, top, left + childWidth(child), top + childHeight(child));
			}
		}

		/**
		 * Sizes are taken from edge to edge, so neighbouring children meet without a gap.
		 */
		private int childWidth(View child)
		{
			MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
			// For example, at scale 1.5, margin 1 and width 1 give round(3) − round(1.5) = 3 − 2 =
			// 1, and a neighbour at margin 2 starts at 3, with no gap.
			return params.width >= 0 ? scaled(params.leftMargin + params.width) - scaled(params.leftMargin) : getMeasuredWidth();
		}

		private int childHeight(View child)
		{
			MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
			return params.height >= 0 ? scaled(params.topMargin + params.height) - scaled(params.topMargin) : getMeasuredHeight();
		}

		private int scaled(int value)
		{
			return Math.round(value * _scale);
		}
	}
}
