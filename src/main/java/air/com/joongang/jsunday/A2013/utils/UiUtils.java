/*
 * Static helpers for views: one moves a viewport rect into a child's coordinates, the other posts
 * an invalidate across API levels. The private constructor keeps the class from being
 * instantiated.
 */
package air.com.joongang.jsunday.A2013.utils;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

/**
 * Contains view-related utility methods.
 */
public class UiUtils {

	private UiUtils() { }

	/**
	 * Expresses the parent's viewport in the child's own coordinates: the viewport is moved by the
	 * child's position within the parent. A null parent viewport gives an empty rect.
	 *
	 * @param childRect the child's position in the parent, e.g. (left, top, right, bottom).
	 * @param parentViewportRect the viewport in the parent's coordinates.
	 * @param result receives the viewport in the child's coordinates.
	 */
	public static void setChildViewportRectRelativeToParentViewportRect(Rect childRect, Rect parentViewportRect, Rect result) {
		if (parentViewportRect == null) {
			result.setEmpty();
		} else {
			result.set(parentViewportRect);
			// Moves by minus the child's top-left corner: a child at (100, 50) and a viewport (0,
			// 0, 400, 300) give (-100, -50, 300, 250).
			result.offset(-childRect.left, -childRect.top);
		}
	}

	/**
	 * Invalidates on the next animation frame where the API has it (16 and up), otherwise on the
	 * next loop of the UI thread.
	 */
	@SuppressLint("NewApi")
	public static void postInvalidateWithCompatibility(View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// The animation-synced variant exists only from API 16, and the annotation silences
			// the lint check that the version test covers.
			view.postInvalidateOnAnimation();
		} else {
			view.postInvalidate();
		}
	}
}
