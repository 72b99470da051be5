/*
 * Holds the result of one page bitmap request: status, page number, bitmap and crop box, with -1
 * marking unset numbers.
 */
package air.com.joongang.jsunday.A2013.pdf;

import air.com.joongang.jsunday.A2013.image.RefCountedPdfBitmap;

import android.graphics.Rect;

public class PdfPageBitmapResponse
{
    /**
     * Bitmap callback result status
     */
    public int status = -1;
    public int pageNum = -1;
    public RefCountedPdfBitmap refPdfBitmap = null;
    public Rect cropBox = null;
}
