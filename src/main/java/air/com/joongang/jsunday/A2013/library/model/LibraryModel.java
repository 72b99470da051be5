/*
 * Holds the library's folios and subscriptions in signaling maps that are loaded lazily from the
 * database on first access. It also serializes state-changing work such as update, sign-in,
 * sign-out and subscribe, so that at most one such operation is registered at a time. Mutators
 * require the ModificationKey, which registerOperation hands to the registered state-changing
 * operation; operationComplete replaces the key afterwards, so an old key stops working. Changes
 * to sign-in state, the current operation and subscription status are announced through one
 * changed signal. Load flags carry their own locks, and other shared state is guarded by the
 * instance monitor.
 */
package air.com.joongang.jsunday.A2013.library.model;

import air.com.joongang.jsunday.A2013.auth.AuthenticationProvider;
import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.library.operation.LibraryUpdate;
import air.com.joongang.jsunday.A2013.library.operation.Operation;
import air.com.joongang.jsunday.A2013.library.operation.OperationFactory;
import air.com.joongang.jsunday.A2013.library.operation.OperationOwner;
import air.com.joongang.jsunday.A2013.library.operation.SignIn;
import air.com.joongang.jsunday.A2013.library.operation.SignOut;
import air.com.joongang.jsunday.A2013.library.operation.Subscribe;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.model.FolioFactory;
import air.com.joongang.jsunday.A2013.model.PropertyChange;
import air.com.joongang.jsunday.A2013.model.Subscription;
import air.com.joongang.jsunday.A2013.persistence.PersistenceManager;
import air.com.joongang.jsunday.A2013.purchasing.PurchasingService;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.signal.collection.SignalingHashMap;
import air.com.joongang.jsunday.A2013.signal.collection.SignalingMap;
import air.com.joongang.jsunday.A2013.utils.AssetUtils;
import air.com.joongang.jsunday.A2013.utils.ModificationKey;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The representation of the library, and all its contents
 */
@Singleton
public class LibraryModel implements OperationOwner {

	@Inject
	PersistenceManager _persistenceManager;
	@Inject
	OperationFactory _operationFactory;
	@Inject
	BackgroundExecutor _executor;
	@Inject
	SignalFactory _signalFactory;
	@Inject
	FolioFactory _folioFactory;
	@Inject
	AssetUtils _assetUtils;
	@Inject
	SettingsService _settingsService;
	
	/**
	 * Checked by identity in validateKey. It is replaced with a fresh instance whenever the
	 * state-changing operation completes.
	 */
	protected ModificationKey _modificationKey = new ModificationKey();
	
	/**
	 * Every registered operation, keyed by id, whether state-changing or not. Entries are removed
	 * in operationComplete.
	 */
	protected final SignalingHashMap<String,Operation<?>> _currentOperations = new SignalingHashMap<String,Operation<?>>();
	/**
	 * Holds at most one operation; registerOperation throws if one is already set. The start
	 * methods below check it and return null instead of starting.
	 */
	protected Operation<?> _currentStateChangingOperation = null;
	
	/**
	 * Set to true on the first load attempt, even when the database read then fails, so a failed
	 * load is not retried.
	 */
	private AtomicBoolean _haveLoadedFolios = new AtomicBoolean(false);
	protected AtomicBoolean _haveLoadedSubscriptions = new AtomicBoolean(false);
	private final SignalingHashMap<String, Folio> _folios = new SignalingHashMap<String, Folio>();
	private final SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> _subscriptions = new SignalingHashMap<Subscription.SubscriptionHashKey, Subscription>();
	private String _serverLastModifiedDate = null;
	/**
	 * The subscription with no end date chosen by the last refresh; null means not subscribed.
	 * Only this subscription's changed signal carries _subscriptionChangedHandler.
	 */
	private Subscription _activeSubscription = null;
	
	/**
	 * Attached with addOnce so that it starts a sign-out after a cancelled update has been
	 * removed.
	 */
	private final Signal.Handler<Operation<Void>> _chainedSignOutHandler =
		new Signal.Handler<Operation<Void>>() {
			public void onDispatch(Operation<Void> op) {
				_signOut();
			}
		};

	private final Signal.Handler<List<PropertyChange<Subscription>>> _subscriptionChangedHandler = 
		new Signal.Handler<List<PropertyChange<Subscription>>>() {
			// Any endDate change may end the active subscription, so the status is recomputed.
			// Each endDate entry in one changeset triggers its own refresh.
			public void onDispatch(List<PropertyChange<Subscription>> changeset) {
				for(PropertyChange<Subscription> change : changeset) {
					if(change.getPropertyName().equals("endDate")){
						refreshIsCurrentlySubscribed();
					}
				}
			}
		};
	
	private final Signal.Handler<Boolean> _authenticationChangedHandler =
		new Signal.Handler<Boolean>() {
			public void onDispatch(Boolean isNowAuthenticated){
				// The previous value is derived as the opposite of the new one, so true is
				// reported as isSignedIn going from false to true.
				_changedSignal.dispatch(PropertyChange.createList(LibraryModel.this, "isSignedIn", !isNowAuthenticated, isNowAuthenticated));
			}
		};
	
	
	private final SignalFactory.SignalImpl<List<PropertyChange<LibraryModel>>> _changedSignal;
	final AuthenticationProvider _authenticationProvider;
	
	@Inject
	public LibraryModel(SignalFactory signalFactory, AuthenticationProvider authenticationProvider) {
		// Only the constructor arguments are usable here, because the @Inject fields are assigned
		// after construction.
		_changedSignal = signalFactory.createSignal();
		_authenticationProvider = authenticationProvider;
		_authenticationProvider.getAuthenticationChangedSignal().add(_authenticationChangedHandler);
	}

	public SignalingMap<String, Folio> getFolios() {
		SignalingHashMap<String, Folio> folios;
		try {
			// On a SQLException, the same map is returned as it stands, possibly empty or partly
			// filled.
			folios = _getFolios();
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
			folios = _folios;
		}
		return folios;
	}
	
	private SignalingHashMap<String, Folio> _getFolios() throws SQLException {
		// Locking on the flag makes concurrent first callers wait until loading finishes instead
		// of seeing a half-filled map. getAndSet returns true for every later caller, so they skip
		// the load.
		synchronized (_haveLoadedFolios) {
			if(!_haveLoadedFolios.getAndSet(true)) {
				// The instance monitor is also held because the add and remove methods change this
				// map under it.
				synchronized (LibraryModel.this) {
					try {
						for(Folio folio : Folio.getDao()) {
							// A folio is kept if it should persist or its installed version is 0
							// or above. Otherwise it is deleted from the database during the load.
							if(folio.shouldPersist() || folio.getInstalledVersion() > -1) {
								_folios.put(folio.getId(), folio);
							} else {
								// This Folio isn't going to be kept around, so remove it from the database
								folio.unpersist();
							}
						}
					} catch (SQLException e) {
						DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
					}
				}
			}
		}
		return _folios;
	}
	
	public SignalingMap<Subscription.SubscriptionHashKey, Subscription> getSubscriptions() {
		return _getSubscriptions();
	}
	
	private SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> _getSubscriptions() {
		synchronized (_haveLoadedSubscriptions) {
			if(!_haveLoadedSubscriptions.getAndSet(true)) {
				try {
					synchronized (LibraryModel.this) {
						for(Subscription sub : Subscription.getDao()) {
							_subscriptions.put(sub.getHashKey(), sub);
						}
						// refreshIsCurrentlySubscribed calls back into _getSubscriptions. The flag
						// is already true, so the inner call returns the map at once, and Java
						// monitors are reentrant.
						refreshIsCurrentlySubscribed();
					}
					
				} catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
				}
			}
		}
		return _subscriptions;
	}
	
	public Signal<List<PropertyChange<LibraryModel>>> getChangedSignal() {
		return _changedSignal;
	}

	/**
	 * Builds the batch first, so a duplicate id in the list keeps the last folio. The batch is
	 * then merged in one putAll under the monitor.
	 */
	public void addFolios(ModificationKey mk, List<Folio> folios) {
		if(!validateKey(mk)) {
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		} else {
		try {
			Map<String, Folio> inputData = new HashMap<String, Folio>();
			for(Folio folio : folios) {
				inputData.put(folio.getId(), folio);
			}
			
			// Forces the database load first if it has not happened. Otherwise a later load would
			// overwrite added folios that share an id with stored ones.
			SignalingHashMap<String, Folio> folioMap = _getFolios();
			synchronized(this) {
				folioMap.putAll(inputData);
			}
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
			}
		}
	}
	
	/**
	 * Unlike the other mutators, this also accepts a key that every listed folio validates. With
	 * two folios, both must pass folio.validateKey, and the loop stops at the first failure. An
	 * empty list with a wrong model key leaves valid false and throws.
	 */
	public void removeFolios(ModificationKey mk, List<Folio> folios) {
		boolean valid = validateKey(mk);
		if(!valid) {
			// Without the library model's key, the key must validate against every folio's key
			for(Folio folio : folios) {
				if(!(valid = folio.validateKey(mk))) {
					break;
				}
			}
		}
		if(!valid) {
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		} else {
		try {
			List<String> inputData = new ArrayList<String>();
			for(Folio folio : folios) {
				inputData.add(folio.getId());
			}
			
			SignalingHashMap<String, Folio> folioMap = _getFolios();
			synchronized(this) {
				folioMap.removeAll(inputData);
			}
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
			}
		}
	}

	/**
	 * Subscriptions are keyed by their hash key, so one with an existing key replaces the stored
	 * entry. The active status is recomputed under the same lock, so the map and
	 * _activeSubscription change together.
	 */
	public void addSubscriptions(ModificationKey mk, List<Subscription> subscriptions) {
		if(!validateKey(mk)) {
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		} else {
		Map<Subscription.SubscriptionHashKey,Subscription> inputData = new HashMap<Subscription.SubscriptionHashKey,Subscription>();
		
		for(Subscription sub : subscriptions) {
			inputData.put(sub.getHashKey(), sub);
		}
		
		SignalingHashMap<Subscription.SubscriptionHashKey,Subscription> subscriptionMap = _getSubscriptions();
		synchronized(this) {
			subscriptionMap.putAll(inputData);
			refreshIsCurrentlySubscribed();
		}
		}
	}

	public void removeSubscriptions(ModificationKey mk, List<Subscription> subscriptions) {
		if(!validateKey(mk)) {
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		} else {
		List<Subscription.SubscriptionHashKey> inputData = new ArrayList<Subscription.SubscriptionHashKey>();
		
		for(Subscription sub : subscriptions) {
			inputData.add(sub.getHashKey());
		}
		SignalingHashMap<Subscription.SubscriptionHashKey,Subscription> subscriptionMap = _getSubscriptions();
		synchronized(this) {
			// If the removed subscription was the active one, the refresh picks another
			// subscription with no end date, or clears the active one when none remains.
			subscriptionMap.removeAll(inputData);
			refreshIsCurrentlySubscribed();
		}
		}
	}
	
	/**
	 * Returns null and starts nothing while another state-changing operation is current, or when
	 * start reports a double start.
	 */
	public LibraryUpdate update() {
		Operation<?> curOp = getCurrentStateChangingOperation();
		if(curOp == null) {
			LibraryUpdate update = _operationFactory.createUpdate(this);
			try {
				update.start(_executor);
				return update;
			} catch (Operation.DoubleStartException e) {
				DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
			}
		}
		return null;
	}
	
	/**
	 * Same guard as update: returns null while another state-changing operation is current or on a
	 * double start.
	 */
	public SignIn signIn(String username, String password) {
		Operation<?> curOp = getCurrentStateChangingOperation();
		if(curOp == null) {
			SignIn signIn = _operationFactory.createSignIn(username, password, null);
			try {
				signIn.start(_executor);
				return signIn;
			} catch (Operation.DoubleStartException e) {
				DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
			}
		}
		return null;
	}

	/**
	 * If an update is running, it is cancelled and sign-out is chained to its removal. The call
	 * then returns null even though a sign-out will follow. Any other running state-changing
	 * operation makes the call do nothing.
	 */
	public SignOut signOut() {
		SignOut signOut = null;
		Operation<?> curOp = getCurrentStateChangingOperation();
		if(curOp == null) {
			signOut = _signOut();
		} else if(curOp instanceof LibraryUpdate) {
			// Sign out once the running update has been cancelled
			LibraryUpdate update = (LibraryUpdate)curOp;
			update.getRemovedSignal().addOnce(_chainedSignOutHandler);
			update.cancel();
		}
		
		return signOut;
	}
	
	/**
	 * Checks the current operation again because, when chained, this runs later and another
	 * operation may have registered in the meantime.
	 */
	private SignOut _signOut() {
		SignOut signOut;
		
		Operation<?> curOp = getCurrentStateChangingOperation();
		
		if(curOp == null) {
			signOut = _operationFactory.createSignOut();
			try {
				signOut.start(_executor);
				return signOut;
			} catch (Operation.DoubleStartException e) {
				DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
			}
		}
		return null;
	}

	/**
	 * Unlike update and signIn, this returns the operation even when start throws a double-start
	 * exception.
	 */
	public Subscribe subscribe(String productId, PurchasingService.PurchaseResponse listener) {
		Operation<?> curOp = getCurrentStateChangingOperation();
		if(curOp == null) {
			Subscribe subscriptionOp = _operationFactory.createSubscribe(this, productId, listener);
			try {
				subscriptionOp.start(_executor);
			} catch (Operation.DoubleStartException e) {
				DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
			
			}
			return subscriptionOp;
		}
		
		return null;
	}
	
	/**
	 * Compares identity, not equality. Only the exact key object handed out in registerOperation
	 * passes, and only until operationComplete replaces it.
	 */
	public synchronized boolean validateKey(ModificationKey mk) {
		return mk == _modificationKey;
	}

	public synchronized Operation<?> getCurrentStateChangingOperation() {
		return _currentStateChangingOperation;
	}

	/**
	 * A non-state-changing operation is only recorded. A state-changing one also becomes current
	 * and receives the key. The change is dispatched only after the operation is in
	 * _currentOperations.
	 */
	public synchronized void registerOperation(Operation<?> operation) {
		List<PropertyChange<LibraryModel>> changeset = null;
		if(operation.isStateChanging()) {
			if(_currentStateChangingOperation!=null){
				throw new IllegalArgumentException("Cannot add a StateChanging Operation when one already exists");
			}
			_currentStateChangingOperation = operation;
			operation.provideKey(_modificationKey);
			changeset = PropertyChange.createList(
				LibraryModel.this,
				"currentStateChangingOperation",
				null,
				_currentStateChangingOperation
			);
		}
		
		_currentOperations.put(operation.getId(), operation);
		if(changeset != null) {
			_changedSignal.dispatch(changeset);
		}
	}
	
	/**
	 * Completing an operation that is not current only removes it from the map. Completing the
	 * current one frees the slot and issues a new key, which revokes the key that operation held.
	 */
	public synchronized void operationComplete(Operation<?> operation) {
		_currentOperations.remove(operation.getId());
		if(_currentStateChangingOperation == operation) {
			_currentStateChangingOperation = null;
			_modificationKey = new ModificationKey();
			List<PropertyChange<LibraryModel>> changes = PropertyChange.createList(
				LibraryModel.this,
				"currentStateChangingOperation",
				operation,
				null
			);
			_changedSignal.dispatch(changes);
		}
	}
	
	public synchronized String getServerLastModifiedDate() {
		return _serverLastModifiedDate;
	}

	/**
	 * Reads and writes of the date both hold the instance monitor.
	 */
	public void setServerLastModifiedDate(ModificationKey mk, String lastModifiedDate) {
		if(!validateKey(mk)) {
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		} else  {
			synchronized (LibraryModel.this) {
				_serverLastModifiedDate = lastModifiedDate;
			}
		}
	}
	
	public boolean isSignedIn(){
		return _authenticationProvider.isAuthenticated();
	}

	/**
	 * Forces the subscription load if needed, since _activeSubscription is set only by the refresh
	 * that loading runs.
	 */
	public boolean isCurrentlySubscribed() {
		if(!_haveLoadedSubscriptions.get()) {
			_getSubscriptions();
		}
		return this._activeSubscription != null;
	}
	
	/**
	 * The first subscription found with a null end date becomes active; when several qualify, map
	 * iteration order decides. A change is dispatched only if the active subscription changed.
	 * Switching from one open subscription to another reports isCurrentlySubscribed going from
	 * false to true, because the old value is derived as the negation.
	 */
	private void refreshIsCurrentlySubscribed() {
		boolean isCurrentlySubscribed = false;
		boolean changed = false;
		SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> subscriptions = _getSubscriptions();
		synchronized (this) {
			for(Subscription sub : subscriptions.values()){
				if(sub.getEndDate()==null){
					isCurrentlySubscribed = true;
					// Move the change listener from the previous active subscription to the new one
					if(this._activeSubscription != sub) {
						if(this._activeSubscription != null) {
							this._activeSubscription.getChangedSignal().remove(_subscriptionChangedHandler);
						}
						this._activeSubscription = sub;
						this._activeSubscription.getChangedSignal().add(_subscriptionChangedHandler);
						changed = true;
					}
					break;
				}
			}
			if(!isCurrentlySubscribed && this._activeSubscription != null) {
				this._activeSubscription = null;
				changed = true;
			}
		}
		// The dispatch happens after the monitor is released.
		if(changed) {
			List<PropertyChange<LibraryModel>> sig = PropertyChange.createList(this, "isCurrentlySubscribed", !isCurrentlySubscribed, isCurrentlySubscribed);
			_changedSignal.dispatch(sig);
		}
	}
	
	/**
	 * Loads both maps if they were not yet loaded, then writes subscriptions before folios. A
	 * SQLException from any step ends the whole pass, leaving later items unwritten.
	 */
	public void persist() {
		try {
			for(Subscription sub : _getSubscriptions().values()) {
				sub.persist();
			}
			
			for(Folio folio : _getFolios().values()) {
				folio.persist();
			}
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Error when trying to persist LibraryModel state to database");
		}
	}
}
