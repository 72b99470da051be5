/*
 * Stand-in for MuPDF's Java wrapper (com.adobe.mupdf.MuPDFCore, a JNI binding of the MuPDF engine),
 * which is not served. It keeps the members the app calls and hands the work to Apache PDFBox, so the
 * page drawn is the file's own.
 */
package com.adobe.mupdf;

import android.content.Context;
import android.graphics.Bitmap;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * An open PDF file whose pages are drawn into bitmaps.
 */
public class MuPDFCore
{
	private PDDocument _document;
	private final PDFRenderer _renderer;

	/**
	 * Opens the file; throws when it is missing or not a PDF.
	 */
	public MuPDFCore(Context context, String filename) throws Exception
	{
		_document = Loader.loadPDF(new File(filename));
		_renderer = new PDFRenderer(_document);
	}

	public synchronized int countPages()
	{
		return _document.getNumberOfPages();
	}

	/**
	 * Draws the region (patchX, patchY, patchW, patchH) of the page scaled to pageW x pageH into the
	 * top left of the bitmap. A page draws on white; an overlay keeps its transparent background.
	 */
	public synchronized void drawPage(Bitmap bm, int page, int pageW, int pageH, int patchX, int patchY,
		int patchW, int patchH, boolean isOverlay)
	{
		// Throws IndexOutOfBoundsException for a page the document does not have.
		PDPage pdPage = _document.getPage(page);
		PDRectangle cropBox = pdPage.getCropBox();
		boolean turned = pdPage.getRotation() % 180 != 0;
		float width = turned ? cropBox.getHeight() : cropBox.getWidth();
		float height = turned ? cropBox.getWidth() : cropBox.getHeight();

		int w = Math.min(patchW, bm.getWidth());
		int h = Math.min(patchH, bm.getHeight());
		if (w <= 0 || h <= 0)
		{
			return;
		}
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = image.createGraphics();
		try
		{
			// PDFBox clears the page area with the background colour before drawing.
			graphics.setBackground(isOverlay ? new Color(0, 0, 0, 0) : Color.WHITE);
			graphics.translate(-patchX, -patchY);
			_renderer.renderPageToGraphics(page, graphics, pageW / width, pageH / height);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		finally
		{
			graphics.dispose();
		}

		int[] pixels = new int[w * h];
		image.getRGB(0, 0, w, h, pixels, 0, w);
		bm.setPixels(pixels, 0, w, 0, 0, w, h);
	}

	public synchronized void onDestroy()
	{
		try
		{
			_document.close();
		}
		catch (IOException e)
		{
		}
		_document = null;
	}
}
