package air.com.joongang.jsunday.A2013.folioview.gesture;

/**
 * A view that hands out a gesture listener for the gestures it handles.
 */
public interface HasOnGestureListener
{
	/**
	 * With no import, OnGestureListener is this package's own type, not GestureDetector's.
	 */
	public OnGestureListener getOnGestureListener();
}
