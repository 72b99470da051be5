/*
 * Asset that points at one page of a PDF file; the constructor sets the page index, which defaults
 * to 0.
 */
package air.com.joongang.jsunday.A2013.foliomodel;

import android.net.Uri;

@SuppressWarnings("unused")
public class PdfAsset extends Asset
{
	public int pageIndex = 0;

	public PdfAsset(Uri uri, int pageIndex, Dimension size)
	{
		super(uri, size);
		this.pageIndex = pageIndex;
	}
}
