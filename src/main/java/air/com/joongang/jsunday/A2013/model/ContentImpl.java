/*
 * Base model for a downloadable content item whose row is stored through an ORMLite DAO that each
 * subclass supplies. A read-write lock guards the mutable fields. Mutating methods snapshot the
 * derived canDownload/canArchive/canUpdate flags, change the state, release the write lock, then
 * dispatch the direct change plus any derived flags that flipped on _changedSignal. Key-guarded
 * methods require the current ModificationKey, which goes to the single state-changing operation
 * when it registers and is replaced when that operation completes. _persisted is cleared when a
 * stored field changes, so persist writes only when dirty. postConstruct must run before any
 * change is dispatched, because it creates the signal.
 */
package air.com.joongang.jsunday.A2013.model;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.library.operation.Operation;
import air.com.joongang.jsunday.A2013.persistence.ModelObjectCache;
import air.com.joongang.jsunday.A2013.persistence.PersistenceManager;
import air.com.joongang.jsunday.A2013.persistence.PostConstruct;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.signal.collection.SignalingHashMap;
import air.com.joongang.jsunday.A2013.signal.collection.SignalingMap;
import air.com.joongang.jsunday.A2013.utils.FileUtils;
import air.com.joongang.jsunday.A2013.utils.ModificationKey;
import air.com.joongang.jsunday.A2013.utils.StorageLocation;
import air.com.joongang.jsunday.A2013.utils.StorageUtils;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;

import com.google.common.base.Objects;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

@SuppressWarnings("serial")
public abstract class ContentImpl<T> implements Content<T>, PostConstruct
{
	/**
	 * Marker type whose single instance, NEW_INSTANCE, selects the constructor for brand-new items
	 * instead of the no-argument one.
	 */
	protected static class NewInstanceKey {}
	public static final NewInstanceKey NEW_INSTANCE = new NewInstanceKey();
	
	protected SignalFactory.SignalImpl<List<PropertyChange<T>>> _changedSignal;
	
	@Inject 
	PersistenceManager _persistenceManager;
	@Inject 
	SignalFactory _signalFactory;
	@Inject
	BackgroundExecutor _executor;
	@Inject
	FileUtils _fileUtils;
	@Inject
	StorageUtils _storageUtils;
	
	/**
	 * Field initializers run before this body, so the set(true) sticks: objects built this way
	 * count as already stored and persist does nothing until a field changes. _localStorageId is
	 * not set here, and the stored operation reference is resolved lazily on first access.
	 */
	ContentImpl(){ _persisted.set(true); }
	
	@DatabaseField(columnName = "volumeId")
	protected String _volumeId;
	
	protected ModificationKey modificationKey = new ModificationKey();
	
	protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
	protected final Lock _readLock = _lock.readLock();
	protected final Lock _writeLock = _lock.writeLock();
	
	
	/**
	 * Every operation owned by this item, keyed by operation id, including the state-changing one.
	 */
	protected final SignalingHashMap<String, Operation<?>> _currentOperations = new SignalingHashMap<String, Operation<?>>();
	@DatabaseField(columnName = "currentServerVersion")
	protected int _currentServerVersion = -1;
	@DatabaseField(columnName = "installedVersion")
	protected int _installedVersion = -1;
	@DatabaseField(columnName = "isInstalled")
	protected boolean _isInstalled = false;
	@DatabaseField(columnName = "shouldPersist")
	protected boolean _shouldPersist = true;	
	/**
	 * On loaded objects this is false and the foreign column yields an operation holding only its
	 * id, which _getCurrentStateChangingOperation replaces with the full operation once.
	 */
	private AtomicBoolean _haveLoadedCurrentStateChangingOperation = new AtomicBoolean(false);
	@DatabaseField(columnName = "currentStateChangingOperation", foreign = true)
	protected Operation<?> _currentStateChangingOperation = null;
	@DatabaseField(columnName = "tempFile", dataType = DataType.SERIALIZABLE)
	protected File _tempFile = null;
	@DatabaseField(columnName = "localRoot", dataType = DataType.SERIALIZABLE)
	protected File _root = null;
	
	/**
	 * True while the database row matches memory; _unpersisted is set once unpersist has deleted
	 * the row, after which persist never writes.
	 */
	protected final AtomicBoolean _persisted = new AtomicBoolean(false);
	protected final AtomicBoolean _unpersisted = new AtomicBoolean(false);
	
	private boolean _hasPostConstructed = false;
	
	public ContentImpl(NewInstanceKey key)
	{
		// A random UUID becomes the primary key, the temp-file prefix and the storage directory
		// name.
		_localStorageId = UUID.randomUUID().toString();
		// A new item has no stored operation to resolve, and it is not yet in the database, so the
		// first persist writes it.
		this._haveLoadedCurrentStateChangingOperation.set(true);
		this._persisted.set(false);
	}
	
	@Override
	public void postConstruct()
	{
		this._hasPostConstructed = true;
		// Created here and not in a constructor, because _signalFactory is only filled by field
		// injection after construction.
		_changedSignal = _signalFactory.<List<PropertyChange<T>>>createSignal();
	}

	@Override
	public boolean shouldPostConstruct()
	{
		return !this._hasPostConstructed;
	}
	
	protected void addToCache(Class<T> clazz)
	{
		try
		{
			// The cast requires the DAO's object cache to be a ModelObjectCache; this instance is
			// registered under its storage id.
			ModelObjectCache objectCache = (ModelObjectCache) this.getInternalDao().getObjectCache();
			objectCache.silentPut(clazz, _localStorageId, this.getTyped());
		}
		catch(SQLException e)
		{
			DpsLog.e(DpsLogCategory.DATABASE, e, "The was a problem adding an [%s] to the database cache", this);
		}
	}
	
	public SignalingMap<String, Operation<?>> getCurrentOperations()
	{
		_readLock.lock();
		// Returns the live map, not a copy; the read lock only covers fetching the reference.
		try { return _currentOperations; }
		finally{ _readLock.unlock(); }
	}
	
	public Operation<?> getCurrentStateChangingOperation()
	{ return this._getCurrentStateChangingOperation(); }
	
	@SuppressWarnings("unchecked")
	protected Operation<?> _getCurrentStateChangingOperation()
	{
		// Synchronizing on the flag keeps the one-time load to a single thread.
		synchronized(_haveLoadedCurrentStateChangingOperation)
		{
			// getAndSet both tests and marks the load as done, so a null reference or a failed
			// load is never retried.
			if(_haveLoadedCurrentStateChangingOperation.getAndSet(true) || _currentStateChangingOperation == null)
			{ // We have...
			}
			else
			{
				try
				{
					// A null result leaves the field null, which frees the item for a new
					// state-changing operation.
					_currentStateChangingOperation = Operation.getOperationById(this, _currentStateChangingOperation.getId());
					
					if(_currentStateChangingOperation != null)
					{
						_currentStateChangingOperation.setOwner(this);
						_currentOperations.put(_currentStateChangingOperation.getId(), _currentStateChangingOperation);	
					}					
				}
				catch (SQLException e)
				{ DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load [%s] from the database", this); }
			}
		}
		
		// registerOperation and operationComplete call this while already holding the write lock;
		// ReentrantReadWriteLock lets the writer also take the read lock, so this does not
		// deadlock.
		_readLock.lock();
		
		try { return _currentStateChangingOperation; }
		finally
		{
			_readLock.unlock();
		}
	}
	
	/**
	 * A state-changing operation also becomes the current one and receives the modification key,
	 * so from then on it can call the key-guarded setters.
	 */
	public void registerOperation(Operation<?> operation)
	{
		List<PropertyChange<T>> changes = null;
		
		_writeLock.lock();
		Queue<Object> oldValues = null;
		
		try
		{
			// Snapshot compared after unlock, so that only the derived flags that flipped are
			// reported.
			oldValues = this.getCalculatedPropertyValues();
			
			if(operation.isStateChanging())
			{
				Operation<?> currentStateChangingOperation = _getCurrentStateChangingOperation();
				
				// Accepted when there is no current operation, or the current one is the same
				// object, is equal, has no id, or has the same id. Registering a second operation
				// with a different id throws; the finally block still unlocks and dispatches
				// nothing.
				if(currentStateChangingOperation == null ||
						currentStateChangingOperation.equals(operation) ||
						currentStateChangingOperation.getId() == null || 
						currentStateChangingOperation.getId().equals(operation.getId()))
				{ // Your cool
				}
				else
				{
					throw new IllegalArgumentException("Cannot add a StateChanging Operation when one already exists");
				}
				
				// Re-registering the current operation produces no event and no persist, but still
				// hands over the key below.
				if(_getCurrentStateChangingOperation() == operation)
				{ // It's been happily added
				}
				else
				{
					_currentStateChangingOperation = operation;
					_persisted.set(false);
					changes = PropertyChange.createList(this, "currentStateChangingOperation", null, _getCurrentStateChangingOperation());
				}
				
				operation.provideKey(modificationKey);
				
				// Background persist
				if(changes != null) {
					// Runs on the executor, so this returns without waiting; the task's persist
					// takes the read lock and therefore waits until this method releases the write
					// lock.
					backgroundPersist();
				}
			}
			
			_currentOperations.put(operation.getId(), operation);
		}
		finally
		{
			_writeLock.unlock();
		
			// Dispatch happens after the write lock is released, so listeners can read this item;
			// it happens only when the state-changing operation was newly set.
			if(changes != null)
			{
				changes.addAll(this.getCalculatedChanges(oldValues));
				_changedSignal.dispatch(changes);
			}
		}
	}
	
	private void backgroundPersist()
	{
		FutureTask<Object> task = new FutureTask<Object>(new Runnable() {
			@Override
			public void run() {
				try {
					persist();
				} catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist content [%s]", ContentImpl.this);
				}
			}
		}, null);
		_executor.execute(task);
	}
	
	/**
	 * When the finished operation was the state-changing one, the slot is cleared and the key
	 * replaced, so that operation's old key no longer passes validateKey.
	 */
	public void operationComplete(Operation<?> operation)
	{
		List<PropertyChange<T>> changes = null;
		
		_writeLock.lock();
		Queue<Object> oldValues = null;
		
		try
		{
			oldValues = this.getCalculatedPropertyValues();
			
			_currentOperations.remove(operation.getId());
			
			if(this._getCurrentStateChangingOperation() == operation)
			{
				_currentStateChangingOperation = null;
				_persisted.set(false);
				
				modificationKey = new ModificationKey();
				changes = PropertyChange.createList(this, "currentStateChangingOperation", operation, null);
			}
		}
		finally
		{
			_writeLock.unlock();

			if(changes != null)
			{
				changes.addAll(this.getCalculatedChanges(oldValues));
				_changedSignal.dispatch(changes);
			}
		}
		
		try
		{
			// Called on the caller's thread after every completion; persist writes only if
			// something is dirty.
			persist();
		}
		catch(SQLException e)
		{
			DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist content [%s]", this);
		}
	}
	
	public int getCurrentServerVersion()
	{
		_readLock.lock();
		try { return _currentServerVersion; }
		finally{ _readLock.unlock(); }
	}
	
	/**
	 * The event for currentServerVersion is dispatched even when the value was already -1.
	 */
	public void markForDeletion(ModificationKey key)
	{
		if(validateKey(key) == false) throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		
		_writeLock.lock();
		int oldCurrentServerVersion = _currentServerVersion;
		Queue<Object> oldValues = null;
		
		try
		{
			oldValues = this.getCalculatedPropertyValues();
			_currentServerVersion = -1;
			_persisted.set(false);
		}
		finally
		{
			_writeLock.unlock();
			List<PropertyChange<T>> changes = PropertyChange.createList(this, "currentServerVersion", oldCurrentServerVersion, _currentServerVersion);
			changes.addAll(this.getCalculatedChanges(oldValues));
			_changedSignal.dispatch(changes);
		}
	}
	
	public int getInstalledVersion()
	{
		_readLock.lock();
		try { return _installedVersion; }
		finally{ _readLock.unlock(); }
	}
	
	public boolean isInstalled()
	{
		_readLock.lock();
		try { return _isInstalled; }
		finally{ _readLock.unlock(); }
	}
	
	public boolean shouldPersist()
	{
		_readLock.lock();
		try { return _shouldPersist; }
		finally{ _readLock.unlock(); }
	}
	
	/**
	 * Checked before taking the lock because it may load from the database; for example, not
	 * installed, installed version -1 and no state-changing operation gives true.
	 */
	public boolean canDownload()
	{
		boolean isNew = this.isNewStateChangingOperationAllowed();
		
		_readLock.lock();
		try{ return isNew && !_isInstalled && _installedVersion == -1; }
		finally{ _readLock.unlock(); }
	}
	
	public boolean canArchive()
	{
		boolean isNew = this.isNewStateChangingOperationAllowed();
		
		_readLock.lock();
		try{ return isNew && _isInstalled; }
		finally{ _readLock.unlock(); }
	}
	
	/**
	 * For example, installed 3 and server 4 with no state-changing operation gives true; a server
	 * version of -1 or an installed version of -1 gives false.
	 */
	public boolean canUpdate()
	{	
		boolean isNew = this.isNewStateChangingOperationAllowed();
		
		_readLock.lock();
		try{ return isNew && _installedVersion > -1 && _currentServerVersion != -1 && _installedVersion != _currentServerVersion; }
		finally{ _readLock.unlock(); }
	}
	
	public void setInstalledVersion(ModificationKey key, int installedVersion)
	{		
		if(validateKey(key) == false) throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		
		List<PropertyChange<T>> changes = new ArrayList<PropertyChange<T>>();
		_writeLock.lock();
		try
		{
			// An equal value returns with no event and without marking the item dirty.
			if(_installedVersion != installedVersion)
			{
				Queue<Object> oldValues = this.getCalculatedPropertyValues();
				
				changes.add(new PropertyChange<T>(this, "installedVersion", _installedVersion, installedVersion));
				_installedVersion = installedVersion;
				_persisted.set(false);
				
				changes.addAll(this.getCalculatedChanges(oldValues));
			}
		}
		finally
		{
			_writeLock.unlock();
			if(changes.size() > 0)
			{
				_changedSignal.dispatch(changes);
			}
		}
	}
	
	public void setInstalled(ModificationKey key, boolean isInstalled)
	{
		if(validateKey(key) == false) throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		
		// In this branch the list always holds the isInstalled entry, so the signal always fires.
		if(_isInstalled != isInstalled)
		{
			List<PropertyChange<T>> changes = new ArrayList<PropertyChange<T>>();
			Queue<Object> oldValues = this.getCalculatedPropertyValues();
			
			changes.add(new PropertyChange<T>(this, "isInstalled", _isInstalled, isInstalled));
			_writeLock.lock();
			try
			{
				_isInstalled = isInstalled;
				_persisted.set(false);
			}
			finally
			{
				_writeLock.unlock();
				
				changes.addAll(this.getCalculatedChanges(oldValues));
				if(changes.size() > 0)
				{
					_changedSignal.dispatch(changes);
				}
			}
		}
	}
	
	public void setShouldPersist(ModificationKey key, boolean shouldPersist)
	{
		if(validateKey(key) == false) throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		
		// No change event is dispatched for shouldPersist; only the dirty flag is cleared.
		if(_shouldPersist != shouldPersist)
		{
			_writeLock.lock();
			try
			{
				_shouldPersist = shouldPersist;
				_persisted.set(false);
			}
			finally
			{
				_writeLock.unlock();
			}
		}
	}
	
	/**
	 * Creates the file in the app cache directory on first use, or again if it no longer exists,
	 * using the storage id as prefix; the stored path is saved on the next persist.
	 */
	public File getTempFile(ModificationKey key) throws IOException
	{
		_writeLock.lock();
		
		try
		{
			if(validateKey(key) == false) throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
			
			if(_tempFile == null || !_tempFile.exists())
			{
				File outputDir = MainApplication.getAppContext().getCacheDir();
				_tempFile = File.createTempFile(_localStorageId, "temp_folio", outputDir);
				
				_persisted.set(false);
			}
			
			return _tempFile;
		}
		finally
		{
			_writeLock.unlock();
		}
	}
	
	/**
	 * Takes the write lock because it may set _root. With no volume id, the path under the
	 * currently selected location is returned uncached, so it follows later changes of the
	 * selection. With a volume id, the path is cached in _root and saved on the next persist.
	 * Returns null when the location or its directory is unavailable.
	 */
	public File getRoot()
	{
		_writeLock.lock();
		
		try
		{
			if(_root == null)
			{
				if(_volumeId == null)
				{
					final StorageLocation location = _storageUtils.getLocation(_storageUtils.getSelectedLocationVolumeId());
					if(location == null) return null;
					
					File rootDirectory = location.getFile();
					if(rootDirectory == null) return null;
					
					return _fileUtils.createFile(rootDirectory, this.getLocalStorageId());
				}
				else
				{
					final StorageLocation location = _storageUtils.getLocation(_volumeId);
					if(location == null) return null;
					
					File rootDirectory = location.getFile();
					if(rootDirectory == null) return null;
					
					_root = _fileUtils.createFile(rootDirectory, this.getLocalStorageId());
					_persisted.set(false);
				}
			}
			
			return _root;
		}
		finally
		{
			_writeLock.unlock();
		}
	}
	
	public String getLocalStorageId()
	{		
		_readLock.lock();
		try { return _localStorageId; }
		finally{ _readLock.unlock(); }
	}
	
	public void setVolumeId(ModificationKey key, String volumeId)
	{	
		if(validateKey(key) == false) throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		
		_writeLock.lock();
		try 
		{
			// Objects.equal treats two nulls as equal, so setting null on an item with no volume
			// does not mark it dirty.
			if(!Objects.equal(volumeId, _volumeId))
			{
				_volumeId = volumeId;
				_persisted.set(false);
			}
		}
		finally 
		{
			_writeLock.unlock();
		}
	}
	
	public String getVolumeId()
	{
		_readLock.lock();
		try { return _volumeId; }
		finally{ _readLock.unlock(); }
	}
	
	/**
	 * Deletes the item's files; it no longer counts as installed.
	 */
	void reset()
	{
		// The root is resolved before _volumeId is cleared, so the files on the item's own volume
		// are deleted; the item's own key is used, and each setter dispatches its own events.
		File root = getRoot();
		if(root != null && root.exists())
		{
			_fileUtils.recursiveDelete(root, null);
		}
		setInstalled(modificationKey, false);
		setInstalledVersion(modificationKey, -1);

		_writeLock.lock();
		try
		{
			_root = null;
			_volumeId = null;
			_persisted.set(false);
		}
		finally
		{
			_writeLock.unlock();
		}
	}
	
	
	// ** Other interface methods **
	
	public Signal<List<PropertyChange<T>>> getChangedSignal()
	{ return _changedSignal; }
	
	/**
	 * May hit the database on its first call, through the lazy operation load.
	 */
	public boolean isNewStateChangingOperationAllowed()
	{ return _getCurrentStateChangingOperation() == null; }
	
	// ** Helper methods **
	
	protected Queue<Object> getCalculatedPropertyValues()
	{
		// The order must match getCalculatedChanges, which removes the values as canDownload,
		// canArchive, canUpdate.
		Queue<Object> oldValues = new LinkedList<Object>();
		oldValues.add(this.canDownload());
		oldValues.add(this.canArchive());
		oldValues.add(this.canUpdate());
		return oldValues;
	}
	
	protected List<PropertyChange<T>> getCalculatedChanges(Queue<Object> oldValues)
	{
		List<PropertyChange<T>> changes = new ArrayList<PropertyChange<T>>();
		
		// peek returns null on an empty queue, so a snapshot with fewer than three entries throws;
		// the Boolean is unboxed, so values are compared, not references.
		if(oldValues.peek() != null)
		{
			Object oldValue = null;
			if(((Boolean) (oldValue = oldValues.remove())) != this.canDownload())
			{ changes.add(new PropertyChange<T>(this, "canDownload", oldValue, this.canDownload()));  }
		}
		else throw new IllegalArgumentException("The provided oldValues appears to be malformed");
		
		if(oldValues.peek() != null)
		{
			Object oldValue = null;
			if(((Boolean) (oldValue = oldValues.remove())) != this.canArchive())
			{ changes.add(new PropertyChange<T>(this, "canArchive", oldValue, this.canArchive()));  }
		}
		else throw new IllegalArgumentException("The provided oldValues appears to be malformed");
		
		if(oldValues.peek() != null)
		{
			Object oldValue = null;
			if(((Boolean) (oldValue = oldValues.remove())) != this.canUpdate())
			{ changes.add(new PropertyChange<T>(this, "canUpdate", oldValue, this.canUpdate()));  }
		}
		else throw new IllegalArgumentException("The provided oldValues appears to be malformed");
		
		return changes;
	}
	
	/**
	 * Returns the value to keep: newValue if it is set and differs, recording the change, else
	 * oldValue. Call with the write lock held, or while constructing.
	 */
	protected <V> V changeValue(List<PropertyChange<T>> changes, String propertyName, V oldValue, V newValue)
	{
		// A null newValue means no update, so a field cannot be cleared through this. For example,
		// old 5 and new 5 returns 5 unchanged, while old 5 and new 7 records 5→7 and marks the
		// item dirty.
		if(newValue == null || newValue.equals(oldValue)) return oldValue;

		changes.add(new PropertyChange<T>(this, propertyName, oldValue, newValue));
		_persisted.set(false);
		return newValue;
	}
	
	/**
	 * Null fallbacks are false for booleans and -1 for numbers, matching the -1 "unknown"
	 * convention of the version fields.
	 */
	protected boolean safeAssign(Boolean value)
	{ return value != null ? value : false; }
	protected int safeAssign(Integer value)
	{ return value != null ? value : -1; }
	protected long safeAssign(Long value)
	{ return value != null ? value : -1; }
	
	public boolean validateKey(ModificationKey key)
	{
		_readLock.lock();
		// Identity comparison: only the exact instance currently held passes.
		try{ return key == modificationKey; }
		finally{ _readLock.unlock(); }
	}
	
	// ** Persistence **
	@SuppressWarnings("unchecked")
	private T getTyped(){ return (T) this; }
	
	public void persist() throws SQLException
	{
		_readLock.lock();
		try
		{
			// getAndSet lets only one concurrent persist write per change; the flag is set before
			// the write, so after a failed createOrUpdate it stays set until a later change clears
			// it.
			if(_persisted.getAndSet(true) || _unpersisted.get())
			{ // We have or we can't
			}
			else
			{
				this.getInternalDao().createOrUpdate(this.getTyped());
			}
		}
		finally
		{
			_readLock.unlock();
		}
	}
	
	public void unpersist() throws SQLException
	{
		_writeLock.lock();
		try
		{
			if(_unpersisted.getAndSet(true)){ } // We have
			else
			{
				// _unpersisted is set before the delete, so a failing delete is not retried;
				// setting _persisted makes later persist calls skip.
				this.getInternalDao().delete(this.getTyped());
				_persisted.set(true);
			}
		}
		finally
		{
			_writeLock.unlock();
		}
	}
	
	// ** DB fields **
	
	@DatabaseField(columnName = "localStorageId", id = true)
	protected String _localStorageId;
	
	// ** Abstract methods **
	
	protected abstract Dao<T, String> getInternalDao() throws SQLException;
}
