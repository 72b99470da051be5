/*
 * Singleton factory that builds a new PreviewCachingStrategy for each CoverGridView. Every
 * strategy shares the injected FolioPreviewProvider, which is assigned only after construction.
 */
package air.com.joongang.jsunday.A2013.library;

import air.com.joongang.jsunday.A2013.library.preview.FolioPreviewProvider;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PreviewCachingStrategyFactory {

	@Inject
	FolioPreviewProvider _folioPreviewProvider;
	@Inject
	public PreviewCachingStrategyFactory() {
	}

	public PreviewCachingStrategy create(CoverGridView view) {
		return new PreviewCachingStrategy(view, _folioPreviewProvider);
	}
}
