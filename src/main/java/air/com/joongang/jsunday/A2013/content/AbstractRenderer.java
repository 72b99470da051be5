package air.com.joongang.jsunday.A2013.content;

import air.com.joongang.jsunday.A2013.foliomodel.Dimension;
import air.com.joongang.jsunday.A2013.foliomodel.HorizontalJustification;
import air.com.joongang.jsunday.A2013.foliomodel.ScalingBehavior;
import air.com.joongang.jsunday.A2013.foliomodel.VerticalJustification;
import air.com.joongang.jsunday.A2013.image.RefCountedBitmap;
import air.com.joongang.jsunday.A2013.utils.concurrent.PrioritizedTaskScheduler;

import android.graphics.Rect;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * Runs render on a scheduler at a chosen priority, keeping at most one pending render task per
 * instance.
 */
public abstract class AbstractRenderer {
	
	private final PrioritizedTaskScheduler<LoadPriority> _taskScheduler;
	private LoadPriority _loadPriority = null;
	
	//Keeps reference to render task so it can be canceled as needed
	private ListenableFutureTask<RefCountedBitmap> _renderTask = null;

	public AbstractRenderer(PrioritizedTaskScheduler<LoadPriority> taskScheduler) {
		_taskScheduler = taskScheduler;
	}
	
	/**
	 * This will render content asynchronously. It will return a ListenableFuture that will be
	 * set with the rendered Bitmap upon completion.
	 * @param callback The FutureCallback will be executed upon completion of the render task.
	 * @return The ListenableFuture will be set with the rendered RefCountedBitmap upon completion.
	 */
	public ListenableFuture<RefCountedBitmap> renderAsync(FutureCallback<RefCountedBitmap> callback) {
		ListenableFutureTask<RefCountedBitmap> task;
		
		// Locking on this makes the check and set of _renderTask atomic, so concurrent callers
		// share a single task.
		synchronized (this) {
			// setLoadPriority must be called before the first render.
			if (_loadPriority == null) {
				throw new IllegalStateException("A LoadPriority was never set for this Renderer!");
			}
			
			if (_renderTask != null) {
				//A task is already rendering, use it
				task = _renderTask;
				if (callback != null) {
					Futures.addCallback(task, callback, MoreExecutors.directExecutor());
				}
			} else {
				//Grab this task and add it to the scheduler
				task = ListenableFutureTask.create(new Callable<RefCountedBitmap>() {

					@Override
					public RefCountedBitmap call() throws Exception {
						return AbstractRenderer.this.render();
					}
				});
				
				// This internal callback clears the task reference whether rendering succeeds or
				// fails, so the next call schedules a new render.
				Futures.addCallback(task, new FutureCallback<RefCountedBitmap>() {

					@Override
					public void onFailure(Throwable t) {
						AbstractRenderer.this.clearRenderTask();
					}

					@Override
					public void onSuccess(RefCountedBitmap result) {
						AbstractRenderer.this.clearRenderTask();
					}
					
				}, MoreExecutors.directExecutor());
				
				if (callback != null) {
					// The caller's callback is attached to the new task; when a task is reused, the
					// callback is attached to the existing task instead.
					Futures.addCallback(task, callback, MoreExecutors.directExecutor());
				}
				
				// The task is scheduled before it is stored. A task that finishes very fast could
				// clear the field before it is set, leaving a stale reference behind.
				_taskScheduler.schedule(task, _loadPriority);
				_renderTask = task;
			}
		}
		
		return task;
	}
	
	/**
	 * When this is called it will re-prioritize the load in the scheduler if it is loading.
	 * If not loading immediately it will just change internal priority so all loading will take
	 * this priority.
	 * @param priority The desired LoadPriority
	 */
	public void setLoadPriority(LoadPriority priority) {
		synchronized (this) {
			// Comparison is by identity. Setting the same priority again does nothing.
			if (priority != _loadPriority) {
				if (_renderTask != null) {
					//Only if a task is rendering do we need to do some heavy lifting
					_taskScheduler.schedule(_renderTask, priority);
				}
				//We want to keep the new priority
				_loadPriority = priority;
			}
		}
	}
	
	/**
	 * Cancels any currently trying to render tasks.
	 */
	public void cancel() {
		synchronized (this) {
			if (_renderTask != null) {
				// Passing true interrupts a render already in progress; render implementations
				// should then throw InterruptedException.
				_renderTask.cancel(true);
			}
			// Cleared here as well, so a later renderAsync starts a new task rather than returning
			// the cancelled one.
			_renderTask = null;
		}
	}
	
	/**
	 * Called on internal/external listener upon successful/failed render call.
	 * Will clear a render task that may exist
	 */
	private synchronized void clearRenderTask() {
		_renderTask = null;
	}
	
	/**
	 * Whether or not this instance will scale based on the desired viewport rectangle
	 */
	public boolean isViewportScalable() {
		return false;
	}
	
	/**
	 * Sets the scaling factors to be used when rendering the content.
	 */
	public void setScalingFactor(float scalingFactorX, float scalingFactorY) {
		//TODO: Define in sub classes
	}
	
	/**
	 * Sets the Rect of the area that should be visible in this container
	 * This should only be called if isViewportScalable is true.
	 * @param viewport The area that should be visible in the view.
	 */
	public void setViewport(Rect viewport) {
		//TODO: Define in sub classes
	}
	
	/**
	 * Returns the viewport rect that was last set or null if viewport was never set.
	 */
	public Rect getViewport() {
		//TODO: Define in sub classes
		return null;
	}
	
	/**
	 * Sets the declared content size for this container
	 */
	public void setContentDeclaredSize(Dimension contentDeclaredSize) {
		//TODO: Define in sub classes
	}
	
	/**
	 * The scaling behavior that should be applied to this container
	 */
	public void setScalingBehavior(ScalingBehavior behavior) {
		//TODO: Define in sub classes
	}
	
	/**
	 * Utility method to help release memory early if necessary
	 */
	public void unload() {
		//TODO: Define in sub classes
	}
	
	/**
	 * Convenience function to pass along window size
	 */
	public void setWindowSize(Dimension windowSize) {
		//TODO: Define in sub classes
	}
	
	/**
	 * Convenience function to pass along horizontal justification
	 */
	public void setHorizontalJustification(HorizontalJustification horizontalJustification) {
		//TODO: Define in sub classes
	}
	
	/**
	 * Convenience function to pass along vertical justification
	 */
	public void setVerticalJustification(VerticalJustification verticalJustification) {
		//TODO: Define in sub classes
	}

	/**
	 * Will render content on a background thread. Implementations should be blocking and return when rendering is complete.
	 * @return The rendered / loaded data expressed as a RefCountedBitmap
	 * @throws InterruptedException If this thread is interrupted during render it should throw an InterruptedException
	 * @throws ExecutionException If there was a general error during rendering it should throw an ExecutionException
	 * @throws OutOfMemoryError If there was an OOM during rendering it should throw an OutOfMemoryError
	 */
	public abstract RefCountedBitmap render() throws InterruptedException, ExecutionException, OutOfMemoryError;
}
