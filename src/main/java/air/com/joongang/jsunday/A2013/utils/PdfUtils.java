package air.com.joongang.jsunday.A2013.utils;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.foliomodel.Dimension;
import air.com.joongang.jsunday.A2013.foliomodel.HorizontalJustification;
import air.com.joongang.jsunday.A2013.foliomodel.PdfAsset;
import air.com.joongang.jsunday.A2013.foliomodel.ScalingBehavior;
import air.com.joongang.jsunday.A2013.foliomodel.VerticalJustification;
import air.com.joongang.jsunday.A2013.image.BitmapFactory;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Static helpers for placing PDF overlays inside a window.
 */
public class PdfUtils 
{
	// used to engrave duration of PDF rendering
	public static boolean engraveRenderedDuration = false;
	
	// used to enable/disable MuPDF rendering
	static public boolean enableMuPDF = true;
	
	/**
	 * Calculate Scaled Size
	 * 
	 * @return Size of a scaled down out Size
	 */
	public static Dimension calculateScaledSize(Dimension outSize, double scale) {
		// Each side is rounded to the nearest pixel, e.g. 1025 x 769 at scale 0.5 gives 513 x 385.
		return new Dimension(
				(int) Math.round(outSize.width * scale), 
				(int) Math.round(outSize.height * scale));
	}
	
	/**
	 * calculateOverlayRect
	 * 
	 * @return positioned Overlay Rect relative to the Window
	 */
	public static Rect calculateOverlayRect(Dimension windowSize, Dimension cropBoxSize,
			ScalingBehavior scalingBehavior, double scale, 
			VerticalJustification vJustification, HorizontalJustification hJustification)
	{
		Rect rect = null;
		// Returns null, not an empty Rect, when either size is missing; callers must check for it.
		if(windowSize == null || windowSize.isNull()) {
			DpsLog.e(DpsLogCategory.PDF, "PdfUtils.calculateCanvasOffset windowSize is null");
			return rect;
		}
		if(cropBoxSize == null || cropBoxSize.isNull()) {
			DpsLog.e(DpsLogCategory.PDF, "PdfUtils.calculateCanvasOffset cropBoxSize is null");
			return rect;
		}

		// overlay scale
		double xScale = windowSize.width / (double) cropBoxSize.width;
		double yScale = windowSize.height / (double) cropBoxSize.height;

		// ISOMORPHIC fits the whole crop box with one uniform scale, e.g. window 1000x800 and crop
		// 500x500 give 1.6; the scale argument is ignored here.
		if(scalingBehavior == ScalingBehavior.ISOMORPHIC) {
			scale = Math.min(xScale, yScale);
			xScale = scale;
			yScale = scale;
		} 
		else if(scalingBehavior == ScalingBehavior.ANISOMORPHIC) {
			// keep the separate per-axis scales
		}
		else {
			// Any other behavior uses the caller's scale on both axes.
			xScale = scale;
			yScale = scale;
		}

		// Clamped to the window so the overlay never gets bigger than it, and the offsets below
		// never go negative.
		int overlayWidth = (int) Math.min(Math.round(xScale * cropBoxSize.width), windowSize.width);
		int overlayHeight = (int) Math.min(Math.round(yScale * cropBoxSize.height), windowSize.height);

		int top = 0;
		int left = 0;

		if(vJustification == VerticalJustification.TOP) {
			top = 0;
		} 
		else if(vJustification == VerticalJustification.BOTTOM) {
			top = windowSize.height - overlayHeight;
		} 
		else {
			// Centered is the default for any other or null justification; integer division puts
			// an odd leftover pixel on the far side.
			top = (windowSize.height - overlayHeight) / 2;
		}

		if(hJustification == HorizontalJustification.LEFT) {
			left = 0;
		} 
		else if(hJustification == HorizontalJustification.RIGHT) {
			left = windowSize.width - overlayWidth;
		} 
		else {
			left = (windowSize.width - overlayWidth) / 2;
		}

		rect = new Rect(left, top, left + overlayWidth, top + overlayHeight);

		return rect;
	}

	/**
	 * Calculate Overlay Rect clipped to Rolled up Anchor view
	 */
	public static Rect calculateOverlaySrcRectClippedToViewport(Dimension pdfOutSize,
			Dimension cropBoxSize, Rect anchorViewRect, ScalingBehavior scalingBehavior, double scale,
			VerticalJustification vJustification, HorizontalJustification hJustification) {

		int width = (int) Math.round(cropBoxSize.width * scale);
		int height = (int) Math.round(cropBoxSize.height * scale);
		Rect r = new Rect(0, 0, width, height);		
		
		// This is null when calculateOverlayRect returns null for a missing
		// size.
		Point overlayOffset = calculateOverlayOffset(
				pdfOutSize, cropBoxSize, scalingBehavior, 
				scale, vJustification, hJustification);
		
		if (overlayOffset != null) {
			r.offset(overlayOffset.x, overlayOffset.y);
		}
		
		if (anchorViewRect != null && !anchorViewRect.isEmpty()) {
			r.intersect(anchorViewRect);
		}
		
		// Clipper needs to be subtracted from it's own x/y coordinates, 
		// not calculated from overlay offset
		if ( overlayOffset != null ) {
			// Moves the clipped rect back into the overlay's own coordinates; an edge that lies
			// left of or above the offset keeps its value.
			int left = r.left >= overlayOffset.x ? r.left - overlayOffset.x : r.left;
			int top  = r.top  >= overlayOffset.y ? r.top  - overlayOffset.y : r.top;
			
			r.set(left, top, r.width() + left, r.height() + top);
		}
		
		return r;
	}

	/**
	 * Returns the largest scaling factor at which the asset still fits within
	 * BitmapFactory.MAX_BITMAP_SIZE, or 1 if the asset has no size.
	 */
	public static float calculateMaxAnchorScalingFactor(PdfAsset pdfAsset) {
		float scalingFactor = 1;

		// For an asset sized 4000 x 3000 the result is MAX_BITMAP_SIZE / 4000; it can be above 1
		// for small assets.
		if(pdfAsset != null && !pdfAsset.size.isNull()) {
			int largestAnchorDimension = Math.max(pdfAsset.size.width, pdfAsset.size.height);
			scalingFactor = (float) BitmapFactory.MAX_BITMAP_SIZE / (float) largestAnchorDimension;
		}

		return scalingFactor;
	}

	/**
	 * calculateOverlayOffset
	 * 
	 * @return top left corner of the overlay rect
	 */
	private static Point calculateOverlayOffset(Dimension pdfOutSize, Dimension cropBoxSize,
			ScalingBehavior scalingBehavior, double scale, VerticalJustification vJustification,
			HorizontalJustification hJustification) {
		Rect r = calculateOverlayRect(pdfOutSize, cropBoxSize, scalingBehavior, 
					scale, vJustification, hJustification);
		return r == null ? null : new Point(r.left, r.top);
	}
	
}
