package air.com.joongang.jsunday.A2013.library.operation;

import air.com.joongang.jsunday.A2013.ViewerExceptionCode;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.library.operation.exceptions.OperationException;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.model.Section;
import air.com.joongang.jsunday.A2013.persistence.PostConstruct;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.utils.ModificationKey;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;

import com.j256.ormlite.field.DatabaseField;

import java.sql.SQLException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * <p>A logical unit of work. Operations run on an {@link Executor}, move
 * through {@link OperationState}s and can be observed.</p>
 *
 * <p>Operations are almost always owned. Owners link Operations to other parts
 * of the application that are affected by Operations.</p>
 *
 * <p>Operations have four {@link Signal}s that can be observed: one fires when
 * the work is done, one when the Operation is removed from the
 * OperationManager, one when the Operation changes state and one when its
 * progress changes.</p>
 */
public class Operation<T> implements PostConstruct, Runnable {

    @Inject BackgroundExecutor _executor;
    @Inject OperationManager _operationManager;
    @Inject SignalFactory _signalFactory;
    protected OperationOwner _owner;
    private SignalFactory.SignalImpl<Operation<T>> _workDoneSignal;
    private SignalFactory.SignalImpl<Operation<T>> _removedSignal;
    private SignalFactory.SignalImpl<Operation<T>> _stateChangeSignal;
    private SignalFactory.SignalImpl<Operation<T>> _progressSignal;
    private CountDownLatch _latch = new CountDownLatch(1);
    protected AtomicBoolean _started = new AtomicBoolean(false);
    private boolean _hasPostConstructed = false;
    @DatabaseField(columnName = "id", id = true)
    private String _id = null;
    private Object _stateLock = new Object();
    @DatabaseField(columnName = "state")
    private OperationState _state = OperationState.INITIALIZED;
    private Throwable _throwable = null;
    protected T _progress = null;
    @DatabaseField(columnName = "isCancelable")
    protected boolean _isCancelable = false;
    @DatabaseField(columnName = "isPausable")
    protected boolean _isPausable = false;
    @DatabaseField(columnName = "isDeterminate")
    protected boolean _isDeterminate = false;
    @DatabaseField(columnName = "isFailureTerminal")
    protected boolean _isFailureTerminal = true;     
    protected final Object _idLock = new Object();
    protected final Object _throwableLock = new Object();
    protected final Object _progressLock = new Object();
    protected final Object _isFailureTerminalLock = new Object();
    protected ModificationKey _key = null;
    @DatabaseField(columnName = "isStateChanging")
    private boolean _isStateChanging;
    
    /**
     * Searches each operation table that can belong to the owner's type, in a fixed order, and
     * returns the first row whose id matches.
     */
    public static Operation<?> getOperationById(OperationOwner owner, String id) throws SQLException {
    	Operation<?> retVal = null;
    	
    	if(owner instanceof Folio) {
	    	// try FolioDownload
	    	retVal = FolioDownload.getDao().queryForId(id);
	    	if(retVal != null)
	    		return retVal;
	    	
	    	// try FolioUpdate
	    	retVal = FolioUpdate.getDao().queryForId(id);
	    	if(retVal != null)
	    		return retVal;
    	
	    	// try FolioArchive
	    	retVal = FolioArchive.getDao().queryForId(id);
	    	if(retVal != null)
	    		return retVal;
	    	
	    	DpsLog.w(DpsLogCategory.DATABASE, "Unable to load Operation associated with Folio [%s]", id);
    	} else if(owner instanceof Section) {
    		// try SectionDownload
	    	retVal = SectionDownload.getDao().queryForId(id);
	    	if(retVal != null)
	    		return retVal;
	    	
	    	// try SectionUpdate
	    	retVal = SectionUpdate.getDao().queryForId(id);
	    	if(retVal != null)
	    		return retVal;
	    	
	    	DpsLog.w(DpsLogCategory.DATABASE, "Unable to load Operation associated with Section [%s]", id);
    	}
    	
    	// Returns null when nothing matched or when the owner is neither a Folio nor a Section.
    	return retVal;
    }
    
    /**
     * An exception to be thrown whenever {@link #start(Executor executor)} is
     * called on an Operation that has already been started.
     */
    public static class DoubleStartException extends Exception {
        private static final long serialVersionUID = 8758051277016709586L;

        public DoubleStartException(String string) {
            super(string);
        }
    }

    /**
     * <p>A kind of {@link CancellationException} that indicates that the
     * Operation was suspended while doing its work.</p>
     */
    public static class SuspensionException extends CancellationException {
        private static final long serialVersionUID = 1L;
    }
    
    /**
     * <p>A kind of {@link CancellationException} thrown by
     * {@link #checkForInterruption(boolean)} when the Operation is paused and
     * the caller asked not to wait.</p>
     */
    public static class PausedException extends CancellationException {
        private static final long serialVersionUID = 1L;
    }
    
    public Operation() {
    	super();
    }
    
    /**
     * @param isStateChanging whether the Operation is allowed to use custom
     *                        states.
     */
    protected Operation(boolean isStateChanging) {
    	super();
    	
    	_isStateChanging = isStateChanging;
    }

    /**
     * <p>Called after injection. {@link Signal}s are initialized and the
     * {@link Operation} is registered with the {@link OperationManager}.</p>
     */
	@Override
	public void postConstruct() {
	    _hasPostConstructed = true;
        // An Operation restored in the active state starts out paused
        if (this.isActive()) {
            // An active Operation loaded from the database has no running thread, so it is marked
            // paused and can later be resumed and started again.
            _state = OperationState.PAUSED;
        }
        
	    _workDoneSignal = _signalFactory.createSignal();
	    _removedSignal = _signalFactory.createSignal();
	    _progressSignal = _signalFactory.createSignal();
	    _stateChangeSignal = _signalFactory.createSignal();
	    
	    // Registration happens after the signals exist, so the manager can subscribe to them
	    // straight away.
	    _operationManager.registerOperation(this);
	}

	/**
     * Tells the injector whether {@link #postConstruct()} still has to be
     * called.
     */
	@Override
	public boolean shouldPostConstruct() {
		return !_hasPostConstructed;
	}
	
	/**
     * <p>Sets the {@link OperationOwner} of an Operation and registers the
     * Operation with it. A {@code null} owner is ignored.</p>
     *
     * @param owner The Operation's new owner.
     */
    public void setOwner(OperationOwner owner) {
        // A null owner leaves the current owner unchanged; triggerCompletion still calls the
        // owner, so an Operation must have one by then.
        if (owner != null) {
            _owner = owner;
            
            _owner.registerOperation(this);
        }
    }

    /**
     * <p>Starts the Operation. The given {@link Executor} is responsible for 
     * handling this Operation. If this has already been called on an Operation 
     * once, this method will throw a {@link DoubleStartException}.</p>
     *
     * @param executor The Operation's Executor.
     * @throws DoubleStartException if the Operation has already been called to
     *                            {@code start}.
     */
    public void start(Executor executor) throws DoubleStartException {
        // getAndSet makes the check-and-mark atomic, so of two concurrent callers only one can
        // reach the executor.
        if (_started.getAndSet(true)) {
            throw new DoubleStartException(
                    "An Operation can't be started more than once");
        }
        else {
            executor.execute(this);
        }
    }
    
    /**
     * <p>This method should not be called directly.</p>
     * 
     * <p>This {@code run} method defines the lifecycle of the Operation. 
     * Subclasses aren't meant to override this method: the work is defined in
     * {@link #doWork()} and this method only controls state transitions and
     * calling {@link #doWork()}.</p>
     */
    @Override
    public void run() {
        Thread thread = Thread.currentThread();
        String oldName = thread.getName();
        thread.setName(this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()));
        
        // Also covers run being called directly rather than through start, so that
        // triggerCompletion fires the work done signal.
        _started.set(true);
        
        try {
            // The transition fails if the Operation was paused, cancelled or suspended before it
            // ran; the check then waits or throws before any work is done.
            if (!compareAndSetState(OperationState.INITIALIZED,
                                    OperationState.ACTIVE)) {
                checkForInterruption();
            }
            
            doWork();
            
            // If the state changed during the work, for example through a pause, the check waits
            // for resume and the Operation only completes if it is active again.
            if(!compareAndSetState(OperationState.ACTIVE,
                    OperationState.COMPLETED)) {
                checkForInterruption();
                compareAndSetState(OperationState.ACTIVE,
                                   OperationState.COMPLETED);
            }
        }
        catch (SuspensionException e) {
            setState(OperationState.SUSPENDED);
        }
        catch (CancellationException e) {
            setState(OperationState.CANCELLED);
        }
        catch (Throwable e) {
        	DpsLog.e(DpsLogCategory.OPERATIONS, e);
        	
            synchronized (_throwableLock) {
                _throwable = e;
            }
            
            setState(OperationState.FAILED);
            
            // A failed non-terminal Operation keeps its resources and registrations so it can be
            // resumed later.
            if (isFailureTerminal()) {
                cleanUp();
            }
        }
        
        try {
			triggerCompletion(false);
		} catch (OperationException e) {
			DpsLog.e(DpsLogCategory.OPERATIONS, e);
		}
		
		thread.setName(oldName);
    }

    /**
     * <p>Dispatches the work done signal if the Operation was started, then
     * unregisters the Operation from its {@link OperationOwner} and the
     * {@link OperationManager} and dispatches the removed signal, unless the
     * Operation failed and is not failure terminal.</p>
     * 
     * @param override If true, the Operation is unregistered and removed without
     * checking if it's a failure terminal operation.
     * @throws OperationException if the work done signal was already triggered.
     */
    protected void triggerCompletion(boolean override) throws OperationException {    	
    	// Resetting _started allows resume to start the Operation again and makes sure the work
    	// done signal fires at most once per run.
    	if(_started.getAndSet(false)) {
	    	// A latch that is already at zero means completion has fired for this run, which is
	    	// treated as an error.
	    	if(_latch.getCount() == 0) {
	    		throw new OperationException(ViewerExceptionCode.DOUBLE_COMPLETION, "triggerCompletion has already been called!");
	    	}
	    	
	    	_latch.countDown();
	
	    	_workDoneSignal.dispatch(this);
    	}

        // A failed, non-terminal Operation stays registered unless override is set by cancel or
        // suspend.
        if (override || getState() != OperationState.FAILED || isFailureTerminal()) {
            _owner.operationComplete(this);
            
            _operationManager.operationComplete(this);
            
            _removedSignal.dispatch(this);
        }
    }

    /**
     * Override this method in subclasses. The work is done synchronously in the
     * Operation's thread while the Operation is active. An Operation becomes
     * complete once this method terminates normally.
     */
    protected void doWork() throws Throwable {
        // Left blank for subclasses to override.
    }
    
    /**
     * <p>Similar to {@link #checkForInterruption(boolean)} except that the 
     * calling thread will always wait if the operation is paused.</p>
     */
    protected void checkForInterruption() throws InterruptedException {
        // Passing false means a paused Operation blocks here instead of throwing PausedException.
        checkForInterruption(false);
    }

    /**
     * <p>To be called to cooperatively respond to {@link #cancel()},
     * {@link #pause()}, or {@link #suspend()}. If the Operation is cancelled,
     * it is cleaned up and a {@link CancellationException} is thrown. If it is
     * suspended, a {@link SuspensionException} is thrown. If it is paused and
     * throwOnPause is true, a {@link PausedException} is thrown, otherwise the
     * Operation's thread waits until it is resumed or halted.</p>
     *
     * @throws InterruptedException if the operation is paused and 
     *                            {@link #waitForResume()} is interrupted
     */
    protected synchronized void checkForInterruption(boolean throwOnPause) 
            throws InterruptedException {
        if (wasInterrupted()) {
            if (!isPaused()) {
                if (isCancelled()) {
                    cleanUp();
                    
                    // cleanUp runs only on cancellation; a suspended Operation keeps its resources
                    // so it can continue elsewhere.
                    throw new CancellationException();
                }
                else {
                    throw new SuspensionException();
                }
            }
            else {
                try {
                    if (throwOnPause) {
                        throw new PausedException();
                    }
                    else {
                        // Both cancel and suspend call notifyAll, and waitForResume turns either
                        // one into an InterruptedException that is mapped to the matching
                        // exception below.
                        waitForResume();
                    }
                } catch (InterruptedException e) {
                    if (isCancelled()) {
                        cleanUp();
                        
                        throw new CancellationException();
                    }
                    else if (isSuspended()) {
                        throw new SuspensionException();
                    }
                    else {
                        // Any other interrupt is passed on as it is, and run then records the
                        // Operation as FAILED.
                        throw e;
                    }
                }
            }
        }
    }
    
    /**
     * @return {@code true} if the Operation is paused, cancelled or suspended,
     * otherwise {@code false}
     */
    protected boolean wasInterrupted() {
        synchronized(_stateLock) {
            return _state == OperationState.PAUSED || _state == OperationState.CANCELLED
                    || _state == OperationState.SUSPENDED;
        }
    }
    
    /**
     * <p>Causes the calling thread to wait until the operation's state is no longer
     * {@link OperationState#PAUSED}</p>
     * 
     * @throws InterruptedException if the operation goes to state
     * {@link OperationState#CANCELLED} or {@link OperationState#SUSPENDED}
     */
    protected void waitForResume() throws InterruptedException {
        // The state is checked again after every wake-up, so spurious wake-ups and other notifyAll
        // calls keep the thread waiting while the state is still PAUSED.
        while (getState() == OperationState.PAUSED) {
            // The caller must hold this object's monitor, as checkForInterruption does, or this
            // throws IllegalMonitorStateException.
            wait();

            synchronized (_stateLock) {
                if (_state == OperationState.CANCELLED ||
                    _state == OperationState.SUSPENDED) {
                    throw new InterruptedException("Operation was halted via cancel or suspend");
                }
            }
        }
    }
    
    /**
     * <p>Sets the Operation's progress and dispatches the progress signal.</p>
     *
     * @param progress The Operation's new progress.
     */
    protected void updateProgress(T progress) {
        synchronized(_progressLock) {
            setProgress(progress);
            
            // The signal is null until postConstruct runs, so early progress updates are stored
            // without being dispatched.
            if (_progressSignal != null) {
                _progressSignal.dispatch(this);
            }   
        }    
    }
    
    /**
     * Sets the progress of the {@link Operation} without dispatching a change event.
     */
    protected void setProgress(T progress)
    {
        synchronized(_progressLock) {
            _progress = progress;
        }
    }

    /**
     * <p>Allows cleanup work to be done without throwing an exception.</p>
     */
    protected void cleanUp() { }

    /**
     * <p>Atomically sets the state to {@code newState} if the current state
     * equals {@code state}.</p>
     *
     * @param state    The state that is predicted to be this operation's 
     *                 current.
     * @param newState The new state of this Operation if it was in {@code
     *                 state}.
     * @return true if the state change occurred.
     */
    public boolean compareAndSetState(OperationState state, 
                                      OperationState newState){
        synchronized(_stateLock) {
            boolean success = false;
            
            // setState takes the same lock again, which is allowed because Java locks are
            // reentrant, so the check and the set happen as one step.
            if (_state.equals(state)) {
                success = true;

                setState(newState);
            }
            
            return success;
        }
    }

    /**
     * <p>Pauses this operation if it is pausable and active or initialized.</p>
     * 
     * @return true if the Operation is now paused
     */
    public boolean pause() {
    	boolean retVal = true;
    	
    	synchronized(_stateLock) {
    		// Pausing an already paused Operation returns true without changing anything; other
    		// states return false.
    		if(!_state.equals(OperationState.PAUSED)) {
    			if(_isPausable && (_state.equals(OperationState.ACTIVE) || _state.equals(OperationState.INITIALIZED))) {
    				setState(OperationState.PAUSED);
    			} else {
    				retVal = false;
    			}
    		}
    	}
    	
    	return retVal;
    }
    
    /**
     * <p>Resumes this operation if it has been previously paused and wakes its
     * waiting thread. If the Operation is not running, it is started again.</p>
     *
     * @return {@code true} if the {@code Operation} was previously paused and
     * is now active, or was started again
     */
    public boolean resume() {
    	boolean retVal = false;
    	
    	// The monitor must be held for notifyAll; _stateLock is taken inside it, the same order
    	// cancel and suspend use.
    	synchronized (this) {
	    	synchronized(_stateLock) {
	    		if(_state.equals(OperationState.PAUSED)) {
	    			setState(OperationState.ACTIVE);
	    			
	    			retVal = true;
	    			
	    			notifyAll();
	    		}
	    	}
    	}
    	
    	// The operation is not running, start over
    	if(!_started.get()) {
			try {
                setState(OperationState.ACTIVE);
                
				_throwable = null;
				// A new latch is needed because the previous run already counted it down, and
				// triggerCompletion would otherwise throw DOUBLE_COMPLETION.
				_latch = new CountDownLatch(1);

				start(_executor);
				
	    		retVal = true;
			} catch (DoubleStartException e) {
				DpsLog.w(DpsLogCategory.OPERATIONS, e, "Tried to start this operation [%s], but it was already started.", this);
			}
    	}
    	
    	return retVal;
    }
    
    /**
     * <p>Halts this operation so that it never completes. A running Operation
     * is notified and removed once it actually halts; otherwise it is cleaned
     * up and removed right away.</p>
     * 
     * @return true if the {@link Operation} can be cancelled
     */
    public boolean cancel() {
    	boolean retVal = true;
    	
        if (_isCancelable) {
        	// the main thread must atomically set the state to cancelled AND the trigger completion handler
        	// needs to know if the Operation was failed when this method was called
        	boolean wasFailed;
        	boolean wasCancelled;
        	
        	synchronized(_stateLock) {
        		if (_state == OperationState.COMPLETED) {
        			return false;
        		}
        		wasFailed = _state == OperationState.FAILED;
        		wasCancelled = _state == OperationState.CANCELLED;
        		
                setState(OperationState.CANCELLED);
        	}

	    	// A running Operation is only woken here; its own thread cleans up and completes. An
	    	// idle or already failed one is finished here right away.
	    	if ((_started.get() && !wasFailed) || wasCancelled) {		
	            synchronized(this) {
	                notifyAll();
	            }
	        }
	    	else {
	    		cleanUp();
	    		
	    		try {
					triggerCompletion(true);
				} catch (OperationException e) {
					DpsLog.e(DpsLogCategory.OPERATIONS, e);
				}
	    	}
        } else {
        	retVal = false;
        }
        
        return retVal;
    }
    
    /**
     * Halts an Operation so execution can resume elsewhere. The Operation's
     * thread is notified and triggers completion itself; if it is not running,
     * completion is triggered on the executor.
     * 
     * @return true
     */
    public boolean suspend() {
    	// Completion is sent to the executor instead of run inline, unlike cancel, so the caller
    	// is not blocked by the completion handlers.
    	setState(OperationState.SUSPENDED);
    	
        synchronized (this) {
            notifyAll();
        }
        
        if (!_started.get()) {
        _executor.execute(new Runnable() {
			@Override
			public void run() {
		        try {
					triggerCompletion(true);
				} catch (OperationException e) {
					DpsLog.e(DpsLogCategory.OPERATIONS, e);
				}
			}
        });
        }
        
        return true;
    }

    /**
     *
     * @return The Operation's ID string.
     */
    public String getId() {
        synchronized(_idLock) {
            return _id;
        }
    }

    /**
     *
     * @param id The Operation's ID string.
     */
    public void setId(String id) {
        synchronized(_idLock) {
            _id = id;
        }
    }

    /**
     *
     * @return The {@link OperationOwner} of the Operation.
     */
    public OperationOwner getOwner() {
        return _owner;
    }

    /**
     *
     * @return The Operation's current {@link OperationState}.
     */
    public OperationState getState() {
        synchronized(_stateLock) {
            return _state;
        }
    }

    /**
     * Sets the state without checking the current one, unlike
     * {@link #compareAndSetState(OperationState, OperationState)}, and
     * dispatches the state change signal if the state changed.
     * 
     * @param state The value to set the state to.
     * @return The state before change.
     */
    protected OperationState setState(OperationState state) {
        synchronized(_stateLock) {
            OperationState oldState = _state;
            
            // Setting the same state again dispatches nothing.
            if (!_state.equals(state)) {
                _state = state;
                
                if (_stateChangeSignal != null) {
                	_stateChangeSignal.dispatch(this);
                }
            }
            
            return oldState;
        }
    }
    
    /**
     *
     * @return {@code true} iff the Operation's state is {@link OperationState#ACTIVE}
     */
    public boolean isActive() {
        return getState() == OperationState.ACTIVE;
    }
    
    /**
     *
     * @return {@code true} iff the Operation's state is {@link OperationState#CANCELLED}
     */
    public boolean isCancelled() {
        return getState() == OperationState.CANCELLED;
    }
    
    /**
     *
     * @return {@code true} iff the Operation's state is {@link OperationState#PAUSED}
     */
    public boolean isPaused() {
        return getState() == OperationState.PAUSED;
    }
    
    /**
     *
     * @return {@code true} iff the Operation's state is {@link OperationState#SUSPENDED}
     */
    public boolean isSuspended() {
        return getState() == OperationState.SUSPENDED;
    }
    
    /**
     *
     * @return {@code true} iff the Operation's state is {@link OperationState#COMPLETED} or later
     */
    public boolean isDone() {
        // Depends on the declaration order of OperationState: COMPLETED and every state declared
        // after it count as done.
        return getState().compareTo(OperationState.COMPLETED) >= 0;
    }

    /**
     *
     * @return {@code true} iff the Operation can be cancelled
     */
    public boolean isCancelable() {
        return _isCancelable;
    }
    
    /**
     *
     * @return {@code true} iff the Operation can be paused
     */
    public boolean isPausable() {
        return _isPausable;
    }

    /**
     *
     * @return {@code true} iff the Operation can report definite progress
     */
    public boolean isDeterminate() {
        return _isDeterminate;
    }

    /**
     *
     * @return {@code true} iff the Operation is failure terminal.
     */
    public boolean isFailureTerminal() {
        synchronized(_isFailureTerminalLock) {
            return _isFailureTerminal;
        }
    }

    /**
     *
     * @return The Operation progress.
     */
    public T getProgress() {
        synchronized(_progressLock) {
            return _progress;
        }
    }  

    /**
     *
     * @return The Operation throwable, if any.
     */
    public Throwable getThrowable() {
        synchronized(_throwableLock) {
            return _throwable;
        }
    }
    
    /**
     *
     * @return {@code true} iff the Operation uses custom states.
     */
    public boolean isStateChanging() {
    	return _isStateChanging;
    }

    /**
     *
     * @return This Operation's work done {@link Signal}. It is dispatched when
     * the Operation's work has finished.
     */
    public Signal<Operation<T>> getWorkDoneSignal() {
        return _workDoneSignal;
    }

    /**
     * @return This Operation's state change {@link Signal}. It is dispatched
     * every time the Operation's state changes.
     */
    public Signal<Operation<T>> getStateChangeSignal() {
    	return _stateChangeSignal;
    }
    
    /**
     * @return This Operation's removed signal. It is dispatched after the
     * Operation has been removed from its owner and the {@link OperationManager}.
     */
    public Signal<Operation<T>> getRemovedSignal() {
    	return _removedSignal;
    }
    
    /**
     * @return This Operation's progress change {@link Signal}. It is dispatched
     * by {@link #updateProgress(Object)}.
     */
    public Signal<Operation<T>> getProgressSignal() {
    	return _progressSignal;
    }

    /**
     * @param _key The {@link ModificationKey} kept by this operation.
     */
    public void provideKey(ModificationKey _key) {
        this._key = _key;
    }
}
