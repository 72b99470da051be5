package air.com.joongang.jsunday.A2013.folioview.gesture;

import android.content.Context;
import android.view.ScaleGestureDetector;

/**
 * The pinch detector of the reader's central gesture handling; pinches go to the views the
 * {@link FolioViewGestureListener} finds under the touch.
 */
public class FolioViewScaleGestureDetector extends ScaleGestureDetector
{
	public FolioViewScaleGestureDetector(Context context, FolioViewGestureListener listener)
	{
		// The listener is handed to the platform detector as its scale listener, so it must be an
		// OnScaleGestureListener.
		super(context, listener);
	}
}
