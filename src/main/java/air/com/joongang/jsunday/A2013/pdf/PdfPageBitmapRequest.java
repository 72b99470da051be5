package air.com.joongang.jsunday.A2013.pdf;

import air.com.joongang.jsunday.A2013.foliomodel.Dimension;
import air.com.joongang.jsunday.A2013.foliomodel.HorizontalJustification;
import air.com.joongang.jsunday.A2013.foliomodel.ScalingBehavior;
import air.com.joongang.jsunday.A2013.foliomodel.VerticalJustification;

import android.graphics.Rect;

/**
 * Describes one tile render; srcRect is in zoomed page pixels.
 */
public class PdfPageBitmapRequest
{
    public String filePath = null;
    /**
     * -1 means no page has been set.
     */
    public int pageNum = -1;
    public double zoomLevel = 1.0;
    /**
     * Not read by MuPdfDocument.
     */
    public double anchorZoomLevel = 1.0;

    // portion of full page
    public Rect srcRect = null;   
    
    // declared size of the current page.
    public Dimension declaredSize = null;
    
    // total size of the display window.
    public Dimension windowSize = null;

    // viewport in which the full page is constructed.
    public Rect viewportRect = null;
    
    /**
     * Passed through to drawPage unchanged.
     */
    public boolean isOverlay = false;
    public ScalingBehavior scalingBehavior = null;
    public HorizontalJustification horizontalJustification = HorizontalJustification.LEFT;
    public VerticalJustification verticalJustification = VerticalJustification.TOP;
}
