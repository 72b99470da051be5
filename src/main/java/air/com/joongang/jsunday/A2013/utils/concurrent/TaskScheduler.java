/*
 * Caps how many Runnables run at once: schedule starts a task while a slot is free and the
 * scheduler is not paused, and queues it otherwise. Each started task is wrapped in a future whose
 * listener runs on completion, failure or cancellation, frees the task's slot and pulls one queued
 * task.
 */
package air.com.joongang.jsunday.A2013.utils.concurrent;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;

/**
 * Allows executing multiple tasks, with a limit to how many you're allowed to run at once,
 * and a queue.
 */
public class TaskScheduler {
	/**
	 * Tasks are keyed by the Runnable instance, so scheduling an instance again while it runs
	 * overwrites its future without taking a second slot.
	 */
	private final Set<Runnable>										_runningTasks					=	new LinkedHashSet<Runnable>();
	private boolean															_isPaused							=	false;
	
	private Map<Runnable, ListenableFuture<Void>>				_taskToWrapper					=	new LinkedHashMap<Runnable, ListenableFuture<Void>>();
	private final Executor												_executor;
	private final BlockingQueue<Runnable>						_queue;
	private final int															_maxSimultaneousTasks;
	
	TaskScheduler(Executor executor, BlockingQueue<Runnable> queue, int maxSimultaneousTasks) {
		if (maxSimultaneousTasks < 1) {
			throw new IllegalArgumentException("Must be able to run at least 1 task!");
		}
		_executor								=	executor;
		_queue									=	queue;
		_maxSimultaneousTasks				=	maxSimultaneousTasks;
	}
	
	public synchronized void schedule(Runnable task) {
		if (!hasCapacityToRun() || _isPaused) {
			_queue.add(task);
		} else {
			final ListenableFutureTask<Void> future			=	wrap(task);
			_taskToWrapper.put(task, future);
			_runningTasks.add(task);
			_executor.execute(future);
		}
	}
	
	public synchronized void resume() {
		if (_isPaused) {
			_isPaused										=	false;
			// Starts at most one queued task, and the rest start as running tasks complete. With
			// no free slot, the polled task goes back to the tail of the queue through schedule.
			runNextTask();
		}
	}
	
	public synchronized void pause() {
		_isPaused											=	true;
	}
	
	public synchronized boolean isPaused() {
		return _isPaused;
	}
	
	public synchronized void cancel(Runnable task) {
		final ListenableFuture<Void> future			=	_taskToWrapper.get(task);
		// Only started tasks have a future, so a task still in the queue is not removed by this.
		if (future != null) {
			future.cancel(true);
		}
	}
	
	public synchronized void cancelAll() {
		// Clearing the queue first and removing each task through the iterator before cancelling
		// it matters. Cancel fires onTaskComplete on this thread, whose removal then finds nothing
		// and whose runNextTask finds no task to add, so the set is not changed during iteration.
		_queue.clear();
		for (Iterator<Runnable> iterator = _runningTasks.iterator(); iterator.hasNext(); ) {
			final ListenableFuture<Void> task					=	_taskToWrapper.get(iterator.next());
			iterator.remove();
			task.cancel(true);
		}
	}
	
	synchronized Set<Runnable> getRunningTasks() {
		return new LinkedHashSet<Runnable>(_runningTasks);
	}
	
	synchronized boolean hasCapacityToRun() {
		return _runningTasks.size() < _maxSimultaneousTasks;
	}
	
	private synchronized void onTaskComplete(Runnable task) {
		_taskToWrapper.remove(task);
		_runningTasks.remove(task);
		runNextTask();
	}
	
	private synchronized ListenableFutureTask<Void> wrap(final Runnable task) {
		final ListenableFutureTask<Void> future		=	ListenableFutureTask.create(task, null);
		future.addListener(new Runnable() {
			@Override
			public void run() {
				onTaskComplete(task);
			}
		}, MoreExecutors.directExecutor());
		return future;
	}
	
	private synchronized void runNextTask() {
		if (!_isPaused) {
			final Runnable task										=	_queue.poll();
			if (task != null) {
				schedule(task);
			}
		}
	}
}
