package air.com.joongang.jsunday.A2013.folioview.gesture;

import android.view.GestureDetector;

/**
 * A view that hands out a listener for the taps and double taps it handles.
 */
public interface HasOnDoubleTapListener
{
	/**
	 * Returns the listener that taps on this view are passed to.
	 */
	public GestureDetector.OnDoubleTapListener getOnDoubleTapListener();
}
