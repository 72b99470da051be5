/*
 * Tracks operations currently in progress in a map keyed by operation ID, guarded by a read/write
 * lock. Operations that arrive without an ID get one of the form "Native-" plus a random UUID. The
 * UUID for the next ID is always being computed ahead of time on the background executor: the
 * constructor queues the first request, and each generateOperationId call takes the result and
 * queues a replacement. Completion removes an operation from the map by its ID, so the ID must not
 * change between registration and completion.
 */
package air.com.joongang.jsunday.A2013.library.operation;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.signal.collection.SignalingHashMap;
import air.com.joongang.jsunday.A2013.signal.collection.SignalingMap;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Hold transient references to active and pending Library Operations (e.g.
 * Subscription, Folio download, Folio update, etc).
 */
@Singleton
public class OperationManager
{
	private ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
	private Lock _readLock = _lock.readLock();
	private Lock _writeLock = _lock.writeLock();

	/**
	 * Signaling map holding live operations. Only registerOperation and operationComplete change
	 * it, and both do so under the write lock.
	 */
	private SignalingHashMap<String, Operation<?>> _currentOperations = new SignalingHashMap<String, Operation<?>>();

	BackgroundExecutor _executor;

	/**
	 * Pending background computation of the next ID. Only the constructor replaces it, and
	 * generateOperationId replaces it while the write lock is held.
	 */
	private FutureTask<String> _uuidRequest = null;
	private Callable<String> _uuidCallable = new Callable<String>()
	{
		@Override
		public String call() throws Exception
		{
			return "Native-" + UUID.randomUUID();
		}
		
	};

	@Inject
	public OperationManager(BackgroundExecutor executor)
	{
		_executor = executor;
		// Queued at construction so the first registered operation without an ID rarely has to
		// wait for UUID generation.
		_uuidRequest = new FutureTask<String>(_uuidCallable);
		_executor.execute(_uuidRequest);
	}

	public SignalingMap<String, Operation<?>> getCurrentOperations()
	{
		_readLock.lock();
		try
		{
			// Returns the live map instance itself, not a copy, so callers see later registrations
			// and removals. The read lock covers only the return itself.
			return _currentOperations;
		}
		finally
		{
			_readLock.unlock();
		}
	}

	/* - Package Level Access - */
	void registerOperation(Operation<?> operation)
	{
		_writeLock.lock();
		try
		{
			// Operations that already carry an ID, such as those built with one by
			// OperationFactory, keep it. Only a null ID triggers generation.
			if (operation.getId() == null)
			{
				try
				{
					operation.setId(generateOperationId());
				}
				catch (InterruptedException e)
				{
					DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected InterruptionException when generating Operation ID");
				}
				catch (ExecutionException e)
				{
					DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected ExecutionException when generating Operation ID");
				}
			}
			_currentOperations.put(operation.getId(), operation);
		}
		finally
		{
			_writeLock.unlock();
		}
	}

	void operationComplete(Operation<?> operation)
	{
		_writeLock.lock();
		try
		{
			_currentOperations.remove(operation.getId());
		}
		finally
		{
			_writeLock.unlock();
		}
	}

	/* - private Access - */
	private String generateOperationId() throws InterruptedException, ExecutionException 
	{	
		try
		{
			// Blocks until the background UUID is ready, then returns something like "Native-"
			// followed by a 36-character UUID. The finally block queues a new request even when
			// get throws, so a failed request is not reused.
			return _uuidRequest.get();
		}
		finally
		{
			// Queue up the next ID in the background
			_uuidRequest = new FutureTask<String>(_uuidCallable);
			_executor.execute(_uuidRequest);
		}
	}
}
