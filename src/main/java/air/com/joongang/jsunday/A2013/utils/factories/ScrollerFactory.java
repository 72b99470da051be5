/*
 * Builds a new OverScroller for the given context on each call, so callers get scrollers through
 * an injectable object.
 */
package air.com.joongang.jsunday.A2013.utils.factories;

import android.content.Context;
import android.widget.OverScroller;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ScrollerFactory {

	@Inject
	public ScrollerFactory() {}
	
	public OverScroller createOverScroller(Context context) {
		return new OverScroller(context);
	}
	
}
