/*
 * Serves preview bitmaps for folios by pooling requests. A caller makes a RequestFuture with
 * getPreviewFuture and hands it to submit. submit attaches the future to a single RequestFulfiller
 * per descriptor, and that fulfiller loads through the memory cache, the disk cache and the remote
 * provider using the two shared schedulers. When a fulfiller finishes, _fulfillerDoneHandler
 * removes it from the map and copies the bitmap into the memory and/or disk cache, but only if the
 * descriptor still fits the prefetch configuration. The synchronized setters change that
 * configuration and then cancel and rebuild the prefetchers, which call back into this provider.
 */
package air.com.joongang.jsunday.A2013.library.preview;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.image.RefCountedBitmap;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.model.Orientation;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;
import air.com.joongang.jsunday.A2013.utils.concurrent.PrioritizedTaskScheduler;

import android.os.Process;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A preview image provider for Folio images.
 */
@Singleton
public class FolioPreviewProvider {
	SignalFactory _signalFactory;
	BackgroundExecutor _executor;
	/**
	 * Kept after construction because a new prefetcher is created from it on every reset.
	 */
	FolioPreviewProviderDependencyFactory _dependencyFactory;
	
	//Prefetching members
	private List<Folio> _foliosToCacheInMemory = null;
	/**
	 * Folios whose loaded previews are also written to the disk cache; while null, the done
	 * handler caches nothing on disk.
	 */
	private List<Folio> _foliosToCacheOnDisk = null;
	/**
	 * Width that portrait descriptors must match exactly to be cached; 0 means not set.
	 */
	private int _portraitWidth = 0;
	/**
	 * Width that landscape descriptors must match; prefetchers start only if this width or the
	 * portrait width is above 0.
	 */
	private int _landscapeWidth = 0;
	/**
	 * While null, neither prefetcher is started.
	 */
	private Orientation _highPriorityOrientation = null;
	/**
	 * Each reset cancels the current prefetcher before replacing it.
	 */
	private PreviewPrefetcher _memoryCachePrefetcher;
	private PreviewPrefetcher _diskCachePrefetcher;
	
	//Not-prefetching versions of stuff
	private final PreviewCache _memoryCache;
	/**
	 * The caches and the remote provider are created once and shared by every fulfiller and
	 * prefetcher.
	 */
	private final PreviewCache _diskCache;
	private final PreviewProvider _remoteProvider;
	/**
	 * Both schedulers run on the same background executor and are passed to every fulfiller.
	 */
	private PrioritizedTaskScheduler<PreviewLoadPriority> _remoteLoadScheduler;
	private PrioritizedTaskScheduler<PreviewLoadPriority> _diskLoadScheduler;
	/**
	 * Holds at most one in-flight fulfiller per descriptor, so concurrent requests for the same
	 * preview share one load.
	 */
	private final ConcurrentHashMap<PreviewDescriptor, RequestFulfiller> _descriptorToFulfillerMap = new ConcurrentHashMap<PreviewDescriptor, RequestFulfiller>();
	private Signal.Handler<RequestFulfiller.Result> _fulfillerDoneHandler = new Signal.Handler<RequestFulfiller.Result>() {
		@Override
		public void onDispatch(RequestFulfiller.Result result) {
			RequestFulfiller f = result.fulfiller;
			PreviewDescriptor d = f.getDescriptor();
			// Detaches this handler so the finished fulfiller keeps no link back to the provider.
			f.getDoneSignal().remove(this);
			// The two-argument remove deletes the entry only if it still maps to this fulfiller,
			// so a newer fulfiller stored under the same descriptor is left in place.
			_descriptorToFulfillerMap.remove(d, f);
			RefCountedBitmap bitmap = result.previewBitmap;
			if(bitmap != null) {
				// Keeps the bitmap alive while the cache decision is made; the release below
				// balances it, and cacheInBackgroundThread takes its own retain for the async
				// write.
				bitmap.retain();
				//These lines make sure we are not setting the new preview images into the cache if the
				//requested size of the preview image is no longer part of the prefetching configuration
				//(i.e. if the source folio does not match, or if the target dimensions have changed).
				synchronized(FolioPreviewProvider.this) {
					// Example: if the portrait width is 768, a portrait result 1024 wide is not
					// cached, even when its folio is listed.
					if(descriptorMatchesCurrentConfiguration(d)) {
						if(_foliosToCacheInMemory != null && _foliosToCacheInMemory.contains(d.folio)) {
							cacheInBackgroundThread(bitmap, d, _memoryCache);
						}
						if(_foliosToCacheOnDisk != null && _foliosToCacheOnDisk.contains(d.folio)) {
							cacheInBackgroundThread(bitmap, d, _diskCache);
						}
					}
				}
				bitmap.release();
			}
		}
	};
	/**
	 * Acts only on cancelled futures, removing them from their fulfiller; futures that complete
	 * normally need no cleanup here.
	 */
	private Signal.Handler<RequestFuture> _requestFutureCleanupHandler = new Signal.Handler<RequestFuture>() {
		@Override
		public void onDispatch(RequestFuture future) {
			if(future.isCancelled()) {
				// The fulfiller may already have finished and left the map, so get can return
				// null.
				RequestFulfiller f = _descriptorToFulfillerMap.get(future.getDescriptor());
				if(f != null) {
					f.removeRequestFuture(future);
				}
			}
		}
	};
	
	@Inject
	FolioPreviewProvider(FolioPreviewProviderDependencyFactory dependencyFactory, SignalFactory signalFactory, BackgroundExecutor executor) {
		_dependencyFactory = dependencyFactory;
		_signalFactory = signalFactory;
		_executor = executor;
		_memoryCache = dependencyFactory.createMemoryCache();
		_diskCache = dependencyFactory.createDiskCache();
		_remoteProvider = dependencyFactory.createRemotePreviewProvider();
		// Remote loads and disk loads use separate schedulers, so the two kinds of work are queued
		// apart.
		_remoteLoadScheduler = new PrioritizedTaskScheduler<PreviewLoadPriority>(_executor, 2, PrioritizedTaskScheduler.PreemptionOptions.ALLOWED);
		_diskLoadScheduler = new PrioritizedTaskScheduler<PreviewLoadPriority>(_executor, 2, PrioritizedTaskScheduler.PreemptionOptions.ALLOWED);
	}
	
	public RequestFuture getPreviewFuture(PreviewDescriptor descriptor, PreviewLoadPriority priority) {
		// Nothing is loaded until the returned future is passed to submit.
		return new RequestFuture(new RequestCallable(), descriptor, priority, _signalFactory);
	}
	
	public void submit(RequestFuture future) {
		// The cleanup handler is added before the future joins a fulfiller, so a cancellation
		// after this point still reaches it.
		future.getDoneSignal().add(_requestFutureCleanupHandler);
		PreviewDescriptor finalDescriptor = future.getDescriptor();
		boolean wasAdded = false;
		RequestFulfiller fulfiller = null;
		// The outer loop repeats until the future joins a live fulfiller; the inner loop finds one
		// or installs one.
		while(!wasAdded) {
			while(fulfiller == null) {
				fulfiller = _descriptorToFulfillerMap.get(finalDescriptor);
				if(fulfiller == null) {
					//means a fulfiller has not been created for this descriptor yet
					fulfiller = new RequestFulfiller(finalDescriptor,
																					 _memoryCache, _diskCache, _remoteProvider,
																					 _diskLoadScheduler, _remoteLoadScheduler,
																					 _signalFactory);
					DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Preview Provider] [%s] No fulfiller found, creating new one [%s].", Process.myTid(), finalDescriptor, System.identityHashCode(fulfiller));
					// The done handler is registered before the fulfiller is published, so any
					// fulfiller visible in the map already reports back.
					fulfiller.getDoneSignal().add(_fulfillerDoneHandler);
					// A non-null return means another thread stored a fulfiller first; ours is
					// dropped and the inner loop reads theirs.
					RequestFulfiller currentFulfiller = _descriptorToFulfillerMap.putIfAbsent(finalDescriptor, fulfiller);
					if(currentFulfiller != null) {
						//means a fulfiller was added to the map for this descriptor while we were busy starting
						//up a fulfiller.  We should depopulate the one we just started and start again.
						DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Preview Provider] [%s] Failed to add fulfiller since current fulfiller [%s] was found. Starting over.", Process.myTid(), finalDescriptor, System.identityHashCode(currentFulfiller));
						fulfiller.getDoneSignal().remove(_fulfillerDoneHandler);
						fulfiller = null;
					}
				} else {
					DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Preview Provider] [%s] Existing fulfiller [%s] found.", Process.myTid(), finalDescriptor, System.identityHashCode(fulfiller));
				}
			}
			// Returns false when the fulfiller has already finished; the loop then discards it and
			// looks up again.
			wasAdded = fulfiller.addRequestFuture(future);
			if(!wasAdded) {
				DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Preview Provider] [%s] Failed to add future since fulfiller [%s] already finished. Starting over.", Process.myTid(), finalDescriptor, System.identityHashCode(fulfiller));
				fulfiller.getDoneSignal().remove(_fulfillerDoneHandler);
				fulfiller = null;
			} else {
				DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Preview Provider] [%s] Future added to fulfiller [%s].", Process.myTid(), finalDescriptor, System.identityHashCode(fulfiller));
			}
		}
	}
	
	/**
	 * Every setter holds the provider lock, so the done handler's check under the same lock never
	 * sees a half-changed configuration.
	 */
	public synchronized void setHighPriorityPrefetchingOrientation(Orientation orientation) {
		this._highPriorityOrientation = orientation;
		resetBothPrefetchers();
	}
	
	public synchronized void setPortraitWidthToCache(int width) {
		// Resets when the width changes, and also whenever the stored width is 0. Example: 768
		// followed by 768 does nothing, but 0 followed by 0 resets again.
		if(this._portraitWidth == 0 || this._portraitWidth !=  width) {
			this._portraitWidth = width;
			resetBothPrefetchers();
		}
	}
	
	public synchronized void setFoliosToCacheInMemory(List<Folio> folios) {
		// Wraps the caller's list as a view rather than a copy, so later changes to that list
		// affect prefetching and the caching checks.
		this._foliosToCacheInMemory = Collections.synchronizedList(folios);
		resetMemoryPrefetcher();
	}
	
	public synchronized void setFoliosToCacheOnDisk(List<Folio> folios) {
		this._foliosToCacheOnDisk = Collections.synchronizedList(folios);
		resetDiskPrefetcher();
	}
	
	public synchronized void stopCachingAndClearMemoryCache() {
		// An empty list makes the done handler stop adding results to memory; the disk folio list
		// is left as it is.
		this._foliosToCacheInMemory = Collections.synchronizedList(new ArrayList<Folio>());
		if(_memoryCachePrefetcher != null) {
			_memoryCachePrefetcher.cancel();
		}
		if(_diskCachePrefetcher != null) {
			_diskCachePrefetcher.cancel();
		}
		try {
			// Trimming to an empty list is meant to drop every memory entry; if the thread is
			// interrupted, the trim ends silently.
			_memoryCache.trimCache(_foliosToCacheInMemory);
		} catch(InterruptedException e) {
			//not sure what we can do here...
		}
	}
	
	private synchronized void resetMemoryPrefetcher() {
		if(_memoryCachePrefetcher != null) {
			_memoryCachePrefetcher.cancel();
		}
		// A prefetcher is rebuilt only when the orientation is set, the folio list is non-empty
		// and at least one width is positive; otherwise the old one stays cancelled.
		if(_highPriorityOrientation != null &&
			 _foliosToCacheInMemory != null &&
			 !_foliosToCacheInMemory.isEmpty() &&
			 (_portraitWidth > 0 || _landscapeWidth > 0)) {
			_memoryCachePrefetcher = _dependencyFactory.createPreviewPrefetcher(_memoryCache,
																																					this,
																																					new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.MEMORY_PRE_CACHE),
																																					_portraitWidth,
																																					_landscapeWidth,
																																					_foliosToCacheInMemory,
																																					_highPriorityOrientation);
			// The prefetcher receives this provider and, judging by its arguments, submits its
			// requests back through it.
			_memoryCachePrefetcher.start();
		}
	}
	
	private synchronized void resetDiskPrefetcher() {
		if(_diskCachePrefetcher != null) {
			_diskCachePrefetcher.cancel();
		}
		if(_highPriorityOrientation != null &&
			 _foliosToCacheOnDisk != null &&
			 !_foliosToCacheOnDisk.isEmpty() &&
			 (_portraitWidth > 0 || _landscapeWidth > 0)) {
			_diskCachePrefetcher = _dependencyFactory.createPreviewPrefetcher(_diskCache,
																																				this,
																																				new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.DISK_PRE_CACHE),
																																				_portraitWidth,
																																				_landscapeWidth,
																																				_foliosToCacheOnDisk,
																																				_highPriorityOrientation);
			_diskCachePrefetcher.start();
		}
	}
	
	private synchronized void resetBothPrefetchers() {
		resetMemoryPrefetcher();
		resetDiskPrefetcher();
	}
	
	/**
	 * The descriptor's version is ignored; only orientation plus an exact width match count.
	 */
	private synchronized boolean descriptorMatchesCurrentConfiguration(PreviewDescriptor descriptor) {
		//don't check the version of the descriptor, since it's not a strict requirement, they just need
		//to match generally
		return (descriptor.orientation == Orientation.PORTRAIT && descriptor.dimensions.width == _portraitWidth) ||
					 (descriptor.orientation == Orientation.LANDSCAPE && descriptor.dimensions.width == _landscapeWidth);
	}
	
	private synchronized void cacheInBackgroundThread(final RefCountedBitmap bitmap, final PreviewDescriptor descriptor, final PreviewCache cache) {
		//We need to retain the bitmap here because this could very well be called on the UI thread, and in the
		//time it takes to queue up and actually cache into a disk cache this could become recycled...that would be bad.
		bitmap.retain();
		_executor.execute(new FutureTask<Void>(new Callable<Void>(){
			@Override
			public Void call() throws Exception {
				cache.cachePreview(bitmap, descriptor);
				return null;
			}
		}) {
			protected void done() {
				bitmap.release();
			}
		});
	}
	
	/**
	 * Holds a result set before the future runs, so running the FutureTask completes it with that
	 * bitmap.
	 */
	static class RequestCallable implements Callable<RefCountedBitmap> {
		private volatile RefCountedBitmap _refCountedBitmap = null;
		
		public RefCountedBitmap call() throws Exception {
			return _refCountedBitmap;
		}
		
		public void setFinalResult(RefCountedBitmap result) {
			this._refCountedBitmap = result;
		}
	}
	
	/**
	 * A <code>FutureTask</code> adapter for a preview image request.
	 */
	public static class RequestFuture extends FutureTask<RefCountedBitmap> {

		/**
		 * Cleared after run so the future no longer holds the callable or its bitmap.
		 */
		private volatile RequestCallable _callable;
		private final PreviewDescriptor _descriptor;
		private final PreviewLoadPriority _priority;
		private final SignalFactory.SignalImpl<RequestFuture> _doneSignal;

		RequestFuture(RequestCallable callable, PreviewDescriptor descriptor, PreviewLoadPriority priority, SignalFactory signalFactory) {
			super(callable);
			_callable = callable;
			_descriptor = descriptor;
			_priority = priority;
			_doneSignal = signalFactory.createSignal();
		}

		/**
		 * Sets the final result of the request AND runs the future with that result.
		 * Because of this, there should only be one of these being set.
		 * @param result The bitmap that has been retrieved
		 */
		public void setFinalResult(RefCountedBitmap result) {
			_callable.setFinalResult(result);
			// Runs the callable on the calling thread, which just returns the stored bitmap; if
			// the future was already cancelled, run does nothing.
			run();
			_callable = null;
		}

		public PreviewLoadPriority getPriority() {
			return _priority;
		}

		public PreviewDescriptor getDescriptor() {
			return _descriptor;
		}

		public Signal<RequestFuture> getDoneSignal() {
			return _doneSignal;
		}

		@Override
		protected void done() {
			// Called on completion and on cancellation, so the cleanup handler sees both cases.
			super.done();
			_doneSignal.dispatch(this);
		}
	}
}
