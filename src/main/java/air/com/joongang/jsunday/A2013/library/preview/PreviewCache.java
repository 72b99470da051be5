package air.com.joongang.jsunday.A2013.library.preview;

import air.com.joongang.jsunday.A2013.image.RefCountedBitmap;
import air.com.joongang.jsunday.A2013.model.Folio;

import java.util.List;

/**
 * A {@link PreviewProvider} that keeps the previews handed to it.
 */
public interface PreviewCache extends PreviewProvider {
	/**
	 * Stores the preview, replacing another version of it. The caller keeps its own reference.
	 */
	void cachePreview(RefCountedBitmap bitmap, PreviewDescriptor descriptor);

	/**
	 * Drops the previews of every folio not in the list.
	 */
	void trimCache(List<Folio> foliosToKeep) throws InterruptedException;
}
