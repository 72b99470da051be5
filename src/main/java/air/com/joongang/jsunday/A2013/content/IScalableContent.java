package air.com.joongang.jsunday.A2013.content;

import android.graphics.Rect;

/**
 * Content that can be zoomed. Containers pass scale changes down to their children through this
 * interface.
 */
public interface IScalableContent
{
	/**
	 * Set the amount to scale the content. One being the original size, less than
	 * one is smaller and greater than one is larger.
	 * @param widthScale 	the scalar value to be multiplied to the original content width
	 * @param heightScale 	the scalar value to be multiplied to the original content height
	 * @param contentBounds	the content's bounds on screen
	 */
    public void setScalingFactor(final float widthScale, final float heightScale, final Rect contentBounds, final boolean animated);

	/**
	 * Sets the viewport Rect for when the view is zoomed to fit.
	 * @param pTargetRect Viewport.
	 */
	void setViewportWhenScaled(final Rect pTargetRect, boolean animated);
}
