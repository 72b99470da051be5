package air.com.joongang.jsunday.A2013.foliomodel;

import java.util.List;

/**
 * An {@link Overlay} that represents a sequence of images that can be animated on a theFolio page.
 */
public class ImageSequenceOverlay extends Overlay
{
	/**
	 * A value that indicates whether to display the image sequence in circular view.
	 */
	public boolean circularViewEnabled = true;

	/**
	 * A value that indicates whether this image sequence can be swiped.
	 */
	public boolean swipeEnabled = true;

	/**
	 * A value that indicates whether this image sequence can be clicked.
	 */
	public boolean tapEnabled = true;
	
	/**
	 * Frames per second to display in auto play mode.
	 */
	public float framesPerSecond = 16.0f;
	
	/**
	 * A value that indicates whether this image sequence should begin playing automatically when the page is displayed.
	 */
	public boolean autoStart = false;
	
	/**
	 * The length of time (in milliseconds) to delay before starting the auto play of this image sequence.
	 */
	public int autoStartDelay = 0;
	
	/**
	 * Specifies the number of loops the auto play plays the image sequence. Defaults to 0 for infinite loops.
	 */
	public int loopCount = 0;

	/**
	 * If set to true will stop auto playing the image sequence on the last image.
	 */
	public boolean autoPlayStopAtLast = false;

	/**
	 * If set to true, the image order of this image sequence should be traversed backwards.
	 */
	public boolean reverseImageOrder = false;

	/**
	 * A set of portrait assets in the sequence.
	 */
	public List<Asset> portraitAssets;

	/**
	 * A set of landscape assets in the sequence.
	 */
	public List<Asset> landscapeAssets;

	/**
	 * Constructs an {@link ImageSequenceOverlay} instance with the given ID.
	 *
	 * @param id The unique ID of this image sequence overlay.
	 */
	public ImageSequenceOverlay(String id)
	{
		// By default the sequence loops, can be swiped and tapped, and does not autoplay; both
		// asset lists are null.
		super(id);
	}

}
