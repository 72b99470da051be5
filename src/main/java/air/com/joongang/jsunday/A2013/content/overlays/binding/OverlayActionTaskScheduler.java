/*
 * Limits how many overlay action runnables run at once on a given executor and queues the rest in
 * arrival order. Each started runnable is wrapped in a listenable future task whose completion
 * listener frees its slot and starts the next queued item. The running set, the
 * runnable-to-wrapper map and the queue change only under this object's lock. Tasks carry an id
 * and an event type, which the cancel methods match against queued and running work; with a limit
 * of 2, a third call queues until one task ends.
 */
package air.com.joongang.jsunday.A2013.content.overlays.binding;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.foliomodel.OnEventOverlayBinding;

import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

class OverlayActionTaskScheduler
{
	/**
	 * A limit below 1 would leave hasCapacityToRun always false, so every call would only queue.
	 */
	public OverlayActionTaskScheduler(Executor executor, int maxSimultaneousTasks)
	{
		if (maxSimultaneousTasks < 1)
			throw new IllegalArgumentException("Must be able to run at least 1 task!");

		_executor = executor;
		_maxSimultaneousTasks = maxSimultaneousTasks;
	}

	public synchronized void schedule(Runnable runnable, String id, OnEventOverlayBinding.Type event)
	{
		if (!hasCapacityToRun() || _isPaused)
		{
			// The queue is unbounded by default, so offer fails only once it holds
			// Integer.MAX_VALUE items; a failed offer drops the runnable after logging.
			if (!_queue.offer(new QueuedRunnable(runnable, id, event)))
				DpsLog.e(DpsLogCategory.OVERLAYS, "Bindings - Failed to schedule runnable for '%s'", id);

			return;
		}

		final Wrapper wrapper = wrap(runnable, id, event);
		// Keyed by the caller's runnable, so scheduling an instance that is still running replaces
		// its wrapper and still occupies one slot.
		_runnableToWrapper.put(runnable, wrapper);
		_runningTasks.add(runnable);

		_executor.execute(wrapper.task);
	}

	public synchronized void cancelTasksById(String id)
	{
		// Cancel queued...
		for (Iterator<QueuedRunnable> iterator = _queue.iterator(); iterator.hasNext(); )
		{
			final QueuedRunnable queuedRunnable = iterator.next();
			if (queuedRunnable.id.equals(id))
				iterator.remove();
		}

		// Cancel running...
		final List<Wrapper> cancelled = new ArrayList<Wrapper>();
		for (Iterator<Runnable> iterator = _runningTasks.iterator(); iterator.hasNext(); )
		{
			final Runnable runnable = iterator.next();
			final Wrapper wrapper = _runnableToWrapper.get(runnable);
			if (wrapper != null && wrapper.id.equals(id))
			{
				_runnableToWrapper.remove(runnable);
				iterator.remove();
				cancelled.add(wrapper);
			}
		}

		for (Wrapper cancelledWrapper : cancelled)
			cancelledWrapper.cancel();
	}

	public synchronized void cancelTasksByIdAndEventType(String id, OnEventOverlayBinding.Type event)
	{
		// Cancel queued...
		for (Iterator<QueuedRunnable> iterator = _queue.iterator(); iterator.hasNext(); )
		{
			final QueuedRunnable queuedRunnable = iterator.next();
			if (queuedRunnable.id.equals(id) && queuedRunnable.event == event)
				iterator.remove();
		}

		// Cancel running...
		final List<Wrapper> cancelled = new ArrayList<Wrapper>();
		for (Iterator<Runnable> iterator = _runningTasks.iterator(); iterator.hasNext(); )
		{
			final Runnable runnable = iterator.next();
			final Wrapper wrapper = _runnableToWrapper.get(runnable);
			if (wrapper != null && wrapper.id.equals(id) && wrapper.event == event)
			{
				_runnableToWrapper.remove(runnable);
				iterator.remove();
				cancelled.add(wrapper);
			}
		}

		for (Wrapper cancelledWrapper : cancelled)
			cancelledWrapper.cancel();
	}

	public synchronized void cancelAll()
	{
		// Clearing the queue first means the listener fired by each cancel below finds nothing to
		// start while the running set is being iterated.
		_queue.clear();

		for (Iterator<Runnable> iterator = _runningTasks.iterator(); iterator.hasNext(); )
		{
			final Runnable runnable = iterator.next();
			Wrapper wrapper = _runnableToWrapper.get(runnable);
			iterator.remove();
			if (wrapper != null)
				wrapper.cancel();
		}

		_runnableToWrapper.clear();
	}

	private synchronized boolean hasCapacityToRun()
	{
		return _runningTasks.size() < _maxSimultaneousTasks;
	}

	/**
	 * Called by the listener after normal completion or cancellation; the removals do nothing when
	 * a cancel method already dropped the entries, but a queued task is still started.
	 */
	private synchronized void onTaskComplete(Runnable runnable, String id)
	{
		_runnableToWrapper.remove(runnable);
		_runningTasks.remove(runnable);
		runNextTask();
	}

	private synchronized Wrapper wrap(final Runnable task, final String id, final OnEventOverlayBinding.Type event)
	{
		// The task yields a null result; the direct executor runs the listener on whichever thread
		// finishes or cancels it.
		ListenableFutureTask<Void> wrappingTask = ListenableFutureTask.create(task, null);
		wrappingTask.addListener(new Runnable()
		{
			@Override
			public void run()
			{
				onTaskComplete(task, id);
			}
		}, MoreExecutors.directExecutor());

		return new Wrapper(wrappingTask, id, event);
	}

	/**
	 * Starts at most one queued item; schedule rechecks capacity and, if no slot is free, queues
	 * it again at the tail.
	 */
	private synchronized void runNextTask()
	{
		if (_isPaused)
			return;

		QueuedRunnable next = _queue.poll();
		if (next != null)
			schedule(next.runnable, next.id, next.event);
	}


	private final BlockingQueue<QueuedRunnable> _queue = new LinkedBlockingQueue<QueuedRunnable>();
	private final Executor _executor;
	private final int _maxSimultaneousTasks;
	private final Set<Runnable> _runningTasks = new LinkedHashSet<Runnable>();

	private boolean _isPaused = false;
	private Map<Runnable, Wrapper> _runnableToWrapper = new LinkedHashMap<Runnable, Wrapper>();

	private static final class QueuedRunnable
	{
		QueuedRunnable(Runnable runnable, String id, OnEventOverlayBinding.Type event)
		{
			this.runnable = runnable;
			this.id = id;
			this.event = event;
		}
		final Runnable runnable;
		final String id;
		final OnEventOverlayBinding.Type event;
	}

	private static final class Wrapper
	{
		Wrapper(ListenableFutureTask<Void> task, String id, OnEventOverlayBinding.Type event)
		{
			this.task = task;
			this.id = id;
			this.event = event;
		}
		final ListenableFutureTask<Void> task;
		final String id;
		final OnEventOverlayBinding.Type event;

		void cancel()
		{
			// Interrupts the runnable if it has started; cancelling a task that has already
			// finished does nothing further.
			task.cancel(true);
		}
	}
}
