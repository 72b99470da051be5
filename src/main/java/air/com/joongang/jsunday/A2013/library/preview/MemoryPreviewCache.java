package air.com.joongang.jsunday.A2013.library.preview;

import air.com.joongang.jsunday.A2013.image.RefCountedBitmap;
import air.com.joongang.jsunday.A2013.model.Folio;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps preview bitmaps in memory, holding one reference on each, until a newer version of the
 * same preview replaces it or the folio is trimmed from the cache.
 */
public class MemoryPreviewCache implements PreviewCache {
	private final Map<PreviewDescriptor, RefCountedBitmap> _bitmaps = new HashMap<PreviewDescriptor, RefCountedBitmap>();

	public MemoryPreviewCache() {
	}

	/**
	 * The bitmap stays the cache's own; a caller that keeps it retains it.
	 */
	@Override
	public synchronized RefCountedBitmap getPreview(PreviewDescriptor descriptor) {
		return _bitmaps.get(descriptor);
	}

	/**
	 * Retains the bitmap unless this version is cached already; other versions of the preview are
	 * dropped.
	 */
	@Override
	public synchronized void cachePreview(RefCountedBitmap bitmap, PreviewDescriptor descriptor) {
		// An equal descriptor includes the version. The bitmap already held is kept, and the one
		// passed in is not retained.
		if (_bitmaps.containsKey(descriptor)) {
			return;
		}
		Iterator<Map.Entry<PreviewDescriptor, RefCountedBitmap>> it = _bitmaps.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<PreviewDescriptor, RefCountedBitmap> entry = it.next();
			// Every other version of the same folio, orientation and size is released, so at most
			// one version per preview is held.
			if (entry.getKey().matchesIgnoringVersion(descriptor)) {
				entry.getValue().release();
				it.remove();
			}
		}
		// This is the cache's own reference; per PreviewCache, the caller keeps its own.
		bitmap.retain();
		_bitmaps.put(descriptor, bitmap);
	}

	/**
	 * Drops the previews of every folio not in the list.
	 */
	@Override
	public synchronized void trimCache(List<Folio> foliosToKeep) {
		Iterator<Map.Entry<PreviewDescriptor, RefCountedBitmap>> it = _bitmaps.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<PreviewDescriptor, RefCountedBitmap> entry = it.next();
			if (!foliosToKeep.contains(entry.getKey().folio)) {
				entry.getValue().release();
				it.remove();
			}
		}
	}
}
