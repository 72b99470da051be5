/*
 * Builds the collaborators that FolioPreviewProvider uses: a memory cache, a disk cache backed by
 * an app-private directory and a database record manager, a remote provider, and prefetchers. Each
 * create method returns a new instance. The provider calls the cache and remote-provider methods
 * once in its constructor and calls createPreviewPrefetcher on every prefetch reset.
 */
package air.com.joongang.jsunday.A2013.library.preview;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.distribution.DistributionService;
import air.com.joongang.jsunday.A2013.image.BitmapFactory;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.model.Orientation;
import air.com.joongang.jsunday.A2013.persistence.ApplicationOpenHelper;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.utils.FileUtils;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;
import air.com.joongang.jsunday.A2013.utils.factories.StreamFactory;

import android.content.Context;

import java.io.File;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Dependency factory for the root {@link FolioPreviewProvider} object to manage external
 * dependency creation.
 */
@Singleton
public class FolioPreviewProviderDependencyFactory {

	/**
	 * Set by field injection after the constructor runs; only createDiskCache reads it.
	 */
	@Inject ApplicationOpenHelper _helper;

	private final SignalFactory _signalFactory;
	private final BackgroundExecutor _executor;
	private final FileUtils _fileUtils;
	private final BitmapFactory _bitmapFactory;
	private final StreamFactory _streamFactory;
	private final DistributionService _distributionService;

	@Inject
	public FolioPreviewProviderDependencyFactory(SignalFactory signalFactory, 
																							 BackgroundExecutor e,
																							 FileUtils fileUtils,
																							 BitmapFactory bitmapFactory,
																							 StreamFactory streamFactory,
																							 DistributionService distributionService) {
		_signalFactory = signalFactory;
		_executor = e;
		_fileUtils = fileUtils;
		_bitmapFactory = bitmapFactory;
		_streamFactory = streamFactory;
		_distributionService = distributionService;
	}
	
	public PreviewCache createDiskCache() {
		// The disk cache stores files in the private app directory and keeps its records through a
		// RecordManager built on the injected helper.
		return new DiskPreviewCache(getCacheDirectory(),
																new DiskPreviewCache.RecordManager(_helper),
																_fileUtils,
																_streamFactory,
																_bitmapFactory,
																_executor);
	}
	
	public PreviewCache createMemoryCache() {
		// Each call returns a separate, independent in-memory cache.
		return new MemoryPreviewCache();
	}
	
	public PreviewProvider createRemotePreviewProvider() {
		return new RemotePreviewProvider(_distributionService, _bitmapFactory);
	}
	
	public PreviewPrefetcher createPreviewPrefetcher(PreviewCache cache,
																		 							 FolioPreviewProvider provider,
																		 							 PreviewLoadPriority.PreviewLoadPriorityGenerator priorityGenerator,
																		 							 int portraitDownloadWidth,
																		 							 int landscapeDownloadWidth,
																		 							 List<Folio> foliosToCache,
																		 							 Orientation highPriorityOrientation) {
		// Passes the caller's configuration through unchanged and adds this factory's signal
		// factory and executor.
		return new PreviewPrefetcher(cache,
																 provider,
																 priorityGenerator,
																 portraitDownloadWidth,
																 landscapeDownloadWidth,
																 foliosToCache,
																 highPriorityOrientation,
																 _signalFactory,
																 _executor);
	}
	
	private static File getCacheDirectory() {
		// Android's getDir creates the directory if it is missing; this depends on the
		// application's static context being available.
		return MainApplication.getAppContext().getDir("FolioPreviewProviderCache", Context.MODE_PRIVATE);
	}
}
