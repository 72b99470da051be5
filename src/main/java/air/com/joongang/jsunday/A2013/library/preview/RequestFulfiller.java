package air.com.joongang.jsunday.A2013.library.preview;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.image.RefCountedBitmap;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.utils.concurrent.PrioritizedTaskScheduler;

import android.os.Process;

import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

/**
 * This class services requests for a {@link PreviewDescriptor} by loading a Bitmap via the specified
 * {@link PreviewProvider}. Clients register {@link FolioPreviewProvider.RequestFuture RequestFutures} that describe
 * the client's {@link PreviewLoadPriority priority}. In general, clients receive the Bitmap that corresponds to their
 * request, but this is not guaranteed as this class never blocks.
 */
class RequestFulfiller {
  /**
   * State in the progression to fulfilling requests.
   */
  private enum State {
    INITIALIZED,
    LOADING_FROM_DISK,
    LOADING_REMOTE_RESOURCE,
    DONE
  }

  /**
   * Object sent with the Done Signal.
   */
  public static class Result {
    public final RequestFulfiller fulfiller;
    public final RefCountedBitmap previewBitmap;

    Result(RequestFulfiller requestFulfiller, RefCountedBitmap bitmap) {
      this.fulfiller = requestFulfiller;
      this.previewBitmap = bitmap;
    }
  }

  private State _state = State.INITIALIZED;
  private final Set<FolioPreviewProvider.RequestFuture> _requestFutures = new LinkedHashSet<>();
  private FutureTask<RefCountedBitmap> _currentTask = null;
  private final PreviewDescriptor _descriptor;
  private final PreviewCache _memoryCache;
  private final PreviewCache _diskCache;
  private final PreviewProvider _remoteProvider;
  private final PrioritizedTaskScheduler<PreviewLoadPriority> _diskLoadScheduler;
  private final PrioritizedTaskScheduler<PreviewLoadPriority> _remoteLoadScheduler;
  private final SignalFactory.SignalImpl<Result> _doneSignal;

  /**
   * Constructor.
   *
   * @param descriptor Descriptor for which this instance should load a Bitmap.
   * @param memoryCache Memory cache from which a Bitmap should be retrieved or cached.
   * @param diskCache Disk cache from which a Bitmap should be fetched or cached.
   * @param remoteProvider Used to load the Bitmap if it is not contained in the cache.
   * @param diskLoadScheduler Used to load the Bitmap from disk.
   * @param remoteLoadScheduler Used to load the Bitmap from remote via the remoteProvider if it was not in the cache.
   * @param signalFactory Signal factory used to create the done signal dispatched when this instance has received the
   *                      Bitmap and all applicable futures have been set with it.
   */
  public RequestFulfiller(
      PreviewDescriptor descriptor,
      PreviewCache memoryCache,
      PreviewCache diskCache,
      PreviewProvider remoteProvider,
      PrioritizedTaskScheduler<PreviewLoadPriority> diskLoadScheduler,
      PrioritizedTaskScheduler<PreviewLoadPriority> remoteLoadScheduler,
      SignalFactory signalFactory) {
    _descriptor = descriptor;
    _memoryCache = memoryCache;
    _diskCache = diskCache;
    _remoteProvider = remoteProvider;
    _diskLoadScheduler = diskLoadScheduler;
    _remoteLoadScheduler = remoteLoadScheduler;
    _doneSignal = signalFactory.createSignal();
  }

  /**
   * Adds a future to the list of requests that must be fulfilled.
   *
   * @param future Future to queue.
   * @return True if the future was added.
   */
  public synchronized boolean addRequestFuture(FolioPreviewProvider.RequestFuture future) {
    // The highest priority is captured before the new future is added, so it can be compared
    // against the newcomer below. A positive compareTo means higher priority.
    final PreviewLoadPriority oldPriority = getHighestRequestPriority();
    // A duplicate future or a fulfiller that has already finished is rejected, so no work is
    // restarted after DONE.
    if (_state == State.DONE || !_requestFutures.add(future)) {
      return false;
    }

    // The first future starts the load. Later futures only reschedule when they outrank every
    // existing future.
    if (_requestFutures.size() == 1) {
      beginWork();
    } else if (oldPriority != null && future.getPriority().compareTo(oldPriority) > 0) {
      // TODO: whether this or the else case is better depends on the most likely case. I think in general updating
      // the task is far less cost than breaking the current task, only to have to reschedule it.
      updateCurrentLoadTask();
    }
    return true;
  }

  /**
   * Removes a future from the list of requests that must be fulfilled.
   *
   * @param future The future to remove.
   */
  public void removeRequestFuture(FolioPreviewProvider.RequestFuture future) {
    synchronized (this) {
      if (_state == State.DONE) {
        return;
      }
      // The priority argument has no matching placeholder in the format string, so only the
      // descriptor is logged.
      DpsLog.i(DpsLogCategory.PREVIEW_IMAGES, "[Request Context] [%s] Removing future.", _descriptor, future.getPriority().toString());
      if (_requestFutures.remove(future)) {
        final PreviewLoadPriority newPriority = getHighestRequestPriority();
        // A null highest priority means no futures remain, so the load is abandoned and the done
        // signal fires with a null bitmap.
        if (newPriority == null) {
          if (_requestFutures.size() != 0) {
            throw new IllegalStateException("Couldn't find next priority, yet there are outstanding requests!");
          }

          handleCompletion(null);
        } else if (future.getPriority().compareTo(newPriority) > 0) {
          updateCurrentLoadTask();
        }
      }
    }
  }

  /**
   * Gets the descriptor for which this instance is generating a Bitmap.
   */
  public PreviewDescriptor getDescriptor() {
    return _descriptor;
  }

  /**
   * Fetches the signal dispatched once the Bitmap has been loaded. Note, not all futures will necessarily have been
   * notified at the time the signal is dispatched.
   */
  public Signal<Result> getDoneSignal() {
    return _doneSignal;
  }

  /**
   * Returns the highest priority registered with this request context. Null if none are registered.
   */
  private synchronized PreviewLoadPriority getHighestRequestPriority() {
    PreviewLoadPriority result = null;
    for (FolioPreviewProvider.RequestFuture f : _requestFutures) {
      PreviewLoadPriority priority = f.getPriority();
      if (result == null || priority.compareTo(result) > 0) {
        result = priority;
      }
    }

    return result;
  }

  /**
   * Starts the retrieval of the managed Bitmap.
   */
  private synchronized void beginWork() {
    // Work already in flight is left alone. Priority changes go through updateCurrentLoadTask
    // instead.
    if (_currentTask != null) {
      return;
    }

    RefCountedBitmap memoryBitmap = null;
    try {
      memoryBitmap = _memoryCache.getPreview(_descriptor);
    } catch (InterruptedException e) {
      // It's unexpected for a memory cache get to ever experience an interruption.
      // Though, should it happen it's not a terrible thing. It just means the next tier in the caching story has to pick up slack.
      DpsLog.wtf(DpsLogCategory.PREVIEW_IMAGES, e, "Retrieval from the memory cache isn't expected to be interruptable!");
    }

    if (memoryBitmap != null) {
      DpsLog.i(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Loaded from memory cache.", Process.myTid(), _descriptor);
      // The bitmap is retained here because handleCompletion releases it after handing it out.
      // Without this, the count taken from the memory cache would drop too low.
      memoryBitmap.retain();
      handleCompletion(memoryBitmap);
      return;
    }

    _state = State.LOADING_FROM_DISK;
    updateCurrentLoadTask();
  }

  /**
   * Update the load task with the priority that is currently the highest among the registered futures.
   */
  private synchronized void updateCurrentLoadTask() {
    // Each call builds a brand-new task at the current highest priority and cancels the previous
    // one. A scheduled task's priority is never changed in place.
    PreviewProvider newProvider;

    PrioritizedTaskScheduler<PreviewLoadPriority> scheduler;
    if (_state == State.LOADING_FROM_DISK) {
      DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Updating task to load from disk.", Process.myTid(), _descriptor);
      newProvider = _diskCache;
      scheduler = _diskLoadScheduler;
    } else if (_state == State.LOADING_REMOTE_RESOURCE) {
      DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Updating task to remote load.", Process.myTid(), _descriptor);
      newProvider = _remoteProvider;
      scheduler = _remoteLoadScheduler;
    } else {
      // Only the two loading states have a provider, so INITIALIZED and DONE must never reach
      // here.
      throw new IllegalStateException("Unexpected call to updateCurrentLoadTask.");
    }

    final AtomicReference<RefCountedBitmap> bitmap = new AtomicReference<>(null);
    final PreviewProvider provider = newProvider;
    final ListenableFutureTask<RefCountedBitmap> task = ListenableFutureTask.create(new Callable<RefCountedBitmap>() {
      @Override
      public RefCountedBitmap call() throws Exception {
        bitmap.set(provider.getPreview(_descriptor));
        return bitmap.get();
      }
    });

    // The listener runs on whichever thread completes or cancels the task. It locks the fulfiller
    // so that its state changes are serialized with the public methods.
    task.addListener(new Runnable() {
      @Override
      public void run() {
        synchronized (RequestFulfiller.this) {
          if (task.isCancelled()) {
            DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Task [%s] about to be cancelled.", Process.myTid(), _descriptor, System.identityHashCode(this));
            // A cancelled task that is no longer current was replaced on purpose, and its
            // successor carries on. Only a cancelled current task needs recovery here.
            if (_currentTask == task) {
              if (_requestFutures.size() > 0) {
                DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Task preempted but futures still exist.", Process.myTid(), _descriptor);
                updateCurrentLoadTask();
              } else {
                DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Task preempted and no more futures.", Process.myTid(), _descriptor);
                handleCompletion(null);
              }
            }
            return;
          }

          RefCountedBitmap result;
          try {
            result = task.get();
          } catch (Exception e) {
            result = null;
            // Only remote loads are retried after an interruption that was not a cancellation. An
            // interrupted disk load falls through with a null result and moves on to remote
            // loading.
            if (e.getCause() instanceof InterruptedException) {
              // The task can be interrupted by a client operation.
              if (!task.isCancelled()) {
                // The task was interrupted by something other than a client cancellation but we still need the data.
                // TODO: investigate whether this situation can lead to a rapid spinning by us if the event which most
                // recently interrupted us also interrupts the next retried task. right now, we simply assume the
                // "good will" of future clients to behave.
                if (_state == State.LOADING_REMOTE_RESOURCE && _requestFutures.size() > 0) {
                  DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Task interrupted but not cancelled: Retry load task.", Process.myTid(), _descriptor);
                  updateCurrentLoadTask();
                  return;
                }
              }
            }
          }

          // A disk miss or a disk failure escalates to the remote provider. A null result from the
          // remote stage completes the request with a null bitmap.
          if (result == null && _state == State.LOADING_FROM_DISK) {
            _state = State.LOADING_REMOTE_RESOURCE;
            updateCurrentLoadTask();
          } else {
            DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Load task finished with bitmap [%s] in state [%s]", Process.myTid(), _descriptor, System.identityHashCode(result), _state);
            handleCompletion(result);
          }
        }
      }
    }, MoreExecutors.directExecutor());

    final PreviewLoadPriority priority = getHighestRequestPriority();
    DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Starting task [%s]", Process.myTid(), _descriptor, System.identityHashCode(task));
    // The new task is scheduled before the old one is cancelled. When the old task's listener sees
    // it is no longer _currentTask, it does nothing instead of recursing.
    scheduler.schedule(task, priority);
    final FutureTask<RefCountedBitmap> oldTask = _currentTask;
    _currentTask = task;
    DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Current task now [%s]", Process.myTid(), _descriptor, System.identityHashCode(task));

    if (oldTask != null) {
      DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Cancelling task [%s]", Process.myTid(), _descriptor, System.identityHashCode(oldTask));
      oldTask.cancel(true);
    }
  }

  /**
   * Fulfills all the futures with the provided bitmap, cleans up and sets the state of this request to one where no
   * further work will ever occur.
   */
  private synchronized void handleCompletion(RefCountedBitmap bitmap) {
    // The state becomes DONE first, so any listener that re-enters during the callbacks below sees
    // a finished fulfiller.
    _state = State.DONE;
    // Fulfill all the futures.
    for (FolioPreviewProvider.RequestFuture future : _requestFutures) {
      DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Setting bitmap [%s] on future [%s].", Process.myTid(), _descriptor, System.identityHashCode(bitmap), System.identityHashCode(future));
      future.setFinalResult(bitmap);
    }

    // The done signal goes out before the release, so handlers receive the bitmap while this
    // fulfiller's reference still holds it.
    _doneSignal.dispatch(new Result(this, bitmap));
    if (bitmap != null) {
      bitmap.release();
    }
    cleanUp();
  }

  /**
   * Clear our state until such time as we are dropped by the owning fulfiller registry.
   */
  private synchronized void cleanUp() {
    // Cancelling the current task here fires its listener. That listener only acts when the task
    // is still current, and the lock is reentrant, so setting _currentTask to null before the
    // cancel keeps the listener from acting.
    _requestFutures.clear();
    if (_currentTask != null) {
      DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Cleaning up current task [%s]", Process.myTid(), _descriptor, System.identityHashCode(_currentTask));
      final FutureTask<RefCountedBitmap> task = _currentTask;
      _currentTask = null;
      task.cancel(true);
    }
  }
}
