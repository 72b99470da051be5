package air.com.joongang.jsunday.A2013.foliomodel;

import android.graphics.PointF;
import android.graphics.Rect;

/**
 * An {@link Overlay} that places panoramic or zoomed image content on a theFolio page.
 */
@SuppressWarnings("unused")
public class ImagePanOverlay extends Overlay
{
	/**
	 * Specifies the portion of the source image to be initially shown.
	 * Note this is a rectangle where all points are normalized between 0 and 1.
	 */
	public Rect landscapeInitialViewport;
	
	/**
	 * Specifies the portion of the source image to be initially shown.
	 * Note this is a rectangle where all points are normalized between 0 and 1.
	 */
	public Rect portraitInitialViewport;
	
	/**
	 * The 'center point' for zoom operations. Can be considered to be "selecting a point of interest" that will remain stable while using the touch pad buttons (or in response to a double tap event.)
	 * Note this is a point where all points are normalized between 0 and 1.
	 */
	public PointF anchorPoint = new PointF(0.5f, 0.5f);

	/**
	 * The embedded asset to use for this overlay in a portrait layout.
	 */
	public Asset portraitAsset;
	
	/**
	 * The embedded asset to use for this overlay in a landscape layout.
	 */
	public Asset landscapeAsset;
	
	/**
	 * Constructs an {@link ImagePanOverlay} instance with the given ID.
	 *
	 * @param id The unique ID of this image pan overlay.
	 */
	public ImagePanOverlay(String id)
	{
		// Both viewports start as null; only the anchor point has a default.
		super(id);
	}
}
