package air.com.joongang.jsunday.A2013;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Looks views up in a view tree, e.g. an activity's decor view.
 */
public class ViewTrees {

	/**
	 * The first view of the type, depth first; null if there is none.
	 */
	public static <T extends View> T find(View view, Class<T> type) {
		// The root is checked before its children, so a matching root is returned even if a child
		// would match too.
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * The first text view showing the text; null if there is none.
	 */
	public static TextView findText(View view, String text) {
		// contentEquals compares characters, so styled or other CharSequence text matches the same
		// plain String. A null text throws.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
			return (TextView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
