/*
 * Runs one prefetch pass on the background executor: start queues a single task, which trims the
 * cache and then makes one provider request per folio and orientation. Each request stays in
 * _futures until its done signal removes it, so cancel reaches exactly the requests still pending.
 * The _isCancelled flag, read and written under the object's lock, keeps start from running after
 * a cancel and stops the task from submitting more requests.
 */
package air.com.joongang.jsunday.A2013.library.preview;

import air.com.joongang.jsunday.A2013.foliomodel.Dimension;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.model.Orientation;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Fills one cache with the previews of a list of folios. In the background it first trims the
 * cache to those folios, then requests their previews from the {@link FolioPreviewProvider} at the
 * widths given, the high-priority orientation first; the provider caches what arrives.
 */
public class PreviewPrefetcher {
	private final PreviewCache _cache;
	private final FolioPreviewProvider _provider;
	private final PreviewLoadPriority.PreviewLoadPriorityGenerator _priorityGenerator;
	private final int _portraitWidth;
	private final int _landscapeWidth;
	private final List<Folio> _folios;
	private final Orientation _highPriorityOrientation;
	private final BackgroundExecutor _executor;

	/** The requests made and not done yet. */
	private final List<FolioPreviewProvider.RequestFuture> _futures = new ArrayList<FolioPreviewProvider.RequestFuture>();
	/**
	 * Runs on whichever thread dispatches the done signal, so the list is changed under the
	 * prefetcher's lock.
	 */
	private final Signal.Handler<FolioPreviewProvider.RequestFuture> _futureDoneHandler = new Signal.Handler<FolioPreviewProvider.RequestFuture>() {
		@Override
		public void onDispatch(FolioPreviewProvider.RequestFuture future) {
			synchronized (PreviewPrefetcher.this) {
				_futures.remove(future);
			}
		}
	};
	private FutureTask<Void> _task = null;
	private boolean _isCancelled = false;

	public PreviewPrefetcher(PreviewCache cache,
													 FolioPreviewProvider provider,
													 PreviewLoadPriority.PreviewLoadPriorityGenerator priorityGenerator,
													 int portraitWidth,
													 int landscapeWidth,
													 List<Folio> folios,
													 Orientation highPriorityOrientation,
													 SignalFactory signalFactory,
													 BackgroundExecutor executor) {
		_cache = cache;
		_provider = provider;
		_priorityGenerator = priorityGenerator;
		_portraitWidth = portraitWidth;
		_landscapeWidth = landscapeWidth;
		_folios = folios;
		_highPriorityOrientation = highPriorityOrientation;
		_executor = executor;
	}

	public synchronized void start() {
		// A pass runs at most once; a second call, or any call after cancel, does nothing.
		if (_task != null || _isCancelled) {
			return;
		}
		_task = new FutureTask<Void>(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				prefetch();
				return null;
			}
		});
		_executor.execute(_task);
	}

	/**
	 * Stops the prefetching and cancels its requests. The requests are cancelled in the background,
	 * since the provider calls this holding its own lock.
	 */
	public void cancel() {
		final List<FolioPreviewProvider.RequestFuture> futures;
		synchronized (this) {
			_isCancelled = true;
			if (_task != null) {
				// cancel(true) interrupts the running task; DiskPreviewCache.trimCache checks for
				// that interrupt between records.
				_task.cancel(true);
			}
			// The copy lets the done handler, which takes this same lock, keep running while the
			// copies are cancelled outside the lock.
			futures = new ArrayList<FolioPreviewProvider.RequestFuture>(_futures);
			_futures.clear();
		}
		if (!futures.isEmpty()) {
			_executor.execute(new Runnable() {
				@Override
				public void run() {
					for (FolioPreviewProvider.RequestFuture future : futures) {
						future.cancel(false);
					}
				}
			});
		}
	}

	private void prefetch() throws InterruptedException {
		_cache.trimCache(_folios);
		final List<Folio> folios = new ArrayList<Folio>(_folios);
		// Example: with LANDSCAPE as the high priority, every folio's landscape request is made
		// before any portrait one, and since each next() priority ranks below the previous one,
		// they are served in that order.
		final Orientation otherOrientation = (_highPriorityOrientation == Orientation.PORTRAIT) ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
		for (Orientation orientation : new Orientation[] { _highPriorityOrientation, otherOrientation }) {
			final int width = (orientation == Orientation.PORTRAIT) ? _portraitWidth : _landscapeWidth;
			if (width <= 0) {
				continue;
			}
			for (Folio folio : folios) {
				// A height of 0 asks for the image's aspect ratio at this width. The descriptor
				// takes the folio's current preview version.
				final FolioPreviewProvider.RequestFuture future = _provider.getPreviewFuture(new PreviewDescriptor(folio, orientation, new Dimension(width, 0)), _priorityGenerator.next());
				// Checked under the lock cancel uses, so a request made after cancel copied the
				// list is never added or submitted.
				synchronized (this) {
					if (_isCancelled) {
						return;
					}
					_futures.add(future);
				}
				// The handler is attached before submit, so it is in place before the request can
				// finish.
				future.getDoneSignal().add(_futureDoneHandler);
				_provider.submit(future);
			}
		}
	}
}
