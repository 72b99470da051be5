/*
 * Keeps a stack of folio downloads in which only the head runs. A download that becomes active
 * pauses the current head and is pushed in front, and when the head finishes the next queued
 * download is resumed or started. It drives a single status bar notification with id 0 for the
 * head download, or sends progress broadcasts for one marketplace, and may auto-open a completed
 * folio. Signal handlers held in final fields connect each operation to the manager.
 * _downloadDeque doubles as the lock for the deque, the current activity and the most recently
 * downloaded owner.
 */
package air.com.joongang.jsunday.A2013.library.operation;

import air.com.joongang.jsunday.A2013.LibraryActivity;
import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.folioview.FolioActivity;
import air.com.joongang.jsunday.A2013.image.BitmapFactory;
import air.com.joongang.jsunday.A2013.library.FolioOpenController;
import air.com.joongang.jsunday.A2013.library.model.Marketplace;
import air.com.joongang.jsunday.A2013.library.preview.FolioPreviewProvider;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.model.PropertyChange;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.utils.NotificationHelper;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayDeque;
import java.util.List;

import javax.inject.Inject;

/**
 * The constructor casts the application context to MainApplication, so the application must be
 * that class.
 */
public class StackDownloadManager implements Application.ActivityLifecycleCallbacks, DownloadManager  {
    @Inject
    BackgroundExecutor _executor;
    @Inject
    FolioOpenController _folioOpenController;
    @Inject
    NotificationHelper _notificationHelper;
    @Inject
    FolioPreviewProvider _folioPreviewProvider;
    @Inject 
    BitmapFactory _bitmapFactory;
    @Inject
    SettingsService _settingsService;
    
    /**
     * One builder is reused for every update of notification id 0; startNotification replaces it
     * whenever a new download becomes the head.
     */
    private Notification.Builder _notificationBuilder = null;
    /**
     * Last posted progress in tenths of a percent, from 0 to 1000; -1 means nothing has been
     * posted with the current builder.
     */
    private int _notificationProgress = -1;
    /**
     * The folio the notification currently describes; informOfArchive, sendNotification and the
     * state handler compare it by reference.
     */
    private Folio _notificationFolio = null;
    private Resources _resources;
    private Context _context;

    private final DpsLogCategory LOG_CAT = DpsLogCategory.DOWNLOAD;
    /**
     * The head, reached through peek and addFirst, is the running download; the others wait paused
     * and are tried in head-to-tail order when the head finishes.
     */
    private ArrayDeque<BaseFolioDownload<?>> _downloadDeque = new ArrayDeque<BaseFolioDownload<?>>();
    /**
     * Owner of the last download pushed to the head; auto-open fires only for this owner, and any
     * activity pause or resume clears it.
     */
    private OperationOwner _mostRecentlyDownloaded = null;
    /**
     * The resumed activity, or null while none is resumed; tryOpenFolio only opens when this is a
     * LibraryActivity.
     */
    private Activity _currentActivity = null;

    /**
        Initialize a new instance of the download manager.
        Register it as activity lifecycle observer.

        @param context Required application context
    */
    @Inject
    public StackDownloadManager(Context context) {
        ((MainApplication)context.getApplicationContext()).getApplicationGraph().inject(this);
        ((MainApplication)context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
        // Seeded from the application, because the callbacks registered above only report later
        // pauses and resumes.
        _currentActivity = MainApplication.getCurrentActivity();
		_resources = context.getResources();
		_context = context;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        return;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        return;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clearing _mostRecentlyDownloaded here means a download that finishes after the user
        // leaves the screen will not auto-open.
        synchronized(_downloadDeque) {
            _currentActivity = null;
            _mostRecentlyDownloaded = null;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Clearing _mostRecentlyDownloaded here means a download that finishes after the user
        // returns to a screen will not auto-open.
        synchronized(_downloadDeque) {
            _currentActivity = activity;
            _mostRecentlyDownloaded = null;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        return;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        return;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        return;
    }

    /**
        Attempt to open a Folio if certain conditions are met.

        This allows the app to automatically open downloaded Folios
       (With some guard conditions).

        @param folio The Folio in question.
    */
    private void tryOpenFolio(Folio folio) {
        // All four must hold: the folio is the last one pushed to the head, the resumed activity
        // is the library screen, the controller allows it, and the operation id starts with
        // "Native-". For example, if another download is pushed later, only that newer folio can
        // open.
        if (
                folio.equals(_mostRecentlyDownloaded) &&
                (_currentActivity instanceof LibraryActivity) &&
                _folioOpenController.canAutoOpenFolio(folio) &&
                isOperationStartedFromNative(folio.getCurrentStateChangingOperation()))
        { 
            // Cleared before opening, so a later isViewable change or completion for the same
            // folio does not open it a second time.
            _mostRecentlyDownloaded = null;
            _folioOpenController.openFolio(folio);
        }
    }
    
    /**
        See if a given operation fulfills the native download Id prefix.

        @param operation The operation in question.
    */ 
    private boolean isOperationStartedFromNative(Operation<?> operation) {  
        // A null operation or a null id yields false rather than throwing.
        return operation != null && operation.getId() != null && operation.getId().startsWith("Native-");
    }     

    /**
        Attempt to pause a given operation and detach its signal handlers.

        @param operation The operation in question.
    */
    private boolean internalPause(BaseFolioDownload<?> operation) {
        boolean bumpedDownload = false;
        if (operation != null) {
            operation.trackPausedByAnotherDownload();
            // Handlers are detached before pausing, so the notification and auto-open stop
            // tracking the bumped download; the result reflects only pause().
            removeSignalHandlers(operation);
            bumpedDownload = operation.pause();
        }
        return bumpedDownload;
    }

    /**
        Attempt to start or resume a given operation.

        @param operation The operation in question.
    */
    private boolean internalStart(BaseFolioDownload<?> operation) {
        boolean result = false;
        if (operation != null) {
            // Handlers are attached first and removed below if the start fails, so a rejected
            // candidate keeps no listeners.
            addSignalHandlers(operation);
            if (operation.isPaused()) {
                result = operation.resume();
            } else if (operation.isCancelled()) {
                // A cancelled operation counts as started, so the advancing loop in _doneHandler
                // stops at it and leaves it at the head with handlers attached.
                result = true;
            } else {
                try {
                    operation.start(_executor);
                    result = true;
                } catch (Operation.DoubleStartException e) {
                    DpsLog.w(
                        LOG_CAT,
                        e,
                        "Unexpected double start"
                    );
                }
            }
            if (!result) {
                removeSignalHandlers(operation);
            }
        }
        return result;
    }
    
    /**
        Add normal signals to a given operation.

        Some signal handlers are implentments as private final fields in this class.  
        See `_changeHandler, _doneHandler, _progressHandler`

        @param operation The operation in question.
    */
    private void addSignalHandlers(BaseFolioDownload<?> operation) {
        // The owner is cast to Folio; the change handler watches it for the isViewable property.
        operation.getWorkDoneSignal().add(_doneHandler);
        operation.getProgressSignal().add(_progressHandler);
        ((Folio)operation.getOwner()).getChangedSignal().add(_changeHandler);
    }

    /**
        Removed normal signals to a given operation.

        Some signal handlers are implentments as private final fields in this class.  
        See `_changeHandler, _doneHandler, _progressHandler`

        @param operation The operation in question.
    */
    private void removeSignalHandlers(BaseFolioDownload<?> operation) {
        // Removes the same three handlers that addSignalHandlers added.
        operation.getWorkDoneSignal().remove(_doneHandler);
        operation.getProgressSignal().remove(_progressHandler);
        ((Folio)operation.getOwner()).getChangedSignal().remove(_changeHandler);
    }

    /**
        Monitor a given operation against the download queue and preform 
        relevant event handling during the runtime of the operation.

        @param operation The operation in question.
    */
    @Override
    public void monitor(BaseFolioDownload<?> operation) {
        // Done operations are ignored, and inactive ones only get the state-change handler, which
        // pushes them to the head if they later become active.
        if (!operation.isDone()) {
            DpsLog.d(
                LOG_CAT,
                "[FolioDownload - %9s] start to monitor Folio=[%s]",
                operation.getState(),
                operation.getFolioName()
            );

            operation.getStateChangeSignal().add(_stateChangeHandler);

            if (operation.isActive()) {
                synchronized(_downloadDeque) {
                    // Pauses the current head before the new download takes its place; an empty
                    // deque gives null, which internalPause ignores.
                    internalPause(_downloadDeque.peek());

                    Folio folio = operation.getFolio();
                    startNotification(folio);

                    // Progress is scaled to 0 to 1000, so 25 MB of 100 MB gives (25 × 1000.0) /
                    // 100 = 250. The bar is indeterminate while the progress state comes before
                    // DOWNLOADING in enum order.
                    sendNotification(
                        folio,
                        (int)((operation.getProgress().getBytesDownloaded() * 1000.0) / operation.getProgress().getTotalBytes()),
                        operation.getProgress().getState().ordinal() < FolioDownloadProgress.State.DOWNLOADING.ordinal()
                    );
                    // The previous head stays in the deque, paused, and is resumed when this
                    // download is done.
                    _downloadDeque.addFirst(operation);
                    addSignalHandlers(operation);
                    _mostRecentlyDownloaded = operation.getOwner();
                }
            }
        }
    }

    /**
        Dismiss any downloading/viewable notifications
        when the archived Folio is the one being shown.
        @param folio The Folio being archived
    */
    @Override
    public void informOfArchive(Folio folio) {
        // A reference comparison, so the notification is cancelled only when the archived folio is
        // the one it shows.
        if(folio == _notificationFolio) _notificationHelper.managerCancel(0);
    }

    /**
        Evict all other operations from download queue.
    */
    @Override
    public void clearDownloadQueueExceptTop() {
        synchronized(_downloadDeque) {
            // Stops when one element remains, because first then equals last, or when the deque is
            // empty. Each removed tail download loses its handlers but is not paused or cancelled.
            while (_downloadDeque.peekFirst() != null && _downloadDeque.peekFirst() != _downloadDeque.peekLast()) {
                removeSignalHandlers(_downloadDeque.removeLast());
            }
        }
    }

    /**
        Starts a new notification for the folio's download. Resetting the progress to -1 makes
        the first sendNotification after it always post.
    */
    private void startNotification(Folio folio) {
        _notificationProgress = -1;
        _notificationFolio = folio;
        // A fresh builder drops the previous download's completed look and progress bar.
        _notificationBuilder = _notificationHelper.getNewBuilder();
        setDownloadingLook(folio);
    }

    /**
        Gives the notification the look of the folio's download in progress.
    */
    private void setDownloadingLook(Folio folio) {
        // The title is the magazine title and the folio number, joined by a space.
        _notificationBuilder.setContentTitle(folio.getMagazineTitle() + " " + folio.getFolioNumber());
        _notificationBuilder.setContentText(_resources.getString(2131296278));
        // Ongoing while downloading; _doneHandler switches this off on completion.
        _notificationBuilder.setOngoing(true);
        // Clearing info, ticker and tap intent undoes the viewable look that _progressHandler may
        // have set earlier.
        _notificationBuilder.setContentInfo(null);
        _notificationBuilder.setTicker(null);
        _notificationBuilder.setContentIntent(null);
        _notificationBuilder.setSmallIcon(2130837538);
    }

    /**
        Render the status bar notification for the file being downloaded.

        @param folio The Folio to show the notification for
        @param progress Current progress, from 0 to 1000.
        @param indeterminate The amount of progress (or downloaded bytes) is unknown At
                             this time.
    */
    @SuppressLint("NewApi")
	private synchronized void sendNotification(
        Folio folio,
        int progress,
        boolean indeterminate
    ) {
        // Repeated values skip posting. In the marketplace that sendSamsungBroadcast checks,
        // _notificationProgress stays at -1, so every call reaches the broadcast.
        if (progress == _notificationProgress) {
            return;
        }

		// A different folio changes only the title; the rest of the builder's state is kept.
		if (!(_notificationFolio == folio)) {
            _notificationFolio = folio;
            _notificationBuilder.setContentTitle(folio.getMagazineTitle() + " " + folio.getFolioNumber());
        }
        
        if (!_settingsService.getMarketplace().equals(Marketplace.SAMSUNG)) {
        	// The raw value is stored before clamping, so the duplicate check above compares
        	// unclamped progress.
        	_notificationProgress = progress;
		    // Clamped for the bar: 1003 becomes 1000 and -5 becomes 0.
		    progress = Math.min(1000, Math.max(0, progress));
			_notificationBuilder.setProgress(1000, progress, indeterminate);
			_notificationBuilder.setLargeIcon(android.graphics.BitmapFactory.decodeResource(_resources, 2130837521));
			// Notification.Builder.build() exists from API 16; older releases use
			// getNotification().
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				_notificationHelper.managerNotify(0, _notificationBuilder.build());
			} else {
				_notificationHelper.managerNotify(0, _notificationBuilder.getNotification());
			}
        }
        // Called for every marketplace; sendSamsungBroadcast returns unless the marketplace
        // matches and the folio has a current operation.
        sendSamsungBroadcast((BaseFolioDownload<?>)folio.getCurrentStateChangingOperation(), progress);
	}

    /**
        Send a download progress broadcast when running in the Samsung marketplace.

        @param operation The Operation in question.
        @param progress The operation's progress.
    */   
    private synchronized void sendSamsungBroadcast(BaseFolioDownload<?> operation, int progress) {
        if (operation != null && _settingsService.getMarketplace().equals(Marketplace.SAMSUNG)) {
            Folio folio = operation.getFolio();
     
            Intent notify = new Intent("com.sec.app.magazine.DOWNLOAD_PROGRESS");
            notify.putExtra("productId", folio.getProductId());
            notify.putExtra("state", operation.getState().toString());
            // Tenths of a percent become a percentage, so 250 is sent as 25.0.
            notify.putExtra("progress", progress / 10.0);
            
            MainApplication.getAppContext().sendBroadcast(notify);
        }
    }

    /**
     * One instance is shared by all downloads, attached by addSignalHandlers and removed by
     * removeSignalHandlers.
     */
    private final Signal.Handler<Operation<FolioDownloadProgress>> _progressHandler = 
    new Signal.Handler<Operation<FolioDownloadProgress>>() {
        // Shared across every attached download, so it holds the value from whichever download
        // reported last.
        private int _lastProgress = -1;
        @Override
        public void onDispatch(Operation<FolioDownloadProgress> operation) {
            FolioDownloadProgress progress = operation.getProgress();
            // Tenths of a percent, the same scale as in monitor: 512 of 1024 bytes gives 500.
            int percentComplete = (int)((1000.0 * progress.getBytesDownloaded()) / progress.getTotalBytes());
                
            if (percentComplete != _lastProgress) {
                _lastProgress = percentComplete;
                Folio folio = (Folio)operation.getOwner();
				// Once the folio is viewable during download, the notification gets a tap action
				// that opens it, and its text changes; otherwise the downloading look is
				// reapplied.
				if (folio != null && folio.isViewable()) {
				
					Intent notificationIntent = new Intent(_context, FolioActivity.class);
					// CLEAR_TOP reuses an existing FolioActivity by clearing the activities above
					// it instead of stacking another one.
					notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					notificationIntent.putExtra(
						"folioId",
						folio.getId()
					);
                
					_notificationBuilder.setTicker(_resources.getString(2131296305));
					_notificationBuilder.setContentText(_resources.getString(2131296305));

					// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
					// replaces its folioId extra.
					_notificationBuilder.setContentIntent(
							PendingIntent.getActivity(_context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
					);
				} else {
					setDownloadingLook(folio);
				}
				// Integer division turns tenths into whole percent, so 537 shows as 53%.
				_notificationBuilder.setContentInfo(((percentComplete / 10) + "%"));
				
                sendNotification(
                    (Folio)operation.getOwner(),
                    percentComplete,
                    progress.getState().ordinal() < FolioDownloadProgress.State.DOWNLOADING.ordinal()
                );
            }
        }
    };
    
    private final Signal.Handler<Operation<FolioDownloadProgress>> _doneHandler = 
    new Signal.Handler<Operation<FolioDownloadProgress>>() {
        @SuppressLint("NewApi")
		@Override
        public void onDispatch(Operation<FolioDownloadProgress> operation) {
            // The state is read once at the top; the queue handling below may start other
            // downloads before auto-open checks it.
            OperationState operationState = operation.getState();
            Throwable throwable = operation.getThrowable();
            String folioName = ((BaseFolioDownload<?>)operation).getFolioName();

            if(operation.getState().equals(OperationState.COMPLETED)) {
                Folio f = (Folio)operation.getOwner();
				if (!_settingsService.getMarketplace().equals(Marketplace.SAMSUNG)) {
					Intent notificationIntent = new Intent(_context, FolioActivity.class);
					notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					notificationIntent.putExtra(
						"folioId",
						f.getId()
					);
					
					// Completion turns the notification into a tappable one that opens the folio,
					// except in the broadcast marketplace.
					_notificationBuilder.setSmallIcon(2130837545);
					_notificationBuilder.setContentText(_resources.getString(2131296306));
					// Zero max and zero progress with determinate mode removes the progress bar.
					_notificationBuilder.setProgress(0, 0, false);
					_notificationBuilder.setContentInfo(null);
					_notificationBuilder.setOngoing(false);
					_notificationBuilder.setTicker(_resources.getString(2131296306));
					_notificationBuilder.setContentIntent(
							PendingIntent.getActivity(_context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
					);
					// With auto-cancel set and ongoing turned off, the user can dismiss the
					// notification, and tapping it removes it.
					_notificationBuilder.setAutoCancel(true);
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
						_notificationHelper.managerNotify(0, _notificationBuilder.build());
					} else {
						_notificationHelper.managerNotify(0, _notificationBuilder.getNotification());
					}
				}
                // Completion always reports 1000, which the broadcast sends as 100.0.
                sendSamsungBroadcast((BaseFolioDownload<?>)operation, 1000);
            }
            else
            {
                // Any other done state removes the notification and broadcasts the last posted
                // progress.
                _notificationHelper.managerCancel(0);
                sendSamsungBroadcast((BaseFolioDownload<?>)operation, _notificationProgress);
            }

            if (throwable == null) {
                DpsLog.d(
                    LOG_CAT,
                    "[FolioDownload - %9s] Folio=[%s]",
                    operationState,
                    folioName
                );
            } else {
                DpsLog.d(
                    LOG_CAT,
                    throwable,
                    "[FolioDownload - %9s] Folio=[%s]",
                    operationState,
                    folioName
                );
            }

            synchronized(_downloadDeque) {
                // Only the head's end advances the queue; a finished download that is not at the
                // head stays in the deque.
                if (operation.equals(_downloadDeque.peek())) {
                    final BaseFolioDownload<?> finishedOperation = _downloadDeque.poll();
                    removeSignalHandlers(finishedOperation);

                    // Tries downloads from the head: a successful start or resume ends the loop, a
                    // failed one is polled off, and an empty deque also ends it. For example, with
                    // B paused then C queued, B resumes and C waits.
                    while (!internalStart(_downloadDeque.peek()) &&
                            _downloadDeque.poll() != null) {
                    }
                }
            }
           
            /* On completion, try to auto open this folio */
            if (operationState.equals(OperationState.COMPLETED)) {
                // Auto-open can also run earlier from _changeHandler, once the folio turns
                // viewable.
                Folio folio = (Folio)operation.getOwner();

                DpsLog.d(
                    LOG_CAT,
                    "folio %s download is COMPLETED. try to auto open it",
                    folio
                );
                tryOpenFolio(folio);
            }
        }
    };

    private final Signal.Handler<List<PropertyChange<Folio>>> _changeHandler = new Signal.Handler<List<PropertyChange<Folio>>>() {
        @Override
        public void onDispatch(List<PropertyChange<Folio>> changes) {
            for (PropertyChange<Folio> change : changes) {
                // Only isViewable changes matter; the new value is not read here, and
                // tryOpenFolio's own checks decide.
                if (change.getPropertyName().equals("isViewable")) {
                    Folio changedFolio = change.getChangedObject();
                    DpsLog.d(
                        LOG_CAT,
                        "folio %s is VIEWABLE. try to auto open it",
                        changedFolio
                    );

                    tryOpenFolio(changedFolio);
                }
            }
        }
    };

    /**
     * Added in monitor for each download that is not done; it removes itself once the operation is
     * done.
     */
    private final Signal.Handler<Operation<FolioDownloadProgress>> _stateChangeHandler = 
    new Signal.Handler<Operation<FolioDownloadProgress>>() {
        @Override
        public void onDispatch(Operation<FolioDownloadProgress> operation) {
            if(operation.isDone()) {
                operation
                    .getStateChangeSignal()
                    .remove(_stateChangeHandler);
            } else {
                final OperationState operationState = operation.getState();
                String folioName = ((BaseFolioDownload<?>)operation).getFolioName();

                // An active operation that is not at the head was started directly, so it takes
                // over the head the same way monitor does.
                if(operation.isActive()) {
                    synchronized(_downloadDeque) {
                        // The old head is captured before the deque changes, so the right download
                        // is paused.
                        final BaseFolioDownload<?> peekOp = _downloadDeque.peek();

                        if (operation.equals(_downloadDeque.peek())) {
                            DpsLog.d(
                                LOG_CAT,
                                "[FolioDownload - %9s] Folio=[%s]",
                                operationState,
                                folioName
                            );
                        } else {
                            DpsLog.d(
                                LOG_CAT,
                                "[FolioDownload - %9s] Folio=[%s] explicit",
                                operationState,
                                folioName
                            );

                            internalPause(peekOp);
                            // Removed first so the download is not held twice when it was already
                            // queued further back.
                            if(_downloadDeque.contains(operation)) {
                                _downloadDeque.remove(operation);
                            }
                            // No progress is posted here; the next progress dispatch posts it with
                            // the new builder.
                            startNotification(((BaseFolioDownload<?>)operation).getFolio());
                            _downloadDeque.addFirst((BaseFolioDownload<?>)operation);
                            addSignalHandlers((BaseFolioDownload<?>)operation);
                            _mostRecentlyDownloaded = operation.getOwner();
                        }
                    }
                } else if(operation.isPaused()) {
                    DpsLog.d(
                        LOG_CAT,
                        "[FolioDownload - %9s] Folio=[%s]",
                        operationState,
                        folioName
                    );

                    // Cancels only when the paused download is the one the notification shows, so
                    // pausing a queued download leaves the head's notification alone.
                    if (_notificationFolio == operation.getOwner())
                    {
                        _notificationHelper.managerCancel(0);
                        sendSamsungBroadcast((BaseFolioDownload<?>)operation, _notificationProgress);
                    }
                }
            }
        }
    };
}
