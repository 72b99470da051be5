package air.com.joongang.jsunday.A2013.content.overlays;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The video controls of the fullscreen player, laid out along the bottom of
 * fullscreen_overlay_custom_video; FullscreenVideoActivity shows and hides them and handles their
 * signals.
 */
public class FullscreenCustomVideoControls extends CustomVideoControls
{
	/**
	 * Views inflated from layout XML need this two-argument constructor.
	 */
	public FullscreenCustomVideoControls(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
