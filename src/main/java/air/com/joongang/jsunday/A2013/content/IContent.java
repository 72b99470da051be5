package air.com.joongang.jsunday.A2013.content;

import air.com.joongang.jsunday.A2013.content.delegates.IContentLifecycle;

import android.view.View;

/**
 * Contract for a piece of page content. It exposes a View, a lifecycle delegate and a memory
 * estimate so containers such as CrossfadeView can compose contents.
 */
public interface IContent
{
	/**
	 * Returns this object's lifecycle delegate, which handles all of the events and various states that this object fulfills.
	 */
	IContentLifecycle	getLifecycleDelegate();
	
	/**
	 * Returns the Android View object that represents this class. If you implementing a class that is not a view, you need to
	 * use some Android View to represent yourself.
	 */
	View				getView();

	/**
	 * Set the layer type of this content. The layer type determines the type of graphics hardware
	 * rendering that will be used for this content.
	 * <p>
	 * See {@link android.view.View#setLayerType(int, android.graphics.Paint)}
	 * @param layerType the layer type to use
	 */
	boolean setLayerType(int layerType);

	/**
	 * Returns the estimated amount of memory this piece of content may occupy
	 * in the given lifecycle state.
	 */
	int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState);
}
