package com.adobe.reader;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Callback a PDF document notifies when a requested page bitmap is ready.
 */
public interface IPdfDocumentAdviseSink
{
	/**
	 * @param pageNum The page number related to this bitmap.
	 * @param status The result of the update.
	 * @param bitmap The {@code Bitmap} containing the result.
	 * @param cropBox The crop box of the page.
	 */
	void onPageBitmapReady(int pageNum, int status, Bitmap bitmap, Rect cropBox);
}
