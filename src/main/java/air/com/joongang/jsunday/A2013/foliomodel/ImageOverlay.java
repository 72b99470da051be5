package air.com.joongang.jsunday.A2013.foliomodel;

import android.graphics.Color;

/**
 * An {@link Overlay} that places image content on a theFolio page.
 */
@SuppressWarnings("unused")
public class ImageOverlay extends Overlay
{
	/**
	 * The background color for this assets. The construction of this is platform specific.
	 * The default is transparent.
	 */
	public int backgroundColor = Color.TRANSPARENT;

	/**
	 * The scale behavior to use for this ImageOverlay.
	 */
	public ScalingBehavior scalingBehavior = ScalingBehavior.NONE;

	/**
	 * Specifies the vertical justification of the asset within the Overlay.
	 * The default is middle justified.
	 */
	public VerticalJustification verticalJustification = VerticalJustification.CENTER;

	/**
	 * Specifies the horizontal justification of the asset within the Overlay.
	 * The default is center justified.
	 */
	public HorizontalJustification horizontalJustification = HorizontalJustification.CENTER;

	/**
	 * The embedded asset to use for this overlay in a portrait layout.
	 */
	public Asset portraitAsset;

	/**
	 * The embedded asset to use for this overlay in a landscape layout.
	 */
	public Asset landscapeAsset;

	/**
	 * The embedded asset representation of the first page of this overlay when it refers to a PDF file in a portrait layout.
	 */
	public Asset portraitPdfThumbnail = null;

	/**
	 * The embedded asset representation of the first page of this overlay when it refers to a PDF file in a landscape layout.
	 */
	public Asset landscapePdfThumbnail = null;

	/**
	 * An integer specifying the background color value to use for source PDF file
	 * Defaults to white
	 */
	public int pdfBackgroundColor = Color.WHITE;

	/**
	 * Constructs an {@link ImageOverlay} instance with the given ID.
	 *
	 * @param id The unique ID of this image overlay.
	 */
	public ImageOverlay(String id)
	{
		// Defaults give a centered, unscaled image on a transparent background.
		super(id);	
	}
}
