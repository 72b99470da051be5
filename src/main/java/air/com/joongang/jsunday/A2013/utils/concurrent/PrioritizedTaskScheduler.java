package air.com.joongang.jsunday.A2013.utils.concurrent;

import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * A {@link TaskScheduler} whose queue hands out the task with the highest priority first, the
 * one whose priority compares greatest; a null priority is above all others. Tasks of equal
 * priority run in the order they were scheduled.
 */
public class PrioritizedTaskScheduler<T extends Comparable<T>> extends TaskScheduler {

	/**
	 * With ALLOWED, a task that finds no free slot cancels the running task of the lowest
	 * priority, if that one is lower than its own, and takes its slot.
	 */
	public enum PreemptionOptions {
		ALLOWED
	}

	private final PriorityBlockingQueue<Runnable>						_queue;
	private final boolean													_isPreemptionAllowed;
	/** Every task scheduled here that is not done yet, queued or running, with its wrapper. */
	private final Map<ListenableFutureTask<?>, PrioritizedTask>	_taskToWrapper					=	new IdentityHashMap<ListenableFutureTask<?>, PrioritizedTask>();
	/**
	 * The lower number breaks a priority tie, so the earlier scheduled task wins. Only read and
	 * increased under the lock.
	 */
	private long																_nextSequenceNumber			=	0;

	public PrioritizedTaskScheduler(BackgroundExecutor executor, int maxSimultaneousTasks) {
		this(executor, new PriorityBlockingQueue<Runnable>(), maxSimultaneousTasks, null);
	}

	public PrioritizedTaskScheduler(BackgroundExecutor executor, int maxSimultaneousTasks, PreemptionOptions preemptionOptions) {
		this(executor, new PriorityBlockingQueue<Runnable>(), maxSimultaneousTasks, preemptionOptions);
	}

	private PrioritizedTaskScheduler(Executor executor, PriorityBlockingQueue<Runnable> queue, int maxSimultaneousTasks, PreemptionOptions preemptionOptions) {
		super(executor, queue, maxSimultaneousTasks);
		_queue									=	queue;
		// Any other value, including null, leaves preemption off.
		_isPreemptionAllowed					=	(preemptionOptions == PreemptionOptions.ALLOWED);
	}

	/**
	 * Runs the task when a slot is free, otherwise queues it by its priority. Scheduling a task
	 * again that is still queued or running only changes its priority; a task that is done is
	 * ignored.
	 */
	public void schedule(ListenableFutureTask<?> task, T priority) {
		PrioritizedTask preempted								=	null;
		synchronized (this) {
			// A task that is already done is neither tracked nor queued.
			if (task.isDone()) {
				return;
			}
			PrioritizedTask wrapper								=	_taskToWrapper.get(task);
			if (wrapper == null) {
				wrapper													=	new PrioritizedTask(task, priority, _nextSequenceNumber++);
				// Put before the listener is added. A listener on a task that finishes meanwhile
				// runs at once on this thread, and the reentrant lock lets it find and remove the
				// entry.
				_taskToWrapper.put(task, wrapper);
				// directExecutor runs onTaskDone on the thread that completes or cancels the task.
				task.addListener(new TaskDoneListener(task), MoreExecutors.directExecutor());
				// A victim is only sought when every slot is taken. The new task then waits in the
				// queue for the slot the cancel frees.
				if (_isPreemptionAllowed && !hasCapacityToRun()) {
					preempted											=	findTaskToPreempt(priority);
				}
				super.schedule(wrapper);
			} else if (_queue.remove(wrapper)) {
				// Re-inserted so the queue orders it by the new priority.
				wrapper._priority									=	priority;
				_queue.add(wrapper);
			} else {
				// It is out of the queue, so the new priority only affects which task
				// findTaskToPreempt picks.
				wrapper._priority									=	priority;
			}
		}

		// Cancelled outside the lock, because the task's listeners run right here and may take
		// locks of their own. The slot frees once the task's thread has returned from it.
		if (preempted != null) {
			preempted._task.cancel(true);
		}
	}

	/**
	 * Drops the queue and cancels every task scheduled here, the running ones with an interrupt.
	 */
	@Override
	public void cancelAll() {
		final List<ListenableFutureTask<?>> tasks;
		synchronized (this) {
			// Copied under the lock and cancelled outside it, for the same reason as in schedule.
			// Each cancel's listener removes that task's own entry.
			tasks													=	new ArrayList<ListenableFutureTask<?>>(_taskToWrapper.keySet());
			super.cancelAll();
		}

		for (ListenableFutureTask<?> task : tasks) {
			task.cancel(true);
		}
	}

	/**
	 * The running task of the lowest priority that is below the given one and not already done,
	 * or null.
	 */
	@SuppressWarnings("unchecked")
	private synchronized PrioritizedTask findTaskToPreempt(T priority) {
		PrioritizedTask result									=	null;
		for (Runnable runnable : getRunningTasks()) {
			final PrioritizedTask running						=	(PrioritizedTask) runnable;
			// A running task already cancelled by an earlier preemption is skipped, so two new
			// tasks don't pick the same victim.
			if (!running._task.isDone() && comparePriorities(priority, running._priority) > 0
					&& (result == null || comparePriorities(running._priority, result._priority) < 0)) {
				result												=	running;
			}
		}
		return result;
	}

	private synchronized void onTaskDone(ListenableFutureTask<?> task) {
		// Found by identity, as the map is an IdentityHashMap.
		final PrioritizedTask wrapper							=	_taskToWrapper.remove(task);
		if (wrapper != null) {
			// A task cancelled while queued need not take a slot any more.
			_queue.remove(wrapper);
		}
	}

	/**
	 * Positive if lhs is the higher priority. Null is above everything else.
	 */
	private static <P extends Comparable<P>> int comparePriorities(P lhs, P rhs) {
		// The same reference counts as equal, and so do two nulls.
		if (lhs == rhs) {
			return 0;
		}
		if (lhs == null) {
			return 1;
		}
		if (rhs == null) {
			return -1;
		}
		return lhs.compareTo(rhs);
	}

	/**
	 * Runs the task for the underlying scheduler. Its natural order puts the higher priority
	 * first, and the earlier scheduled one on a tie.
	 */
	private class PrioritizedTask implements Runnable, Comparable<PrioritizedTask> {
		final ListenableFutureTask<?>							_task;
		final long													_sequenceNumber;
		/** Guarded by the scheduler; only changed while the wrapper is out of the queue. */
		T																_priority;

		PrioritizedTask(ListenableFutureTask<?> task, T priority, long sequenceNumber) {
			_task													=	task;
			_priority											=	priority;
			_sequenceNumber										=	sequenceNumber;
		}

		@Override
		public void run() {
			_task.run();
		}

		@Override
		public int compareTo(PrioritizedTask other) {
			// The arguments are swapped so the higher priority sorts as the lesser. The queue
			// hands out its least element first.
			final int result										=	comparePriorities(other._priority, _priority);
			if (result != 0) {
				return result;
			}
			// Sequence numbers are unique, so a wrapper ties only with itself.
			return (_sequenceNumber < other._sequenceNumber) ? -1 : ((_sequenceNumber == other._sequenceNumber) ? 0 : 1);
		}
	}

	private class TaskDoneListener implements Runnable {
		private final ListenableFutureTask<?>					_task;

		TaskDoneListener(ListenableFutureTask<?> task) {
			_task													=	task;
		}

		@Override
		public void run() {
			onTaskDone(_task);
		}
	}
}
