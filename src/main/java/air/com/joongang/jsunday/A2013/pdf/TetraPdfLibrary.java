package air.com.joongang.jsunday.A2013.pdf;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The second PDF engine (used when MuPDF is off): its documents open on request and render pages
 * asynchronously on the library's worker thread.
 */
public class TetraPdfLibrary extends PdfLibrary
{
	/**
	 * A single thread, so renders and the release of a document's core run one after another, in
	 * the order they were posted.
	 */
	private final ExecutorService _workerThread = Executors.newSingleThreadExecutor();

	public TetraPdfLibrary(Context context)
	{
		super(context);

		_initialized = true;
	}

	/**
	 * Creates a new PdfDocument, or takes another reference on the open one of this file.
	 *
	 * @param filePath The file path to the pdf document.
	 * 
	 * @return PdfDocument
	 */
	@Override
	public synchronized PdfDocument newPdfDocument(String filePath)
	{
		// check null or empty
		if (filePath == null || filePath.isEmpty())
		{
			throw new IllegalArgumentException("PDF filePath argument is invalid.");
		}

		// There is one document per file path. Asking again for the same path returns the same
		// object with one more reference.
		PdfDocument pdfDocument = _pdfDocMap.get(filePath);

		if (null == pdfDocument)
		{
			DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.newPdfDocument %s", filePath);

			pdfDocument = new TetraPdfDocument(this, filePath);
			_pdfDocMap.put(filePath, pdfDocument);
		}

		// increment ref count
		pdfDocument.AddRef();

		return pdfDocument;
	}

	@Override
	public void postToWorkerThread(Runnable action)
	{
		_workerThread.execute(action);
	}
}
