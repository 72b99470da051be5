/*
 * Shows the library of folios as a grid of covers and drives library updates, sign-in, sign-out,
 * subscription and the options menu. The constructor field-injects its dependencies. onCreate
 * subscribes four signal handlers to the library model, network and authentication signals, and
 * onDestroy removes the same four. Handlers do their view work through runOnUiThread, which
 * delegates to ThreadUtils, so the signals need not arrive on the UI thread. updateLibrary is
 * reached from onResume, a reconnect, the update menu item and a completed sign-in or subscribe;
 * it either starts a model update at once or, for an empty library on a metered network, asks the
 * user first.
 */
package air.com.joongang.jsunday.A2013;

import air.com.joongang.jsunday.A2013.analytics.TrackerServiceUtils;
import air.com.joongang.jsunday.A2013.auth.AuthenticationProvider;
import air.com.joongang.jsunday.A2013.auth.ISignInHandler;
import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.foliomodel.parser.OverlayType;
import air.com.joongang.jsunday.A2013.image.BitmapFactory;
import air.com.joongang.jsunday.A2013.library.CoverAdapter;
import air.com.joongang.jsunday.A2013.library.CoverGridView;
import air.com.joongang.jsunday.A2013.library.LibraryInfoView;
import air.com.joongang.jsunday.A2013.library.PreviewCachingStrategy;
import air.com.joongang.jsunday.A2013.library.PreviewCachingStrategyFactory;
import air.com.joongang.jsunday.A2013.library.model.LibraryModel;
import air.com.joongang.jsunday.A2013.library.model.LibraryViewModel;
import air.com.joongang.jsunday.A2013.library.operation.LibraryUpdate;
import air.com.joongang.jsunday.A2013.library.operation.Operation;
import air.com.joongang.jsunday.A2013.library.operation.OperationState;
import air.com.joongang.jsunday.A2013.library.operation.SignIn;
import air.com.joongang.jsunday.A2013.library.operation.SignOut;
import air.com.joongang.jsunday.A2013.library.operation.Subscribe;
import air.com.joongang.jsunday.A2013.library.operation.exceptions.DistributionException;
import air.com.joongang.jsunday.A2013.library.operation.exceptions.PurchasingException;
import air.com.joongang.jsunday.A2013.library.preview.FolioPreviewProvider;
import air.com.joongang.jsunday.A2013.library.settings.SettingsActivity;
import air.com.joongang.jsunday.A2013.model.PropertyChange;
import air.com.joongang.jsunday.A2013.placeholder.SdcardBrowserActivity;
import air.com.joongang.jsunday.A2013.purchasing.PurchasingService;
import air.com.joongang.jsunday.A2013.purchasing.PurchasingServiceFactory;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.utils.AlertUtils;
import air.com.joongang.jsunday.A2013.utils.DeviceUtils;
import air.com.joongang.jsunday.A2013.utils.ExternalIntentHandler;
import air.com.joongang.jsunday.A2013.utils.NetworkUtils;
import air.com.joongang.jsunday.A2013.utils.PdfUtils;
import air.com.joongang.jsunday.A2013.utils.PreferencesService;
import air.com.joongang.jsunday.A2013.utils.UriUtils;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;
import air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.SearchView;

import com.adobe.widget.ProgressBar;
import com.google.common.base.Strings;

import java.util.List;

import javax.inject.Inject;

/**
 * The constructor keeps this fragment across activity recreation, so state such as
 * _libraryUpdateNeeded, _meteredAlertDialog and the handler subscriptions outlives a rotation. The
 * views are rebuilt in onCreateView each time.
 */
public class NativeLibraryFragment extends Fragment implements ISignInHandler
{
    /**
     * These fields are filled by the inject call in the constructor, so every lifecycle method and
     * handler can rely on them being set.
     */
    @Inject PreviewCachingStrategyFactory _cachingStrategyFactory;
    @Inject LibraryModel _libraryModel;
    @Inject LibraryViewModel _libraryViewModel;
    @Inject ExternalIntentHandler _externalIntentHandler;
    @Inject DeviceUtils _deviceUtils;
    @Inject SettingsService _settingsService;
    @Inject PurchasingServiceFactory _purchasingServiceFactory;
    @Inject FolioPreviewProvider _previewProvider;
    @Inject AuthenticationProvider _authenticationProvider;
    @Inject BackgroundExecutor _executor;
    @Inject NetworkUtils _networkUtils;
    @Inject BitmapFactory _bitmapFactory;
    @Inject ThreadUtils _threadUtils;
    @Inject PreferencesService _preferencesService;
    @Inject TrackerServiceUtils _trackerServiceUtils;
    @Inject AlertUtils _alertUtils;

    /**
     * Set in onCreateView and used again in onStart, onStop and informAdapterToProcessFilter, so
     * those methods assume the view already exists.
     */
    private CoverGridView _gridView;
    /**
     * Created fresh in each onStart for the current grid and attached as both data-set observer
     * and scroll listener. onStop detaches it from both and sets it back to null.
     */
    private PreviewCachingStrategy _cachingStrategy = null;
    private ProgressBar _progressBar;
    //=== 단축 메뉴 관련 코드
    private SearchView _searchView;
    /**
     * Used only when _folioFilterOn is true. That flag is final and fixed to false in the
     * constructor, so onCreateOptionsMenu removes the search item and these two fields stay null.
     */
    private MenuItem _searchItem;
    private final boolean _folioFilterOn;

    //=== AC3 라이브러리 인포 뷰
    private LibraryInfoView _libraryInfoView;

    /**
     * Reset to true in every onStart and cleared only when a LibraryUpdate completes. While it is
     * true, a reconnect can trigger one more update.
     */
    private boolean _libraryUpdateNeeded = true;

    /**
     * Becomes true at the end of onCreateOptionsMenu. workaroundMenuPrerendering does nothing
     * until then.
     */
    private boolean _optionsMenuCreated = false;

    /**
     * Holds the metered-network dialog from the moment it is shown until one of its three buttons
     * clears it. updateLibrary posts no new dialog while this is non-null.
     */
    private AlertDialog _meteredAlertDialog = null;

    public NativeLibraryFragment()
    {
        // Java runs the handler field initializers below before this constructor body. That order
        // is fine, because those handlers read the injected fields only when they are dispatched.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        // With the instance retained, onCreate and onDestroy run once for the fragment's lifetime
        // rather than once per rotation. The signal subscriptions they manage therefore persist
        // across recreation.
        setRetainInstance(true);

        // NOTE: 단축 메뉴를 위한 대비 코드
        _folioFilterOn = false;
    }

    /**
     * Reacts to library model changes. When a new state-changing operation is a LibraryUpdate,
     * SignOut or Subscribe, it shows the progress bar and registers _libraryOperationDoneHandler
     * to hide it once that operation's work is done.
     */
    private final Signal.Handler<List<PropertyChange<LibraryModel>>> _libraryChangeHandler =
            new Signal.Handler<List<PropertyChange<LibraryModel>>>()
            {
                @Override
                public void onDispatch(List<PropertyChange<LibraryModel>> changes)
                {
                    for (PropertyChange<LibraryModel> change : changes)
                    {
                        // Property names are compared as plain strings, so they must stay
                        // identical to the names the model publishes.
                        if (change.getPropertyName().equals("currentStateChangingOperation"))
                        {
                            Operation currentStateChangingOperation = _libraryModel.getCurrentStateChangingOperation();
                            // instanceof is false for null, so when the model clears its
                            // operation, both branches below are skipped.
                            if (currentStateChangingOperation instanceof LibraryUpdate
                                    || currentStateChangingOperation instanceof SignOut
                                    || currentStateChangingOperation instanceof Subscribe)
                            {
                                // addOnce fires the handler for a single dispatch, so each new
                                // operation needs its own registration here.
                                currentStateChangingOperation.getWorkDoneSignal().addOnce(_libraryOperationDoneHandler);
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        _progressBar.setVisibility(View.VISIBLE);
                                    }
                                });
                            }

                            // A Subscribe also gets the exception handler, so a
                            // PurchasingException that ends it is shown to the user as well as
                            // hiding the progress bar.
                            if (currentStateChangingOperation instanceof Subscribe)
                            {
                                ((Subscribe)currentStateChangingOperation).
                                        getWorkDoneSignal().addOnce(_subscribeExceptionHandler);
                            }

                        }
                        if (change.getPropertyName().equals("isCurrentlySubscribed"))
                        {
                            // _subscribedChangeHandler listens to the same signal for the same
                            // property. Each subscription change therefore posts two menu
                            // invalidations.
                            workaroundMenuPrerendering();
                        }
                    }
                }
            };

    /**
     * Runs once a Subscribe's work is done. Only a PurchasingException produces output, an alert
     * built from its message id; success or any other failure shows nothing here.
     */
    private final Signal.Handler<Operation<Void>> _subscribeExceptionHandler = new Signal.Handler<Operation<Void>>()
    {
        @Override
        public void onDispatch(Operation<Void> operation)
        {
            Throwable exception = operation.getThrowable();
            if (exception instanceof PurchasingException)
            {
                PurchasingException purchasingException = (PurchasingException) exception;
                // alert ignores message id 0, so an exception that carries no message id shows no
                // dialog.
                alert(purchasingException.getAlertMessageId());
            }
        }
    };

    /**
     * 네트워크 변경 핸들러
     */
    private final Signal.Handler<NetworkInfo> _networkChangeHandler = new Signal.Handler<NetworkInfo>()
    {
        @Override
        public void onDispatch(NetworkInfo value)
        {
            // Starts an update on a reconnect only while an update is still owed and no other
            // state-changing operation is running. A null NetworkInfo counts as disconnected.
            if (_libraryUpdateNeeded && value != null && value.isConnected()
                    && _libraryModel.getCurrentStateChangingOperation() == null)
            {
                updateLibrary();
            }
        }
    };

    /**
     * Ends every LibraryUpdate, SignOut or Subscribe that _libraryChangeHandler registered. Only a
     * LibraryUpdate affects state here.
     */
    private final Signal.Handler<Operation<Void>> _libraryOperationDoneHandler = new Signal.Handler<Operation<Void>>()
    {
        @Override
        public void onDispatch(Operation<Void> operation)
        {
            if (operation instanceof LibraryUpdate)
            {
                // Any state other than COMPLETED is handled as a failure, and _libraryUpdateNeeded
                // stays true.
                if (operation.getState() == OperationState.COMPLETED)
                {
                    _libraryUpdateNeeded = false;
                }
                else
                {
                    Throwable cause = operation.getThrowable();
                    if (cause instanceof DistributionException)
                    {
                        DistributionException distributionException = (DistributionException) cause;
                        // Only this one error code makes a failed update sign the user out. Any
                        // other failure leaves the session as it is, so a later reconnect or
                        // resume retries the update.
                        if (distributionException.getErrorCode() == ViewerExceptionCode.INVALID_TICKET)
                        {
                            _libraryModel.signOut();
                        }
                    }
                }
            }
            // This runs for every operation type and outcome, so the progress bar is hidden even
            // after a failure, and the info view is re-evaluated against the new folio list.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    _progressBar.setVisibility(View.INVISIBLE);
                    setupLibraryInfoView();
                }
            });
        }
    };

    /**
     * AC3 Authentication 핸들러
     */
    private Signal.Handler<Boolean> _authChangeHandler = new Signal.Handler<Boolean>()
    {
        @Override
        public void onDispatch(Boolean authenticated)
        {
            workaroundMenuPrerendering();
            runOnUiThread(new Runnable()
            {
                @Override public void run()
                {
                    setupLibraryInfoView();
                }
            });
        }
    };

    /**
     * Redraws the options menu whenever the subscription flag changes, so onPrepareOptionsMenu can
     * hide or show the subscribe item.
     */
    private Signal.Handler<List<PropertyChange<LibraryModel>>> _subscribedChangeHandler
            = new Signal.Handler<List<PropertyChange<LibraryModel>>>()
    {
        @Override
        public void onDispatch(List<PropertyChange<LibraryModel>> changes)
        {
            for (PropertyChange<LibraryModel> change : changes)
            {
                if (change.getPropertyName().equals("isCurrentlySubscribed"))
                {
                    workaroundMenuPrerendering();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without this call the framework would not call onCreateOptionsMenu or
        // onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);

        // Each add here has a matching remove in onDestroy. remove must receive the same handler
        // objects, which is why the handlers are kept in fields instead of being created inline.
        _libraryModel.getChangedSignal().add(_libraryChangeHandler);
        _networkUtils.getNetworkChangedSignal().add(_networkChangeHandler);
        _authenticationProvider.getAuthenticationChangedSignal().add(_authChangeHandler);
        _libraryModel.getChangedSignal().add(_subscribedChangeHandler);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        _libraryModel.getChangedSignal().remove(_libraryChangeHandler);
        _networkUtils.getNetworkChangedSignal().remove(_networkChangeHandler);
        _authenticationProvider.getAuthenticationChangedSignal().remove(_authChangeHandler);
        _libraryModel.getChangedSignal().remove(_subscribedChangeHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.library_grid_view, container, false);

        _progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        _progressBar.setIndeterminate(true);

        _gridView = (CoverGridView) view.findViewById(R.id.grid);

        // TODO: contentviewer specific
        if (_settingsService.isAdobeContentViewer())
        {
            // NOTE: inflate inside a framelayout preserves the layout params of the inflated view.

            // NOTE: adobe contentviewer config
            FrameLayout parent = (FrameLayout) view.findViewById(R.id.libraryinfo_container);
            inflater.inflate(R.layout.libraryinfo_fragment, parent);
            _libraryInfoView = (LibraryInfoView) view.findViewById(R.id.libraryinfoview);
            _libraryInfoView.setOnLinkClickListener(_onLinkClickListener);
            // Sets the info view's initial visibility now, before any authentication or operation
            // signal arrives.
            setupLibraryInfoView();
        }

        // The adapter is built over the view model's current displayable folio list and also
        // receives the view model itself. The asynchronous refresh of that list starts only after
        // the adapter exists.
        CoverAdapter adapter = new CoverAdapter(getActivity(), _libraryViewModel,
                _previewProvider, _libraryViewModel.getDisplayableFolios());
        _libraryViewModel.updateDisplayableFoliosAsync();
        _gridView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Each start owes a fresh library update. A reconnect after the fragment returns can
        // therefore trigger one, even if an earlier update already completed.
        _libraryUpdateNeeded = true;

        // onStart and onStop must stay paired: this method registers the strategy in two places,
        // and onStop removes it from both before dropping it.
        _cachingStrategy = _cachingStrategyFactory.create(_gridView);
        _gridView.getAdapter().registerDataSetObserver(_cachingStrategy);
        _gridView.setOnScrollListener(_cachingStrategy);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The opt-in prompt appears only when the setting is true and the user has never answered,
        // meaning the stored preference is null. A null setting counts as false.
        Boolean shouldPrompt = _settingsService.getBoolean("Analytics/ShowOptInDialog");
        if (shouldPrompt != null && shouldPrompt) {
            if (_preferencesService.getBoolean(R.string.optin_trackers) == null) {
                _trackerServiceUtils.showEnableUsageTrackerPrompt(getActivity());
            }
        }

        // Every resume asks for an update; updateLibrary then chooses between starting it and
        // showing the metered dialog.
        updateLibrary();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Unregisters the same strategy instance that onStart registered, which is why it is
        // nulled only afterwards.
        _gridView.getAdapter().unregisterDataSetObserver(_cachingStrategy);
        _gridView.setOnScrollListener(null);

        _cachingStrategy = null;

        // Releases preview and bitmap memory while the fragment is stopped. onStart builds a new
        // strategy when it becomes visible again.
        _previewProvider.stopCachingAndClearMemoryCache();
        _bitmapFactory.releaseResources(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // Starts from the full menu resource and removes whatever the configuration does not
        // support. Menu.removeItem does nothing for an id that is not present.
        inflater.inflate(R.menu.library, menu);

        String subscriptionIntegratorId = _settingsService.getString("IntegratorId");
        String amazonAccountId = _settingsService.getString("AccountId");
        // The sign-in item is dropped only when there is no integrator id but an account id is
        // set. Example: integrator "" and account "x" removes it; both empty keeps it; an
        // integrator id present keeps it.
        if (Strings.isNullOrEmpty(subscriptionIntegratorId) && !Strings.isNullOrEmpty(amazonAccountId))
            menu.removeItem(R.id.library_menu_sign_in);

        String amazonDefaultSubscription = _settingsService.getString("Marketplace/Amazon/DefaultSubscription");
        // Without a default subscription product id the subscribe item is removed, so the menu
        // cannot reach showSubscription.
        if (Strings.isNullOrEmpty(amazonDefaultSubscription))
            menu.removeItem(R.id.library_menu_subscribe);

        String privacyPolicyUrl = _settingsService.getString("PrivacyPolicyUrl");
        // The privacy-policy item stays only for a valid URI that is not a file URI. Any invalid
        // string or file URI removes it.
        if (!UriUtils.isUriValid(privacyPolicyUrl) || UriUtils.isFileUriValid(privacyPolicyUrl))
            menu.removeItem(R.id.library_menu_privacypolicy);

        // TODO: hidden menus in release
        menu.removeItem(R.id.library_menu_openfromlocalstorage);

        menu.removeItem(R.id.library_menu_update);

        menu.removeItem(R.id.library_menu_engraverendereddur);
        menu.removeItem(R.id.library_menu_enablemupdf);

        if (_folioFilterOn)
        {
            // Short menu deal
            _searchItem = menu.findItem(R.id.library_menu_search);
            setupSearchView();
        }
        else
            menu.removeItem(R.id.library_menu_search);

        // Set last, so workaroundMenuPrerendering only ever invalidates a menu that has been fully
        // built.
        _optionsMenuCreated = true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        // Both items may have been removed in onCreateOptionsMenu, so each lookup can return null.
        MenuItem item = menu.findItem(R.id.library_menu_sign_in);
        if (item != null)
        {
            // A single item toggles between the sign-in and sign-out titles. onOptionsItemSelected
            // reads the same isSignedIn state to pick the action, so the title and the action
            // always agree.
            if (_libraryModel.isSignedIn())
                item.setTitle(getResources().getString(R.string.library_menu_title_sign_out));
            else
                item.setTitle(getResources().getString(R.string.library_menu_title_sign_in));
        }

        item = menu.findItem(R.id.library_menu_subscribe);
        if (item != null)
        {
            // Hidden while the user is subscribed. This is re-evaluated after each
            // invalidateOptionsMenu posted by the handlers.
            if (_libraryModel.isCurrentlySubscribed())
                item.setVisible(false);
            else
                item.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every branch falls through to the superclass call, so the value returned comes from
        // Fragment and not from whether an item matched.
        if (item.getItemId() == R.id.library_menu_sign_in)
        {
            if (_libraryModel.isSignedIn())
                _libraryModel.signOut();
            else
                showAuthentication();
        }
        else if (item.getItemId() == R.id.library_menu_subscribe)
        {
            showSubscription();
        }
        else if (item.getItemId() == R.id.library_menu_privacypolicy)
        {
            // Reads the URL again at click time. The item exists only if the URL was a valid
            // non-file URI when the menu was created.
            Uri uri = Uri.parse(_settingsService.getString("PrivacyPolicyUrl"));
            _externalIntentHandler.handleUriWithAnalytics(uri, null, OverlayType.APPLICATION);
        }
        else if (item.getItemId() == R.id.library_menu_about)
        {
            showAboutDialog();
        }
        // TODO: 개발자 메뉴 (외부 폴더 오픈 & 업데이트)
        else if (item.getItemId() == R.id.library_menu_openfromlocalstorage)
        {
            Intent intent = new Intent(getActivity(), SdcardBrowserActivity.class);
            startActivityForResult(intent, 0);
        }
        else if (item.getItemId() == R.id.library_menu_update)
        {
            updateLibrary();
        }
        else if (item.getItemId() == R.id.library_menu_engraverendereddur)
        {
            // These branches flip static fields on PdfUtils, so each toggle affects the whole
            // process rather than just this fragment.
            PdfUtils.engraveRenderedDuration = !PdfUtils.engraveRenderedDuration;
        }
        else if (item.getItemId() == R.id.library_menu_enablemupdf)
        {
            PdfUtils.enableMuPDF = !PdfUtils.enableMuPDF;
        }
        else if (item.getItemId() == R.id.library_menu_pdf_post_processing)
        {
            Intent intent = new Intent(getActivity(), SettingsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityForResult(intent, 0);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 인증 및 구독 처리
     */
    public void showAuthentication()
    {
        // Only a LibraryActivity host can show authentication; with any other host, or none, the
        // call does nothing.
        if (getActivity() instanceof LibraryActivity)
            ((LibraryActivity) getActivity()).showAuthentication();
    }

    public void showSubscription()
    {
        // The host is read on the calling thread before the work moves to the background executor,
        // because the purchase call needs the activity.
        final LibraryActivity activity = (LibraryActivity)getActivity();

        _executor.execute(new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    // The purchase call runs on the executor. An ERROR response is only logged;
                    // any other response hands the product id and response to subscribe.
                    final String productId = _settingsService.getString("Marketplace/Amazon/DefaultSubscription");
                    final PurchasingService.PurchaseResponse response = _purchasingServiceFactory
                            .getPurchasingService()
                            .purchase(activity, productId, "");

                    if(response.response == PurchasingService.Response.ERROR)
                    {
                        DpsLog.i(DpsLogCategory.PURCHASING, "Subscription dialog cancelled or failed.");
                    }
                    else
                    {
                        subscribe(productId, response);
                    }
                }
                catch (Exception e)
                {
                    // Any exception, including one thrown from subscribe, is logged here and not
                    // rethrown out of the executor task.
                    DpsLog.i(DpsLogCategory.PURCHASING,
                            e, "[%s] Something went wrong while purchasing a subscription %s",
                            _settingsService.getString("Marketplace/Amazon/DefaultSubscription"));
                }
            }
        });
    }

    private void showAboutDialog()
    {
        // Builds the message piece by piece. Example: name "App", marketing version "2.1" and an
        // empty client version give "App\n\n2.1\n(v" + the compact viewer version + ")". The
        // content-viewer configuration appends an extra paragraph.
        String message = getResources().getString(R.string.app_name) + "\n\n";

        String marketingVersion = _deviceUtils.getMarketingVersion();
        if (!Strings.isNullOrEmpty(marketingVersion))
            message += marketingVersion;

        String majorMinor = _deviceUtils.getClientVersion();
        if (!majorMinor.isEmpty())
            message += "\n(" + majorMinor + ")";
        else
            message += "\n(v" + MainApplication.VIEWER_VERSION.toCompactString() + ")";

        if (_settingsService.isAdobeContentViewer())
        {
            message += "\n\n";
            message += getResources().getString(R.string.about_adobe_contentviewer);
        }

        // Shows the dialog on the application's current activity rather than on getActivity(). If
        // there is no current activity, it logs an error and shows nothing.
        Activity currentActivity = MainApplication.getCurrentActivity();
        if(currentActivity != null)
        {
            AlertDialog dialog = new AlertDialog.Builder(currentActivity)
                    .setMessage(message)
                    .setPositiveButton(2131296355, null)
                    .show();

        } else
        {
            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show about dialog because the currentActivity is null");
        }
    }

    /**
     * Reads the activity on the calling thread, then builds the dialog on the UI thread. A
     * messageId of 0 means there is no message, and no dialog appears.
     */
    private void alert(final int messageId)
    {
        final Activity activity = getActivity();
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                if (messageId != 0)
                {
                    new AlertDialog.Builder(activity)
                            .setMessage(messageId)
                            .setPositiveButton(2131296355, null)
                            .show();
                }
            }
        });
    }

    /**
     * 옵션 메뉴를 명시적으로 무효화하여 다시 그리게 한다.
     */
    private void workaroundMenuPrerendering()
    {
        // Before the menu exists there is nothing to invalidate. The null check inside the posted
        // runnable covers the fragment being detached by the time the runnable runs.
        if (_optionsMenuCreated)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (getActivity() != null)
                        getActivity().invalidateOptionsMenu();
                }
            });
        }
    }

    /**
     * _libraryInfoView is inflated only in the content-viewer configuration, so this method
     * repeats that check before touching it. The view is shown only for an unauthenticated user
     * with no folios; for example, a signed-in user with zero folios sees it hidden.
     */
    private void setupLibraryInfoView()
    {
        // TODO: AC contentviewer specific
        if (_settingsService.isAdobeContentViewer())
        {
            if (!_authenticationProvider.isAuthenticated() &&
                    _libraryModel.getFolios().isEmpty() == true)
            {
                _libraryInfoView.setVisibility(View.VISIBLE);
            }
            else
            {
                _libraryInfoView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private final LibraryInfoView.OnLinkClickListener _onLinkClickListener =
            new LibraryInfoView.OnLinkClickListener()
    {

        @Override
        public void onClick(String link)
        {
            // The sign-in pseudo-link opens authentication. Any other string is parsed as a URI
            // and sent to the system as an ACTION_VIEW intent.
            if (link.equals("acv:signIn"))
            {
                showAuthentication();
            }
            else
            {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        android.net.Uri.parse(link));
                startActivity(intent);
            }
        }

    };

    /**
     * All UI work posted by handlers and background tasks goes through this single helper.
     */
    private void runOnUiThread(final Runnable runnable)
    {
        _threadUtils.runOnUiThread(runnable);
    }

    /**
     * The metered dialog appears only when the library is empty, the network is metered and the
     * user has not allowed metered updates; a null preference counts as not allowed. Example: 0
     * folios, metered, preference null shows the dialog; 3 folios on a metered network starts the
     * update at once.
     */
    private void updateLibrary()
    {
        Boolean preferenceUpdateOnMetered = _preferencesService.getBoolean(
                R.string.library_settings_update_on_metered);
        boolean updateOnMetered = false;

        if (preferenceUpdateOnMetered != null)
        {
            updateOnMetered = preferenceUpdateOnMetered.booleanValue();
        }

        if ((_libraryModel.getFolios().size() == 0)
                && _networkUtils.isNetworkMetered()
                && (updateOnMetered == false))
        {
            // While a dialog is showing, further calls here do nothing and start no update.
            if (_meteredAlertDialog == null)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        AlertDialog.Builder metered = new AlertDialog.Builder(getActivity());
                        metered.setTitle(R.string.library_metered_dialog_title);
                        metered.setMessage(R.string.library_metered_dialog_message);
                        // Not cancelable, so the dialog closes only through one of its three
                        // buttons, and each button resets _meteredAlertDialog.
                        metered.setCancelable(false);
                        metered.setPositiveButton(R.string.library_metered_dialog_btn_update_once,
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        _libraryModel.update();
                                        _meteredAlertDialog = null;
                                        dialog.dismiss();
                                    }
                                }
                        );

                        metered.setNeutralButton(R.string.library_metered_dialog_btn_allow_always,
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // Saving true makes every later call skip the dialog on
                                        // metered networks.
                                        _preferencesService.setBoolean(
                                                R.string.library_settings_update_on_metered,
                                                true);
                                        _libraryModel.update();
                                        _meteredAlertDialog = null;
                                        dialog.dismiss();
                                    }
                                }
                        );

                        metered.setNegativeButton(R.string.library_metered_dialog_btn_cancel,
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // Cancel starts no update and leaves _libraryUpdateNeeded
                                        // set, so the next resume or reconnect asks again.
                                        _meteredAlertDialog = null;
                                        dialog.dismiss();
                                    }
                                }
                        );

                        _meteredAlertDialog = metered.show();
                    }
                });
            }
        }
        else
        {
            _libraryModel.update();
        }
    }

    private void setupSearchView()
    {
        // The action view can be null, in which case no listeners are attached and search does
        // nothing.
        _searchView = (SearchView) _searchItem.getActionView();
        if (_searchView != null)
        {
            _searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    // Losing focus with an empty query collapses the search field; a non-empty
                    // query keeps it expanded.
                    if (!hasFocus)
                    {
                        if (_searchView.getQuery() == null || _searchView.getQuery().length() == 0)
                        {
                            _searchItem.collapseActionView();
                            _searchView.setQuery("", false);
                        }
                    }
                }
            });

            _searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText)
                {
                    // Filters on every keystroke. Submit filters the same way and also hides the
                    // soft keyboard.
                    informAdapterToProcessFilter(newText);
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query)
                {
                    informAdapterToProcessFilter(query);
                    // Force hide keyboard!
                    InputMethodManager imm = (InputMethodManager)MainApplication.getAppContext()
                            .getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(_searchView.getWindowToken(), 0);
                    return true;
                }
            });
        }
    }

    /**
     * Stores the constraint in the view model, then filters the adapter as well. A grid with
     * header views wraps its adapter in HeaderViewListAdapter, so that wrapper is unwrapped first.
     */
    private void informAdapterToProcessFilter(String query)
    {
        _libraryViewModel.setFilterConstraint(query);

        ListAdapter adapter = _gridView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter)
        {
            adapter = ((HeaderViewListAdapter)adapter).getWrappedAdapter();
        }
        if (adapter instanceof CoverAdapter)
        {
            ((CoverAdapter)adapter).getFilter().filter(query);
        }
    }

    /**
     * Triggers an update only when the SignIn ends COMPLETED; any other end state does nothing.
     */
    private final Signal.Handler<Operation<Void>> _signInFinishedHandler =
            new Signal.Handler<Operation<Void>>()
    {
        @Override
        public void onDispatch(Operation<Void> operation)
        {
            if (OperationState.COMPLETED.equals(operation.getState()))
            {
                updateLibrary();
            }
        }
    };

    // NOTE: update a library after sign in.
    @Override
    public SignIn signIn(String username, String password)
    {
        // Hooks the removed signal, so the update starts only after the operation has left the
        // model. A null result from the model is returned unchanged, with no handler attached.
        final SignIn signIn = _libraryModel.signIn(username, password);
        if (signIn != null)
        {
            signIn.getRemovedSignal().addOnce(_signInFinishedHandler);
        }

        return signIn;
    }

    private final Signal.Handler<Operation<Void>> _subscribeFinishedHandler =
            new Signal.Handler<Operation<Void>>()
    {
        @Override
        public void onDispatch(Operation<Void> operation)
        {
            if (OperationState.COMPLETED.equals(operation.getState()))
            {
                updateLibrary();
            }
        }
    };

    // NOTE: update a library after subscribe.
    private Subscribe subscribe(final String productId, final PurchasingService.PurchaseResponse response)
    {
        // If the model returns null, the same product and response are retried once the current
        // state-changing operation is removed, and null is returned to the caller. A retry can
        // wait again the same way.
        final Subscribe subscribe = _libraryModel.subscribe(productId, response);
        if (subscribe != null)
        {
            // After a successful call, the library update runs once this Subscribe is removed in
            // the COMPLETED state.
            subscribe.getRemovedSignal().addOnce(_subscribeFinishedHandler);
        }
        else
        {
            ((Operation<Void>) _libraryModel.getCurrentStateChangingOperation()).getRemovedSignal().addOnce(new Signal.Handler<Operation<Void>>()
            {
                @Override
                public void onDispatch(Operation<Void> value)
                {
                    subscribe(productId, response);
                }
            });

        }
        return subscribe;
    }
}
