package air.com.joongang.jsunday.A2013.folioview.gesture;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.folioview.FolioActivity;
import air.com.joongang.jsunday.A2013.folioview.view.FolioView;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The reader's central gesture handling. At the start of a gesture it finds the views under the
 * touch in the current activity, from the deepest up: the first that hands out a gesture listener
 * ({@link HasOnGestureListener}) and takes the down event gets the rest of the gesture, the first
 * with a tap listener ({@link HasOnDoubleTapListener}) its taps, and the first that is a pinch
 * listener its pinches. A tap on the folio that no view takes shows or hides the reader's action
 * bar. Views that are not visible take part only if they act visible ({@link VisibilityOverrider}).
 */
@Singleton
public class FolioViewGestureListener extends GestureDetector.SimpleOnGestureListener implements ScaleGestureDetector.OnScaleGestureListener
{
	private final int[] _location = new int[2];
	private OnGestureListener _gestureTarget = null;
	private GestureDetector.OnDoubleTapListener _tapTarget = null;
	private ScaleGestureDetector.OnScaleGestureListener _scaleTarget = null;
	private boolean _isOnFolio = false;

	@Inject
	public FolioViewGestureListener()
	{
	}

	@Override
	public boolean onDown(MotionEvent event)
	{
		// The targets are reset on every down event so that no target from the previous gesture
		// receives this one.
		_gestureTarget = null;
		_tapTarget = null;
		_scaleTarget = null;
		_isOnFolio = false;

		Activity activity = MainApplication.getCurrentActivity();
		// With no activity, all targets stay null, and every later callback does nothing.
		if (activity == null)
			return false;

		List<View> views = new ArrayList<View>();
		// Raw coordinates are screen coordinates, matching getLocationOnScreen in findViewsAt.
		findViewsAt(activity.getWindow().getDecorView(), Math.round(event.getRawX()), Math.round(event.getRawY()), views);
		// The list runs from the root to the deepest view, so walking it backwards gives the
		// deepest view first.
		for (int i = views.size() - 1; i >= 0; i--)
		{
			View view = views.get(i);
			if (_gestureTarget == null && view instanceof HasOnGestureListener)
			{
				OnGestureListener listener = ((HasOnGestureListener) view).getOnGestureListener();
				// A view takes the gesture only if its listener accepts the down event; otherwise
				// its ancestors are asked.
				if (listener != null && listener.onDown(event))
					_gestureTarget = listener;
			}
			if (_tapTarget == null && view instanceof HasOnDoubleTapListener)
				_tapTarget = ((HasOnDoubleTapListener) view).getOnDoubleTapListener();
			if (_scaleTarget == null && view instanceof ScaleGestureDetector.OnScaleGestureListener)
				_scaleTarget = (ScaleGestureDetector.OnScaleGestureListener) view;
			if (view instanceof FolioView)
				_isOnFolio = true;
		}
		// This returns true whenever an activity is found, whether or not any view took the
		// gesture.
		return true;
	}

	/**
	 * Adds the view under the point (in screen coordinates) and, within it, the topmost child
	 * under the point, and so on down.
	 */
	private void findViewsAt(View view, int x, int y, List<View> views)
	{
		views.add(view);
		if (!(view instanceof ViewGroup))
			return;

		ViewGroup group = (ViewGroup) view;
		// Later children are drawn on top, so they are tested first. Only the topmost hit child is
		// followed, and the siblings under it are skipped.
		for (int i = group.getChildCount() - 1; i >= 0; i--)
		{
			View child = group.getChildAt(i);
			if (!takesPart(child))
				continue;

			child.getLocationOnScreen(_location);
			// The right and bottom edges are exclusive.
			if (x >= _location[0] && x < _location[0] + child.getWidth() && y >= _location[1] && y < _location[1] + child.getHeight())
			{
				findViewsAt(child, x, y, views);
				return;
			}
		}
	}

	private static boolean takesPart(View view)
	{
		// An overrider decides for itself, whatever its actual visibility is.
		if (view instanceof VisibilityOverrider)
			return ((VisibilityOverrider) view).actingVisible();
		return view.getVisibility() == View.VISIBLE;
	}

	@Override
	public void onShowPress(MotionEvent event)
	{
		if (_gestureTarget != null)
			_gestureTarget.onShowPress(event);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event)
	{
		return _gestureTarget != null && _gestureTarget.onSingleTapUp(event);
	}

	@Override
	public void onLongPress(MotionEvent event)
	{
		if (_gestureTarget != null)
			_gestureTarget.onLongPress(event);
	}

	/**
	 * Offers the scroll to the gesture's view, which applies the part it allows.
	 */
	@Override
	public boolean onScroll(MotionEvent start, MotionEvent event, float distanceX, float distanceY)
	{
		if (_gestureTarget == null)
			return false;

		// Distances are rounded to whole pixels: a step of 0.4 becomes 0.
		OnGestureListener.Vector2D delta = new OnGestureListener.Vector2D(Math.round(distanceX), Math.round(distanceY));
		OnGestureListener.ScrollDescriptor descriptor = _gestureTarget.canScroll(delta);
		if (descriptor == null)
			return false;

		// allowScroll is given the descriptor's delta, not the raw one.
		OnGestureListener.Vector2D allowed = _gestureTarget.allowScroll(descriptor.delta);
		OnGestureListener.Vector2D origin = new OnGestureListener.Vector2D(Math.round(event.getRawX()), Math.round(event.getRawY()));
		_gestureTarget.doScroll(allowed, origin, descriptor);
		return true;
	}

	@Override
	public boolean onFling(MotionEvent start, MotionEvent event, float velocityX, float velocityY)
	{
		return _gestureTarget != null && _gestureTarget.onFling(start, event, velocityX, velocityY);
	}

	/**
	 * The end of the gesture; FolioViewGestureDetector calls it on the up event.
	 */
	public boolean onUp(MotionEvent event)
	{
		OnGestureListener target = _gestureTarget;
		// Only the gesture target is cleared. The tap target must survive the up event, because
		// onSingleTapConfirmed arrives after it.
		_gestureTarget = null;
		return target != null && target.onUp(event);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event)
	{
		if (_tapTarget != null && _tapTarget.onSingleTapConfirmed(event))
			return true;

		Activity activity = MainApplication.getCurrentActivity();
		// The action bar toggles only when a FolioView was under the touch and the current
		// activity is a FolioActivity.
		if (_isOnFolio && activity instanceof FolioActivity)
		{
			DpsLog.d(DpsLogCategory.GESTURE, "Tap on the folio toggles the action bar");
			((FolioActivity) activity).toggleHud();
			return true;
		}
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent event)
	{
		return _tapTarget != null && _tapTarget.onDoubleTap(event);
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent event)
	{
		return _tapTarget != null && _tapTarget.onDoubleTapEvent(event);
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector)
	{
		return _scaleTarget != null && _scaleTarget.onScaleBegin(detector);
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector)
	{
		return _scaleTarget != null && _scaleTarget.onScale(detector);
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector)
	{
		if (_scaleTarget != null)
			_scaleTarget.onScaleEnd(detector);
	}
}
