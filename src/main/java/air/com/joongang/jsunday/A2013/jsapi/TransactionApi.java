/*
 * Exposes library operations to a web view as the JavaScript object "transactionManager". These
 * operations include library and folio updates, downloads, previews, viewing, archiving,
 * purchases, folio info, sign-in and sign-out. An "add" action from JavaScript becomes an
 * Operation from OperationFactory, which is stored in _allOperations under its id and subscribed
 * to through shared signal handlers. A "call" action takes the id out of its path and starts,
 * pauses, resumes, cancels or suspends that operation. The handlers send state, step, progress and
 * error JSON back under _allTransactions['id'], followed by a remove message when an operation's
 * removed signal fires. The handlers are null until onActivate runs init, so subscribing
 * operations depends on that call having happened.
 */
package air.com.joongang.jsunday.A2013.jsapi;

import static air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory.JS_BRIDGE;

import air.com.joongang.jsunday.A2013.LibraryActivity;
import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.ViewerException;
import air.com.joongang.jsunday.A2013.ViewerExceptionCode;
import air.com.joongang.jsunday.A2013.auth.AuthenticationProvider;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.entitlement.exceptions.EntitlementException;
import air.com.joongang.jsunday.A2013.library.model.LibraryModel;
import air.com.joongang.jsunday.A2013.library.operation.BaseFolioDownload;
import air.com.joongang.jsunday.A2013.library.operation.FolioArchive;
import air.com.joongang.jsunday.A2013.library.operation.FolioDownload;
import air.com.joongang.jsunday.A2013.library.operation.FolioDownloadProgress;
import air.com.joongang.jsunday.A2013.library.operation.FolioPurchase;
import air.com.joongang.jsunday.A2013.library.operation.FolioUpdate;
import air.com.joongang.jsunday.A2013.library.operation.GetFolioInfo;
import air.com.joongang.jsunday.A2013.library.operation.LibraryUpdate;
import air.com.joongang.jsunday.A2013.library.operation.LoadPreview;
import air.com.joongang.jsunday.A2013.library.operation.Operation;
import air.com.joongang.jsunday.A2013.library.operation.OperationFactory;
import air.com.joongang.jsunday.A2013.library.operation.OperationManager;
import air.com.joongang.jsunday.A2013.library.operation.OperationOwner;
import air.com.joongang.jsunday.A2013.library.operation.OperationState;
import air.com.joongang.jsunday.A2013.library.operation.ViewFolio;
import air.com.joongang.jsunday.A2013.library.operation.exceptions.DistributionException;
import air.com.joongang.jsunday.A2013.library.operation.exceptions.FolioDownloadException;
import air.com.joongang.jsunday.A2013.library.operation.exceptions.ManifestRetrievalFailedException;
import air.com.joongang.jsunday.A2013.library.operation.exceptions.MetadataRetrievalFailedException;
import air.com.joongang.jsunday.A2013.library.operation.exceptions.NetworkUnavailableException;
import air.com.joongang.jsunday.A2013.library.operation.exceptions.OperationException;
import air.com.joongang.jsunday.A2013.library.operation.exceptions.PartDownloadException;
import air.com.joongang.jsunday.A2013.library.operation.exceptions.PurchasingException;
import air.com.joongang.jsunday.A2013.library.operation.exceptions.SectionDownloadException;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.model.Orientation;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;

import android.app.Activity;

import com.google.common.base.Strings;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class TransactionApi extends JsApiService
{
    @Inject
    AuthenticationProvider _authenticationProvider;
    @Inject
    OperationManager _operationManager;
    @Inject
    OperationFactory _libraryOperationFactory;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    LibraryModel _libraryModel;
    
    /**
     * One instance of each handler is shared by every registered operation, so each handler must
     * work out which operation it is reporting on from its dispatch argument.
     */
    private Signal.Handler<Operation<Void>> _operationRemovedHandler;
    private Signal.Handler<Operation<Void>> _operationStateChangeHandler = null;
    private Signal.Handler<Operation<FolioDownloadProgress>> _downloadCompleteHandler = null;
    private Signal.Handler<Operation<FolioDownloadProgress>> _downloadStateChangeHandler = null;
    private Signal.Handler<Operation<FolioDownloadProgress>> _downloadProgressHandler = null;
    /**
     * Maps an operation id to its operation. Entries are added in registerSignalHandler and
     * removed in operationComplete, and call uses this map to find an operation's id.
     */
    protected Map<String, Operation<?>> _allOperations = new HashMap<String, Operation<?>>();
    
    
    @Inject
    public TransactionApi()
    {
        
    }
    
    @Override
    public String getName()
    {
        return "transactionManager"; // the javascript api name for the web view
    }
    
    @Override
    public JSONObject onActivate()
    {
        // Creates the handlers before the superclass activation runs, so they exist when
        // operations are registered.
        init();
        
        return super.onActivate();
    }
    
    private void init()
    {
        _operationRemovedHandler = new Signal.Handler<Operation<Void>>()
        {
            @Override
            public void onDispatch(Operation<Void> object)
            {
                onOperationRemove(object);
            }
        };
        
        _operationStateChangeHandler = new Signal.Handler<Operation<Void>>()
        {
            @Override
            public void onDispatch(Operation<Void> object)
            {
                onOperationStateChange(object);
            }
        };
        
        // Downloads get their own handler objects typed for FolioDownloadProgress, but removal and
        // state changes go through the same methods as other operations.
        _downloadCompleteHandler = new Signal.Handler<Operation<FolioDownloadProgress>>()
        {
            @Override
            public void onDispatch(Operation<FolioDownloadProgress> object)
            {
                onOperationRemove(object);
            }
        };
        
        _downloadStateChangeHandler = new Signal.Handler<Operation<FolioDownloadProgress>>()
        {
            @Override
            public void onDispatch(Operation<FolioDownloadProgress> object)
            {
                onOperationStateChange(object);
            }
        };
        
        _downloadProgressHandler = new Signal.Handler<Operation<FolioDownloadProgress>>()
        {
            // This handler is shared by all downloads, so _lastProgress holds the last value sent
            // for any of them. It starts at -1 so that the first dispatch always sends an update.
            private int _lastProgress = -1;
            
            @Override
            public void onDispatch(Operation<FolioDownloadProgress> operation)
            {
                try
                {
                    FolioDownloadProgress progress = operation.getProgress();
                    // Progress is measured in tenths of a percent, and an update is sent only when
                    // that value changes. For example, 512 of 2048 bytes gives 250. A total of
                    // zero makes the double division give NaN or infinity, which the int cast
                    // turns into 0 or Integer.MAX_VALUE.
                    int currentProgress = (int)(progress.getBytesDownloaded() * 1000.0 / progress.getTotalBytes());
                    
                    if (currentProgress != _lastProgress)
                    {
                        _lastProgress = currentProgress;
                        
                        JSONObject o = new JSONObject();
                        o.put("step", getDownloadStep(operation));
                        // JavaScript receives a percentage from normalizeProgress, while the
                        // throttling above compares tenths of a percent.
                        o.put("progress", normalizeProgress(progress));
                        
                        sendTransactionUpdate(o, operation);
                    }
                }
                catch (JSONException e)
                {
                    DpsLog.e(JS_BRIDGE, e);
                }
            }

        };
    }
    
    @Override
    protected JSONObject getInitJson()
    {
        // Returns {path, update: {_allTransactions: [...]}} listing the operations that are
        // already running. On a JSONException it returns null instead of a partial object.
        JSONObject init = null;
        try
        {
            init = new JSONObject();
            init.put("path", getName());
            
            JSONObject update = new JSONObject();
            JSONArray allTransactions = new JSONArray();

            List<Operation> currentOperations = new ArrayList<Operation>(_operationManager.getCurrentOperations().values());
            Iterator<Operation> operationIterator = currentOperations.iterator();
            while (operationIterator.hasNext())
            {
                Operation<?> operation = operationIterator.next();
                OperationOwner owner = operation.getOwner();
                // Only operations owned by a Folio are reported and subscribed to. Operations with
                // any other owner, or with no owner, are skipped.
                if (owner != null && owner instanceof Folio)
                {
                    Folio folio = (Folio)owner;
                    JSONObject props = getOperationPropsJSON(operation);
                    props.put("id", operation.getId());
                    props.put("folio", folio.getId());
                    // getOperationType yields "" for classes it does not list.
                    props.put("type", getOperationType(operation));
                    
                    allTransactions.put(props);
                    
                    // Subscribing here lets operations that started before this bridge activated
                    // push later changes to JavaScript.
                    registerSignalHandler(operation.getId(), operation);
                    
                }
                
            }
            
            update.put("_allTransactions", allTransactions);
            init.put("update", update);
            
        }
        catch (JSONException e)
        {
            init = null;
            DpsLog.e(JS_BRIDGE, e);
        }
        
        return init;
    }
    
    @Override
    protected void add(JsApiAction action)
    {
        try
        {
            // type and id are required, and a missing one throws JSONException, which is only
            // logged, so JavaScript receives neither an add nor a remove. The folio id is
            // optional.
            String type = action.data.getString("type");
            String operationId = action.data.getString("id");
            String folioId = action.data.optString("folio");
            Folio folio = null;
            Operation<?> operation = null;
            JSONObject transaction = action.data;
            
            if (!Strings.isNullOrEmpty(folioId))
            {
                // An unknown folio id leaves folio null, so every folio-based type below creates
                // no operation and falls through to the remove signal.
                folio = _libraryModel.getFolios().get(folioId);
            }
            
            if (type.equals("LibraryUpdateTransaction"))
            {
                // Operations that work on the whole library or the account are only created when
                // the library model reports no current state-changing operation.
                if (_libraryModel.getCurrentStateChangingOperation() == null)
                {
                    operation = _libraryOperationFactory.createUpdate(operationId, _libraryModel);
                }
            }
            else if (type.equals("PreviewImageTransaction"))
            {
                if (folio != null)
                {
                    // Missing values default to false and 0, so a request without isPortrait is
                    // treated as landscape.
                    boolean isPortrait = action.data.optBoolean("isPortrait");
                    int width = action.data.optInt("width");
                    int height = action.data.optInt("height");
                    
                    operation = _libraryOperationFactory.createLoadPreview(operationId, folio, isPortrait ? Orientation.PORTRAIT : Orientation.LANDSCAPE, width, height);
                    
                }
            }
            else if (type.equals("DownloadTransaction"))
            {
                // Download, update, archive and purchase also require the folio itself to allow a
                // new state-changing operation.
                if (folio != null && folio.isNewStateChangingOperationAllowed())
                {
                    operation = _libraryOperationFactory.createFolioDownload(operationId, folio);
                }
            }
            else if (type.equals("ViewTransaction"))
            {
                if (folio != null)
                {
                    operation = _libraryOperationFactory.createViewFolio(operationId, folio);
                }
            }
            else if (type.equals("UpdateTransaction"))
            {
                if (folio != null && folio.isNewStateChangingOperationAllowed())
                {
                    operation = _libraryOperationFactory.createFolioUpdate(operationId, folio);
                }
            }
            else if (type.equals("ArchiveTransaction"))
            {
                if (folio != null && folio.isNewStateChangingOperationAllowed())
                {
                    operation = _libraryOperationFactory.createFolioArchive(operationId, folio);
                }
            }
            else if (type.equals("PurchaseTransaction"))
            {
                if (folio != null && folio.isNewStateChangingOperationAllowed())
                {
                    Activity activity = MainApplication.getCurrentActivity();
                    // A purchase is only created when the current activity is a LibraryActivity,
                    // because the factory needs that activity.
                    if (activity instanceof LibraryActivity)
                    {
                        operation = _libraryOperationFactory.createFolioPurchase(operationId, folio, (LibraryActivity)activity);
                    }
                }
            }
            else if (type.equals("UserSigninTransaction"))
            {
                if (_libraryModel.getCurrentStateChangingOperation() == null)
                {
                    // A missing field becomes an empty string rather than null.
                    String username = action.data.optString("username");
                    String password = action.data.optString("password");
                    String token = action.data.optString("token");
                    
                    operation = _libraryOperationFactory.createSignIn(operationId, username, password, token);
                }
            }
            else if (type.equals("UserSignoutTransaction"))
            {
                if (_libraryModel.getCurrentStateChangingOperation() == null)
                {
                    operation = _libraryOperationFactory.createSignOut(operationId);
                }
            }
            else if (type.equals("FolioInfoTransaction"))
            {
                if (_libraryModel.getCurrentStateChangingOperation() == null)
                {
                    String productId = action.data.optString("productId");
                    
                    operation = _libraryOperationFactory.createGetFolioInfo(operationId, productId, _libraryModel);
                }
            }
            else
            {
                DpsLog.w(JS_BRIDGE, "Warning: transaction type received from javascript is not recognized");
            }
            
            // The operation is registered before its first properties are sent, so the add
            // broadcast reaches other mediators before the update. Its signals are also handled
            // from this point on.
            if (operation != null)
            {
                registerOperation(operationId, operation, transaction);
                sendOperationProperties(operation);
            }
            else
            {
                // When no operation is created, for an unknown type, a missing folio, a failed
                // guard or the wrong activity, JavaScript is told to drop the transaction it
                // proposed.
                sendRemoveSignal(operationId);
            }
        }
        catch (JSONException e)
        {
            DpsLog.w(JS_BRIDGE, e, "Method not found on add action");
        }
    }
    
    @Override
    protected void call(JsApiAction action)
    {
        try
        {
            // The path is expected to look like transactionManager._allTransactions['<id>']. Only
            // the lengths of the prefix and the closing "']" are used, and the path text itself is
            // not compared. For example, "transactionManager._allTransactions['web1-5']" yields
            // "web1-5".
            int APIPrefixLength = "transactionManager._allTransactions['".length();
            int lastBracketLength = "']".length();
            int operationIdStart = APIPrefixLength;
            int operationIdEnd = action.path.length() - lastBracketLength;
            String operationId = action.path.substring(operationIdStart, operationIdEnd);
            Operation<?> operation = _allOperations.get(operationId);
            String method = action.data.getString("method");
            
            // An unknown id is logged, and an unrecognized method name on a known operation is
            // ignored.
            if (operation != null && method != null)
            {
                if (method.equals("start"))
                {
                    try
                    {
                        // The operation runs on the injected background executor. A second start
                        // is logged instead of being passed on to JavaScript.
                        operation.start(_executor);
                    }
                    catch (Operation.DoubleStartException e)
                    {
                        DpsLog.w(JS_BRIDGE, e, "Unexpected double start");
                    }
                }
                else if (method.equals("pause"))
                {
                    // pause, resume, cancel and suspend report failure by returning false, and
                    // failures are only logged here.
                    if (!operation.pause())
                    {
                        DpsLog.w(JS_BRIDGE, "pause failed, operation id =%s", operationId);
                    }
                }
                else if (method.equals("resume"))
                {
                    if (!operation.resume())
                    {
                        DpsLog.w(JS_BRIDGE, "resume failed, operation id =%s", operationId);
                    }
                }
                else if (method.equals("cancel"))
                {
                    if (!operation.cancel())
                    {
                        DpsLog.w(JS_BRIDGE, "cancel failed, operation id =%s", operationId);
                    }
                }
                else if (method.equals("suspend"))
                {
                    if (!operation.suspend())
                    {
                        DpsLog.w(JS_BRIDGE, "suspend failed, operation id =%s", operationId);
                    }
                }
            }
            else
            {
                DpsLog.w(JS_BRIDGE, "Warning: the opertion id or method received from javascript is not recognized by native viewer");
            }
        }
        catch (JSONException e)
        {
            DpsLog.w(JS_BRIDGE, e, "Method not found on call action");
        }
    }
    
    protected void registerSignalHandler(String operationId, Operation<?> operation)
    {
        // Registering an id again replaces its map entry with the new operation.
        _allOperations.put(operationId, operation);
        
        // Downloads get three handlers, including progress. Every other operation gets only the
        // removed and state-change handlers, which are added through raw casts because those
        // handlers are typed for Operation<Void>.
        if (operation instanceof BaseFolioDownload)
        {
            BaseFolioDownload download = (BaseFolioDownload)operation;
            download.getRemovedSignal().add(_downloadCompleteHandler);
            download.getStateChangeSignal().add(_downloadStateChangeHandler);
            download.getProgressSignal().add(_downloadProgressHandler);
        }
        else
        {
            operation.getRemovedSignal().add((Signal.Handler)_operationRemovedHandler);
            operation.getStateChangeSignal().add((Signal.Handler)_operationStateChangeHandler);
        }
    }
    
    protected void registerOperation(String operationId, Operation<?> operation, JSONObject transaction) throws JSONException
    {
        registerSignalHandler(operationId, operation);
        
        // A null transaction skips the add broadcast, so the operation is only tracked and
        // subscribed to.
        if (transaction != null)
        {
            sendTransactionAdd(transaction);
        }
    }
    
    private void sendOperationProperties(Operation<?> operation)
    {
        JSONObject v = null;
        
        try
        {
            v = getOperationPropsJSON(operation);
            sendTransactionUpdate(v, operation);
            
        }
        catch (JSONException e)
        {
            DpsLog.e(JS_BRIDGE, e);
        }
    }
    
    @SuppressWarnings("unchecked")
    private JSONObject getOperationPropsJSON(Operation<?> operation)
    {
        // A null operation gives an empty object. A JSONException part-way through is logged, and
        // the fields set so far are still returned.
        JSONObject v = new JSONObject();
        
        if (operation != null)
        {
            try
            {
                
                v.put("isCancelable", operation.isCancelable());
                v.put("isPausable", operation.isPausable());
                v.put("isDeterminate", operation.isDeterminate());
                
                v.put("state", getOperationState(operation));
                
                if (operation instanceof BaseFolioDownload)
                {
                    v.put("step", getDownloadStep((BaseFolioDownload)operation));
                    // Downloads also report their coarse step and their percentage progress.
                    v.put("progress", normalizeProgress((FolioDownloadProgress)operation.getProgress()));
                }
            }
            catch (JSONException e)
            {
                DpsLog.e(JS_BRIDGE, e);
            }
        }
        
        return v;
    }
    
    private void operationComplete(Operation<?> operation)
    {
        JSONObject update = null;
        // The operation leaves the map before anything is sent, so a later call for its id is
        // treated as unknown.
        _allOperations.remove(operation.getId());
        
        try
        {
            Throwable throwable = operation.getThrowable();
            // When the operation holds a throwable, an error update is sent before the remove
            // message, so JavaScript can read the error while the transaction still exists.
            if (throwable != null)
            {
                JSONObject error = new JSONObject();
                if (throwable instanceof ViewerException)
                {
                    // ViewerException subclasses map to specific codes. Any other throwable gets a
                    // generic network or unknown code.
                    error.put("code", getErrorCode((ViewerException)throwable));
                }
                else
                {
                    error.put("code", getGenericErrorCode(throwable));
                }
                
                update = new JSONObject();
                update.put("error", error);
                
                sendTransactionUpdate(update, operation);
            }
            sendRemoveSignal(operation.getId());
        }
        catch (JSONException e)
        {
            DpsLog.e(JS_BRIDGE, e);
        }
    }
    
    private void sendRemoveSignal(String operationId)
    {
        try
        {
            JSONObject removeObj = new JSONObject();
            // The message {"remove": id} is sent to the _allTransactions collection rather than to
            // the transaction's own path.
            removeObj.put("remove", operationId);
            sendUpdate(removeObj, "_allTransactions");
            
        }
        catch (JSONException e)
        {
            DpsLog.e(JS_BRIDGE, e);
        }
    }
    
    private void onOperationStateChange(Operation<?> operation)
    {
        DpsLog.d(JS_BRIDGE, "operationStateChange, %s", operation.getState());
        try
        {
            JSONObject update = new JSONObject();
            // The numeric state is sent on every change, and the fields added below depend on the
            // operation's class.
            update.put("state", getOperationState(operation));
            
            if (operation instanceof LoadPreview)
            {
                update.put("previewImageURL", ((LoadPreview)operation).getPreviewImagePath());
            }
            else if (operation instanceof BaseFolioDownload)
            {
                update.put("step", getDownloadStep((BaseFolioDownload)operation));
            }
            else if (operation instanceof GetFolioInfo)
            {
                // Folio info reports a one-element "folios" id list only after completing with a
                // folio. Otherwise it reports just the state.
                if (operation.getState().equals(OperationState.COMPLETED) && ((GetFolioInfo) operation).getFolio() != null)
                {
                    JSONArray ids = new JSONArray();
                    ids.put(((GetFolioInfo) operation).getFolio().getId());

                    update.put("folios",ids);
                }
            }
            
            sendTransactionUpdate(update, operation);
            
        }
        catch (JSONException e)
        {
            DpsLog.e(JS_BRIDGE, e);
        }
    }
    
    private void onOperationRemove(Operation<?> operation)
    {
        DpsLog.d(JS_BRIDGE, "operation[%s] removed", operation.getId());
        
        if (operation instanceof BaseFolioDownload)
        {
            // A download that failed without its failure being terminal keeps its handlers, so its
            // later signals still reach this class. Every other removal detaches all three
            // handlers.
            if (operation.getState() == OperationState.FAILED && !operation.isFailureTerminal())
            {
                // non-terminal failure: the handlers stay registered
            }
            else
            {
                operation.getRemovedSignal().remove((Signal.Handler)_downloadCompleteHandler);
                operation.getProgressSignal().remove((Signal.Handler)_downloadProgressHandler);
                operation.getStateChangeSignal().remove((Signal.Handler)_downloadStateChangeHandler);
            }
        }
        else
        {
            // The same rule applies to other operations, which detach their two handlers.
            if (operation.getState() == OperationState.FAILED && !operation.isFailureTerminal())
            {
                // non-terminal failure: the handlers stay registered
            }
            else
            {
                operation.getRemovedSignal().remove((Signal.Handler)_operationRemovedHandler);
                operation.getStateChangeSignal().remove((Signal.Handler)_operationStateChangeHandler);
            }
        }
        
        // This runs in every case, including a non-terminal failure. The id therefore always
        // leaves _allTransactions both in this class and in JavaScript.
        operationComplete(operation);
    }
    
    private void sendTransactionUpdate(JSONObject props, Operation<?> operation) throws JSONException
    {
        // Wraps props as {"update": props} and sends it to that operation's _allTransactions['id']
        // entry.
        JSONObject update = new JSONObject();
        update.put("update", props);
        
        sendUpdate(update, "_allTransactions['" + operation.getId() + "']");
    }
    
    private void sendTransactionAdd(JSONObject transaction) throws JSONException
    {
        // Nothing is broadcast while this service is inactive.
        if (_active)
        {
            String senderId = null;
            String operationId = transaction.getString("id");
            
            // The sender id is the part of the operation id before the first '-'. For example,
            // "web1-42" gives "web1", and an id without '-' is its own sender id. Ids starting
            // with "Native-" have no sender, so every mediator receives them.
            if (!operationId.startsWith("Native-"))
            {
                String[] operationTokens = operationId.split("-");
                if (operationTokens != null && operationTokens.length > 0)
                {
                    senderId = operationTokens[0];
                }
            }
            
            for (JsApiMediator mediator : _mediators)
            {
                DpsLog.d(JS_BRIDGE, "TransactionManager.sendTransactionAdd, message.id=%s, mediatorId=%s", senderId != null ? senderId : "null",
                        mediator.getId());
                // The mediator that proposed the transaction is skipped, because it already knows
                // about it.
                if (senderId != null && senderId.equals(mediator.getId()))
                {
                    continue;
                }
                
                JSONArray transactions = new JSONArray();
                transactions.put(transaction);
                
                JSONObject update = new JSONObject();
                update.put("add", transactions);
                
                // Each remaining mediator receives {"add": [transaction]} under the full path
                // prefixed with the API name.
                mediator.sendJsonUpdate(update, getName() + "._allTransactions");
            }
        }
    }
    
    private float normalizeProgress(FolioDownloadProgress progress)
    {
        double totalBytes = progress.getTotalBytes();
        double downloadedBytes = progress.getBytesDownloaded();
        
        // Returns a percentage from 0 to 100. For example, 512 of 2048 bytes gives 25.0.
        return (float)(downloadedBytes / totalBytes * 100.0);
    }
    
    private int getOperationState(Operation<?> operation)
    {
        // States not listed below stay at 0, the same value as INITIALIZED.
        int state = 0;
        
        OperationState opState = operation.getState();
        if (opState == OperationState.INITIALIZED)
        {
            state = 0;
        }
        else if (opState == OperationState.PAUSED)
        {
            state = 100;
        }
        else if (opState == OperationState.ACTIVE)
        {
            state = 200;
        }
        else if (opState == OperationState.COMPLETED)
        {
            state = 400;
        }
        else if (opState == OperationState.FAILED)
        {
            // A failed download is reported as 100, the same as paused. Other failures are
            // reported as -100.
            state = operation instanceof BaseFolioDownload ? 100 : -100;
        }
        else if (opState == OperationState.CANCELLED)
        {
            state = -1;
        }
        else if (opState == OperationState.SUSPENDED)
        {
            // Cancelled and suspended are both reported as -1.
            state = -1;
        }
        
        return state;
    }
    
    private int getDownloadStep(Operation<FolioDownloadProgress> operation)
    {
        int step = 0;
        
        FolioDownloadProgress progress = operation.getProgress();
        FolioDownloadProgress.State downloadState = progress.getState();
        
        // The step depends on the declaration order of FolioDownloadProgress.State. States before
        // DOWNLOADING give 0, DOWNLOADING gives 1, and later states give 2. Reordering that enum
        // changes what JavaScript sees.
        if (downloadState.ordinal() < FolioDownloadProgress.State.DOWNLOADING.ordinal())
        {
            step = 0;
        }
        else if (downloadState.ordinal() > FolioDownloadProgress.State.DOWNLOADING.ordinal())
        {
            step = 2;
        }
        else
        {
            step = 1;
        }
        
        return step;
    }
    
    private String getOperationType(Operation<?> operation)
    {
        String type = "";
        
        // Produces the same type strings that add accepts. Checks run in order, and a class that
        // is not listed gets "".
        if (operation instanceof FolioDownload)
        {
            type = "DownloadTransaction";
        }
        else if (operation instanceof FolioUpdate)
        {
            type = "UpdateTransaction";
        }
        else if (operation instanceof LoadPreview)
        {
            type = "PreviewImageTransaction";
        }
        else if (operation instanceof LibraryUpdate)
        {
            type = "LibraryUpdateTransaction";
        }
        else if (operation instanceof ViewFolio)
        {
            type = "ViewTransaction";
        }
        else if (operation instanceof FolioArchive)
        {
            type = "ArchiveTransaction";
        }
        else if (operation instanceof FolioPurchase)
        {
            type = "PurchaseTransaction";
        }
        else if (operation instanceof GetFolioInfo)
        {
            type = "FolioInfoTransaction";
        }
        
        return type;
    }
    
    private int getGenericErrorCode(Throwable throwable)
    {
        // UnknownHostException shares -100 with NetworkUnavailableException, and every other
        // throwable gets -900.
        int errorCode = -900;
        
        if (throwable instanceof UnknownHostException)
        {
            errorCode = -100;
        }
        
        return errorCode;
    }
    
    private int getErrorCode(ViewerException ex)
    {
        // Checks run in order and the first matching class decides the code. Every branch
        // overwrites the initial -150.
        int errorCode = -150;
        
        if (ex instanceof DistributionException)
        {
            // An invalid ticket is reported as -150, the same as invalid credentials. A bad
            // response or an unexpected content type gives -510, and any other distribution error
            // gives -110.
            if (ex.getErrorCode() == ViewerExceptionCode.INVALID_TICKET)
            {
                errorCode = -150;
            }
            else
            {
                errorCode = ex.getErrorCode() == ViewerExceptionCode.BAD_RESPONSE ? -510 : (ex.getErrorCode() == ViewerExceptionCode.UNEXPECTED_CONTENT_TYPE ? -510 : -110);
            }
        }
        else if (ex instanceof FolioDownloadException)
        {
            // The codes are ViewerExceptionCode constants. Unlisted codes fall to -900.
            switch (ex.getErrorCode())
            {
            case APP_VERSION_NOT_SUPPORTED:
            case FOLIO_FORMAT_VERSION_NOT_SUPPORTED:
                errorCode = -400;
                break;
            case ENTITLEMENT_VERIFICATION_FAILED:
                errorCode = -150;
                break;
            case DOWNLOAD_COMPLETE_NOT_ACCEPTED:
                errorCode = -100;
                break;
            case DOWNLOAD_VERIFICATION_FAILED:
                errorCode = -300;
                break;
            case NOT_ENOUGH_SPACE_TO_DOWNLOAD:
            case SD_FILESYSTEM_ERROR:
            case EXTERNAL_STORAGE_ERROR:
                errorCode = -500;
                break;
            default:
                errorCode = -900;
                break;
            }
        }
        else if (ex instanceof EntitlementException)
        {
            // Only invalid credentials has its own code, and every other entitlement error gives
            // -900.
            switch (ex.getErrorCode())
            {
            case INVALID_CREDENTIALS:
                errorCode = -150;
                break;
            default:
                errorCode = -900;
                break;
            }
        }
        else if (ex instanceof ManifestRetrievalFailedException)
        {
            errorCode = -510;
        }
        else if (ex instanceof MetadataRetrievalFailedException)
        {
            errorCode = -510;
        }
        else if (ex instanceof NetworkUnavailableException)
        {
            errorCode = -100;
        }
        else if (ex instanceof OperationException)
        {
            errorCode = -900;
        }
        else if (ex instanceof PurchasingException)
        {
            errorCode = -210;
        }
        else if (ex instanceof SectionDownloadException)
        {
            errorCode = -510;
        }
        else if (ex instanceof PartDownloadException)
        {
            errorCode = -510;
        }
        else
        {
            errorCode = -900;
        }
        
        return errorCode;
    }
    
}
