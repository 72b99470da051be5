package air.com.joongang.jsunday.A2013.folioview.gesture;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;

public interface OnGestureListener
{
	/**
	 * No-op base listener: every event returns false and canScroll returns null, so subclasses
	 * override only the callbacks they need.
	 */
	public static class SimpleOnGestureListener implements GestureDetector.OnDoubleTapListener, OnGestureListener
	{
		@Override
		public boolean onUp(MotionEvent e)
		{
			return false;
		}

		@Override
		public ScrollDescriptor canScroll(Vector2D delta)
		{
			return null;
		}

		/**
		 * Default passes the requested delta through unchanged, so no scroll is clamped unless a
		 * subclass restricts it.
		 */
		@Override
		public Vector2D allowScroll(Vector2D delta)
		{
			return delta;
		}

		/**
		 * Returns null by default; callers must handle a null remainder from doScroll.
		 */
		@Override
		public Vector2D doScroll(Vector2D delta, Vector2D origin, ScrollDescriptor scrollDescriptor)
		{
			return null;
		}

		@Override
		public void onCancel()
		{
		}

		@Override
		public boolean onDown(MotionEvent e)
		{
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e)
		{
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e)
		{
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e)
		{
			return false;
		}
	}

	/**
	 * A Point with a copy constructor; the copy takes the other vector's x and y, so later changes
	 * to one do not show in the other.
	 */
	public static class Vector2D extends Point
	{
		public Vector2D(int x, int y)
		{
			super(x, y);
		}

		public Vector2D(Vector2D other)
		{
			super(other.x, other.y);
		}
	}

	/**
	 * Tracks a scroll request against what was taken: delta is the request, consumed the part
	 * applied, for example delta (10,0) with consumed (6,0) leaves 4 unused.
	 */
	public static class ScrollDescriptor
	{
        /**
         * The allowed movement (i.e. amount actually used).
         */
        public Vector2D consumed = new Vector2D(0,0);

		/**
		 * The requested movement
		 */
		public Vector2D delta = new Vector2D(0,0);

	}
	public boolean onDown(MotionEvent event);
	/*
	 * The user has performed a down MotionEvent and not performed a move or up yet. This event is
	 * intended to provide feedback to the user that their action has been acknowledged. The delay to display this
	 * feedback is unspecified but expected to be fast (<16ms)
	 */
	public void onShowPress(MotionEvent event);
	/**
	 * Notified when a tap occurs with the up MotionEvent that triggered it.
	 */
	public boolean onSingleTapUp(MotionEvent event);
	/*
	 * Asked whether a scroll by the given delta is possible; returns a descriptor of the scroll or null.
	 */
	public ScrollDescriptor canScroll(Vector2D delta);
    /**
     * Returns the part of the delta this listener will accept, which may be smaller than the
     * request.
     */
    public Vector2D allowScroll(Vector2D delta);
    /**
     * Applies the scroll from origin and returns a vector whose meaning is left to the
     * implementation; the base class returns null.
     */
    public Vector2D doScroll(Vector2D delta, Vector2D origin, ScrollDescriptor scrollDescriptor);
	/*
	 * Notified when an up MotionEvent has occured.
	 */
	public boolean onUp(MotionEvent up);
	/*
	 * Notified when the on down event has been canceled and the following scroll event will not be triggered.
	 */
	public void onCancel();
	/*
	 * Notified of a long press. The user must have initially pressed down to receive a long gesture.
	 */
	public void onLongPress(MotionEvent event);
	/*
	 * Notified when a fling occured.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);


}
