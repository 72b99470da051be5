package air.com.joongang.jsunday.A2013.foliomodel;

import android.net.Uri;

public class VideoOverlay extends Overlay
{
    // To play the video in line with the reader (the default) or on an appropriate
    //  full-screen container.
    public boolean playInContext = true;
    
    // Whether the video controls are shown by default.
	public boolean showControlsByDefault = false;
	
	// Automatic playback start and its delay.
	public boolean autoStart = false;
	/**
	 * Delay paired with autoStart, in the units the player uses; 0 means start immediately.
	 */
	public int autoStartDelay = 0;

	/**
	 * Both default to true, so a freshly built overlay hides after playback and allows pausing
	 * unless set otherwise.
	 */
	public boolean hideWhenFinishedPlaying = true;
    public boolean allowPause = true;

    public Uri uri;


	public VideoOverlay(final String path)
	{
		super(path);
	}
}
