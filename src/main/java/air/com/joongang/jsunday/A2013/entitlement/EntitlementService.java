/*
 * Keeps the device's entitlement session: a server-issued ticket, the login state, an auth token
 * and a user name. Each is cached in a field and persisted in the EntitlementPrefs shared
 * preferences. getTicket is the hub: it loads or registers a ticket, then runs any logout,
 * re-registration or authentication that an earlier call left queued. Those queue flags are also
 * persisted, so they survive restarts. Every network call posts form data to a path under the
 * configured entitlement origin and passes the parsed ticket response to updateFromTicketResponse,
 * which sets the login state and ticket; changes to the login state and token are announced
 * through two signals.
 */
package air.com.joongang.jsunday.A2013.entitlement;

import air.com.joongang.jsunday.A2013.ViewerExceptionCode;
import air.com.joongang.jsunday.A2013.auth.AuthenticationProvider;
import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.entitlement.exceptions.EntitlementException;
import air.com.joongang.jsunday.A2013.entitlement.exceptions.EntitlementsRetrievalException;
import air.com.joongang.jsunday.A2013.library.model.Marketplace;
import air.com.joongang.jsunday.A2013.logging.LoggingService;
import air.com.joongang.jsunday.A2013.purchasing.Receipt;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.utils.DeviceUtils;
import air.com.joongang.jsunday.A2013.utils.HttpUtils;
import air.com.joongang.jsunday.A2013.utils.SharedPreferencesFactory;
import air.com.joongang.jsunday.A2013.utils.UriUtils;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.base.Strings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

/**
 * One instance per graph, so all callers share the cached fields and queued flags.
 */
@Singleton
public class EntitlementService implements AuthenticationProvider
{
    @Inject
    HttpUtils _httpUtils;

    @Inject
    SettingsService _settingsService;

    @Inject
    EntitlementXmlParser _xmlParser;

    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    DirectEntitlementService _directEntitlementService;

    @Inject
    LoggingService _loggingService;

    /**
     * Set in the constructor, which lets the background seed task read preferences before field
     * injection happens.
     */
    SharedPreferencesFactory _sharedPreferencesFactory;
    SignalFactory _signalFactory;
    BackgroundExecutor _backgroundExecutor;

    @Inject
    public EntitlementService(SignalFactory signalFactory, BackgroundExecutor backgroundExecutor, SharedPreferencesFactory sharedPreferencesFactory)
    {
        _sharedPreferencesFactory = sharedPreferencesFactory;
        _signalFactory = signalFactory;
        _backgroundExecutor = backgroundExecutor;
        // Field initializers run before this constructor body, so the null initializers declared
        // below do not overwrite these signals.
        _authenticationChangedSignal = _signalFactory.<Boolean>createSignal();
        _tokenChangedSignal = _signalFactory.<String>createSignal();

        // Seed the authentication value on a background thread.
        _backgroundExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                seedAuthenticationValue();
            }
        });        
    }

    private String _ticket = null;
    /**
     * The queued flags are tri-state: null means the flag has not yet been read from preferences,
     * and each getter loads it on first use.
     */
    private Boolean _logoutQueued = null;
    private Boolean _authenticateQueued = null;
    private Boolean _reregisterQueued = null;
    /**
     * Null until it is seeded from the persisted login flag.
     */
    private Boolean _isAuthenticated = null;
    private SignalFactory.SignalImpl<Boolean> _authenticationChangedSignal = null;
    private SignalFactory.SignalImpl<String> _tokenChangedSignal = null;
    private String _token = null;
    private String _userName = null;

    /**
     * Gets the ticket for the current session. This may be a previously
     * retrieved ticket or a new ticket.
     * 
     * @return the ticket, or null if none could be obtained
     */
    public synchronized String getTicket()
    {
        // Memory is checked first, then the persisted ticket, so a ticket saved by an earlier run
        // is reused without a network call.
        if (_ticket == null)
        {
            _ticket = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs", Context.MODE_PRIVATE).getString("entitlementTicket", null);
        }

        if (_ticket == null)
        {
            try
            {
                // registerDevice returns null on failure, and setTicket throws
                // IllegalArgumentException for a null ticket. That exception is how a failed
                // registration reaches the catch below.
                setTicket(registerDevice(null));
            }
            catch (IllegalArgumentException ex)
            {
                // Registration did not yield a ticket. Returning null is ok since registration
                // is retried the next time this method is called.
                _ticket = null;
            }
        }
        else if(isReregisterQueued())
        {
            // Re-registration sends the current ticket. A null result leaves both the old ticket
            // and the reregister flag in place, so the attempt is repeated on the next call.
            String newTicket = registerDevice(_ticket);
            if (!Strings.isNullOrEmpty(newTicket))
            {
                setTicket(newTicket);
            }
        }

        // A queued logout runs only once a ticket exists. Without a ticket there is no session to
        // end, so the flag is simply dropped.
        if (isLogoutQueued())
        {
            if (_ticket != null)
            {
                logout();
            }
            else
            {
                setLogoutQueued(false);
            }
        }

        // A pending re-registration holds back the queued authentication. If the user is no longer
        // authenticated, getToken would give null, so the queue is cleared instead.
        if (isAuthenticateQueued() && !isReregisterQueued())
        {
            if(isAuthenticated())
            {
                try
                {
                    // Failures are printed and swallowed so that getTicket still returns a ticket.
                    // The authenticate flag stays set, because authenticate clears it only after a
                    // request completes without throwing.
                    authenticate(getToken());
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            else
            {
                setAuthenticateQueued(false);
            }
        }

        return _ticket;
    }

    private void setToken(String token)
    {
        // Writes and signals only on a change. For example, passing null after the token "abc"
        // stores null and dispatches null.
        if (_token == null || !_token.equals(token))
        {
            _token = token;
            SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("entitlementToken", token);
            editor.apply();

            _tokenChangedSignal.dispatch(_token);
        }
    }
    
    private void setUserName(String userName)
    {
        // Same change check as setToken, but no signal is dispatched.
        if(_userName == null || !_userName.equals(userName))
        {
            _userName = userName;
            SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("entitlementLoginName", userName);
            editor.apply();
        }
    }

    public String getToken()
    {
        String result = null;
        // Returns null while logged out, even if a token is still stored, so a token is only
        // exposed together with a logged-in state.
        if (isAuthenticated())
        {
            if (_token == null)
            {
                _token = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs", Context.MODE_PRIVATE).getString("entitlementToken", null);
            }

            result = _token;
        }

        return result;
    }
    
    public String getUserName()
    {
        String result = null;
        if(isAuthenticated())
        {
            if(_userName == null)
            {
                _userName = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs", Context.MODE_PRIVATE).getString("entitlementLoginName", null);
            }
            
            result = _userName;
        }
        
        return result;
    }
    
    protected void updateFromIntegratorDetailsResponse(List<IntegratorDetails> integrators)
    {
        // Only the first integrator's token is used. A missing or empty token leaves the current
        // one unchanged.
        if(integrators != null && integrators.size() > 0)
        {
            String token = integrators.get(0).authToken;
            if(!Strings.isNullOrEmpty(token))
            {
                setToken(token);
            }
        }
    }

    public void registerReceipt(String publicationId, Receipt receipt) throws EntitlementException, IOException
    {
        HttpURLConnection connection = null;
        List<NameValuePair> properties = new ArrayList<NameValuePair>();
        List<NameValuePair> receiptNameValuePair = new ArrayList<NameValuePair>();
        // getTicket may register the device or run queued work before this request is built.
        properties.add(new BasicNameValuePair("ticket", getTicket()));
        receiptNameValuePair.add(new BasicNameValuePair("receipt", receipt.toString()));

        try
        {
            // Builds origin + /accounts/ + AccountId + /issues/ + publicationId + /receipt. For
            // example, account A and publication P give .../accounts/A/issues/P/receipt.
            String url = UriUtils.combinePathParts(_settingsService.getString("Endpoints/EntitlementOrigin"), "/accounts/");
            url += _settingsService.getString("AccountId") + "/issues/" + publicationId + "/receipt";
            connection = _httpUtils.createConnection(url, properties, receiptNameValuePair, "POST");

            if (connection != null)
            {
                connection.connect();
                int responseCode = connection.getResponseCode();

                if (HttpUtils.isHttpSuccessful(responseCode))
                {
                    TicketResponse response = _xmlParser.parseTicketResponse(connection.getInputStream());
                    updateFromTicketResponse(response);
                }
                else
                {
                    // An error body goes to the parser and never updates the session. Only a parse
                    // failure is caught below.
                    _xmlParser.throwReceiptRegistrationError(connection.getErrorStream());
                }
            }

        }
        catch (EntitlementParserException ex)
        {
            // Parse failures are logged and reported as a client event, not rethrown. IOExceptions
            // still propagate to the caller.
            DpsLog.e(DpsLogCategory.ENTITLEMENT, ex);
            LoggingService.ClientEventPayload payload = new LoggingService.ClientEventPayload();
            payload.message = ex.getMessage();
            payload.entitlementTicket = getTicket();
            
            _loggingService.createLogBuilder()
            .setClientEvent(LoggingService.ClientEvent.VIEWER_ENTITLEMENT_REJECTION)
            .setClientEventErrorType(LoggingService.ClientEventErrorType.XML_PARSE)
            .setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.CANNOT_PARSE_RESPONSE)
            .setPayload(payload)
            .send();
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }

    public void registerSubscriptionReceipt(Receipt receipt) throws EntitlementException, IOException
    {
        HttpURLConnection connection = null;
        List<NameValuePair> properties = new ArrayList<NameValuePair>();
        List<NameValuePair> receiptNameValuePair = new ArrayList<NameValuePair>();
        properties.add(new BasicNameValuePair("ticket", getTicket()));
        receiptNameValuePair.add(new BasicNameValuePair("receipt", receipt.toString()));

        try
        {
            String url = UriUtils.combinePathParts(_settingsService.getString("Endpoints/EntitlementOrigin"), "/accounts/");
            // Same flow as registerReceipt, but it posts to origin/accounts/AccountId/receipt with
            // no issue id.
            url += _settingsService.getString("AccountId") + "/receipt";
            connection = _httpUtils.createConnection(url, properties, receiptNameValuePair, "POST");

            if (connection != null)
            {
                connection.connect();
                int responseCode = connection.getResponseCode();

                if (HttpUtils.isHttpSuccessful(responseCode))
                {
                    TicketResponse response = _xmlParser.parseTicketResponse(connection.getInputStream());
                    updateFromTicketResponse(response);
                }
                else
                {
                    _xmlParser.throwReceiptRegistrationError(connection.getErrorStream());
                }
            }

        }
        catch (EntitlementParserException ex)
        {
            // Unlike registerReceipt, a parse failure here is only logged and no client event is
            // sent.
            DpsLog.e(DpsLogCategory.ENTITLEMENT, ex);
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }

    /**
     * Retrieves all entitlements associated with the current ticket.
     * 
     * @return the entitlements
     */
    public List<Entitlement> getEntitlements() throws EntitlementException
    {
        // An empty list means no productId parameters are sent.
        return _getEntitlements(new ArrayList<String>());
    }

    /**
     * Retrieves entitlement data for the specified product ids. Returns an
     * empty list if no product ids are given.
     * 
     * @param productIds
     *            The ids of the items whose entitlement information is to be
     *            retrieved.
     * @return the entitlements
     */
    public List<Entitlement> getEntitlements(List<String> productIds) throws EntitlementException
    {
        // The empty check stops a request with no filter, which would fetch everything, from being
        // sent when the caller named no products.
        return productIds.isEmpty() ? new ArrayList<Entitlement>() : _getEntitlements(productIds);
    }

    @Override
    public boolean isAuthenticated()
    {
        // Can be null if the isAuthenticated is called before the seeding finishes.
        if (_isAuthenticated == null)
        {
            // Seeds synchronously when the background seed has not yet run. The seed stores a
            // boxed primitive, so the unboxing below never sees null.
            seedAuthenticationValue();
        }

        return _isAuthenticated;
    }

    @Override
    public Signal<Boolean> getAuthenticationChangedSignal()
    {
        // setAuthenticationValue dispatches on this signal only when the login state actually
        // flips.
        return _authenticationChangedSignal;
    }
    
    public Signal<String> getTokenChangedSignal()
    {
        return _tokenChangedSignal;
    }

    @Override
    public void logout()
    {
        HttpURLConnection connection = null;
        
        // A queued logout is retried even if the user is no longer authenticated.
        if (isAuthenticated() || isLogoutQueued())
        {            
            // Clear the authenticated settings before the logout call is made.
            setAuthenticationValue(false);
            // Local state is cleared first, so the user appears logged out even if the request
            // below fails.
            setToken(null);
            setUserName(null);            
            // The flag is cleared before the request and set again by the catch, so it stays set
            // only while the server has not answered.
            setLogoutQueued(false);
            
            List<NameValuePair> properties = new ArrayList<NameValuePair>();
            // The logout flag is already cleared here, so getTicket does not call back into
            // logout.
            properties.add(new BasicNameValuePair("ticket", getTicket()));

            try
            {
                String url = UriUtils.combinePathParts(_settingsService.getString("Endpoints/EntitlementOrigin"), "/user/logout");
                // Only the ticket is posted, with no body list.
                connection = _httpUtils.createConnection(url, properties, null, "POST");

                if (connection != null)
                {
                    connection.connect();

                    int responseCode = connection.getResponseCode();

                    if (HttpUtils.isHttpSuccessful(responseCode))
                    {
                        // A reply with isLoggedIn false also clears the logout flag and may store
                        // a fresh ticket.
                        updateFromTicketResponse(_xmlParser.parseTicketResponse(connection.getInputStream()));
                    }
                    else
                    {
                        _xmlParser.throwTicketParseError(connection.getErrorStream());
                    }
                }
            }
            catch (Exception ex)
            {
                // If an exception occurred queue a logout so it is retried later.
                setLogoutQueued(true);

                // Every exception re-queues the logout, but only these three types get a log line.
                if (ex instanceof IOException)
                {
                    DpsLog.e(DpsLogCategory.ENTITLEMENT, ex, "Error while authenticating.");
                }
                else if (ex instanceof EntitlementParserException)
                {
                    DpsLog.e(DpsLogCategory.ENTITLEMENT, ex, "Error while parsing authentication response.");
                }
                else if (ex instanceof EntitlementException)
                {
                    DpsLog.e(DpsLogCategory.ENTITLEMENT, ex, "Unsuccessful response from the entitlement server.");
                }
            }
            finally
            {
                if (connection != null)
                {
                    connection.disconnect();
                }
            }
        }
    }

    @Override
    public boolean authenticate(String username, String password, String authToken) throws Exception
    {
        // A non-empty authToken skips the credential exchange. Otherwise both username and
        // password are required to fetch a token from the direct entitlement service.
        if(Strings.isNullOrEmpty(authToken))
        {
            if(Strings.isNullOrEmpty(username) || Strings.isNullOrEmpty(password))
            {
                DpsLog.e(DpsLogCategory.ENTITLEMENT, "username or password and token was null or empty");
                throw new EntitlementException(
                    ViewerExceptionCode.INVALID_CREDENTIALS, "Empty username or password with empty token", false);    
            }
            else
            {
                DirectEntitlementResponse response = 
                    _directEntitlementService.getToken(username, password);
                
                // Needs both a success status and a non-empty token. If either is missing, the
                // failure is reported as invalid credentials.
                if(HttpUtils.isHttpSuccessful(response.httpResponseCode) && !Strings.isNullOrEmpty(response.token))
                {
                    setUserName(username);
                    setToken(response.token);
                    authToken = response.token;
                }
                else
                {
                    throw new EntitlementException(
                        ViewerExceptionCode.INVALID_CREDENTIALS, "Invalid username and/or password", false);  
                }
            }
        }
        
        // Stores the token whichever path supplied it. After a credential exchange this makes no
        // change, because setToken already holds the same value.
        setToken(authToken);
        
        // This call updates the authenticated value
        authenticate(authToken);
        
        // Reports the login state as set by the server reply.
        return isAuthenticated();       
    }

    public void queueReregisterDevice()
    {
        // Only sets the persisted flag. The re-registration itself runs on the next getTicket
        // call.
        setReregisterQueued(true);
    }

    public void queueAuthenticate()
    {
        // Only sets the persisted flag. The next getTicket call authenticates if the user is still
        // authenticated then.
        setAuthenticateQueued(true);
    }

    protected synchronized void setTicket(String ticket)
    {
        // An equal non-null ticket returns early without a write. A different null or empty ticket
        // throws IllegalArgumentException, and getTicket relies on that to detect a failed
        // registration.
        if (_ticket == null || !_ticket.equals(ticket))
        {
            if (Strings.isNullOrEmpty(ticket))
            {
                throw new IllegalArgumentException("Ticket must be non-empty. Ticket passed in was: " + ticket);
            }
            _ticket = ticket;
            // apply writes to disk asynchronously, while the field already holds the new ticket.
            SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("entitlementTicket", _ticket);
            editor.apply();
        }
    }

    /**
     * Registers the device and gets a ticket for this client.
     * 
     * @param oldTicket the current ticket, if any
     * @return the new ticket, or null if registration failed
     */
    protected String registerDevice(String oldTicket)
    {
        HttpURLConnection connection = null;

        String ticket = null;
        List<NameValuePair> properties = new ArrayList<NameValuePair>();
        String deviceStore;
        // The store value depends on the marketplace, with a generic default for any other
        // marketplace.
        if (_settingsService.getMarketplace() == Marketplace.AMAZON)
        {
            deviceStore = "amazon";
        }
        else if (_settingsService.getMarketplace() == Marketplace.SAMSUNG)
        {
            deviceStore = "samsung";
        }
        else
        {
            deviceStore = "android";
        }
        properties.add(new BasicNameValuePair("store", deviceStore));
        properties.add(new BasicNameValuePair("deviceId", _deviceUtils.getDeviceId()));

        // Without supported renditions, the request asks for all target dimensions.
        String targetDimension = _settingsService.getSupportedRenditionsAsServerString();
        if (targetDimension != null)
        {
            properties.add(new BasicNameValuePair("targetDimension", targetDimension));
        }
        else
        {
            properties.add(new BasicNameValuePair("targetDimension", "all"));
        }

        // The old ticket is sent only on re-registration; a first registration leaves it out.
        if (!Strings.isNullOrEmpty(oldTicket))
        {
            properties.add(new BasicNameValuePair("ticket", oldTicket));
        }

        try
        {
            String url = UriUtils.combinePathParts(_settingsService.getString("Endpoints/EntitlementOrigin"), "/ticket");
            // Uses the overload without a body list or method name, unlike the other requests in
            // this class.
            connection = _httpUtils.createConnection(url, properties);

            if (connection != null)
            {
                connection.connect();

                int responseCode = connection.getResponseCode();

                if (HttpUtils.isHttpSuccessful(responseCode))
                {
                    TicketResponse response = _xmlParser.parseTicketResponse(connection.getInputStream());
                    // updateFromTicketResponse returns the response's ticket, so a response
                    // without a ticket makes this method return null.
                    ticket = updateFromTicketResponse(response);
                }
                else
                {
                    // A failure status is reported but not thrown, and the ticket stays null.
                    LoggingService.ClientEventPayload payload = new LoggingService.ClientEventPayload();
                    payload.httpStatusCode = Integer.toString(connection.getResponseCode());
                    _loggingService.createLogBuilder()
                    .setClientEvent(LoggingService.ClientEvent.VIEWER_ENTITLEMENT_REJECTION)
                    .setClientEventErrorType(LoggingService.ClientEventErrorType.REGISTER_DEVICE)
                    .setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.REQUEST_FAILED)
                    .setPayload(payload)
                    .send();
                }
            }
        }
        catch (IOException ex)
        {
            _loggingService.createLogBuilder()
            .setClientEvent(LoggingService.ClientEvent.VIEWER_ENTITLEMENT_REJECTION)
            .setClientEventErrorType(LoggingService.ClientEventErrorType.REGISTER_DEVICE)
            .setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.REQUEST_FAILED)
            .send();

            DpsLog.e(DpsLogCategory.ENTITLEMENT, ex, "Error while registering the device.");
        }
        catch (EntitlementParserException ex)
        {
            _loggingService.createLogBuilder()
            .setClientEvent(LoggingService.ClientEvent.VIEWER_ENTITLEMENT_REJECTION)
            .setClientEventErrorType(LoggingService.ClientEventErrorType.REGISTER_DEVICE)
            .setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.CANNOT_PARSE_RESPONSE)
            .send();

            DpsLog.e(DpsLogCategory.ENTITLEMENT, ex);
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }

        // The reregister flag is cleared only after a ticket is returned, so failed attempts are
        // retried.
        if (ticket != null)
        {
            setReregisterQueued(false);
        }

        return ticket;
    }

    /**
     * Updates the ticket and authenticated status of the application based on the contents of a ticket response.
     * @param response
     */
    protected String updateFromTicketResponse(TicketResponse response)
    {
        // A logged-out reply makes any queued logout unnecessary.
        if(!response.isLoggedIn)
        {
            setLogoutQueued(false);
        }
        
        setAuthenticationValue(response.isLoggedIn);
        // A null ticket keeps the current one, while an empty ticket makes setTicket throw
        // IllegalArgumentException.
        if (response.ticket != null)
        {
            setTicket(response.ticket);
        }

        return response.ticket;
    }

    /**
     * Authenticates the user with the provided authToken.
     * 
     * @return True if the user is authenticated, false otherwise.
     */
    private boolean authenticate(String authToken) throws Exception
    {
        boolean result = false;

        // An empty token is only logged and the method returns false without sending a request.
        if (Strings.isNullOrEmpty(authToken))
        {
            DpsLog.e(DpsLogCategory.ENTITLEMENT, "authToken was null or empty");
        }
        else
        {
            HttpURLConnection connection = null;
            List<NameValuePair> properties = new ArrayList<NameValuePair>();
            List<NameValuePair> authProperties = new ArrayList<NameValuePair>();

            // When running from getTicket's queue handling, the cached ticket is used directly, so
            // that handling is not entered again from inside itself.
            if (isAuthenticateQueued())
            {
                properties.add(new BasicNameValuePair("ticket", _ticket));
            }
            else
            {
                properties.add(new BasicNameValuePair("ticket", getTicket()));
            }

            authProperties.add(new BasicNameValuePair("authToken", authToken));
            authProperties.add(new BasicNameValuePair("appId", _deviceUtils.getApplicationId()));
            authProperties.add(new BasicNameValuePair("appVersion", _deviceUtils.getMarketingVersion()));

            try
            {
                String url = UriUtils.combinePathParts(_settingsService.getString("Endpoints/EntitlementOrigin"), "/integrators/");
                url += _settingsService.getString("IntegratorId") + "/accounts/" + _settingsService.getString("AccountId") + "/tickets";

                connection = _httpUtils.createConnection(url, properties, authProperties, "POST");

            }
            catch (Exception ex)
            {
                // Setup failures are wrapped in an EntitlementException, with the original kept as
                // the cause.
                throw new EntitlementException(ViewerExceptionCode.UNKNOWN_ERROR, ex.getMessage(), ex, true);
            }

            try
            {
                if (connection != null)
                {
                    try
                    {
                        connection.connect();
                    }
                    catch (Exception ex)
                    {
                        throw new EntitlementException(ViewerExceptionCode.UNKNOWN_ERROR, ex.getMessage(), ex, true);
                    }

                    // From here on, exceptions reach the caller unwrapped, after the finally
                    // disconnects.
                    int responseCode = connection.getResponseCode();

                    if (HttpUtils.isHttpSuccessful(responseCode))
                    {
                        TicketResponse response = _xmlParser.parseTicketResponse(connection.getInputStream());

                        // this method sets the authenticated value for the app
                        updateFromTicketResponse(response);
                    }
                    else
                    {
                        // this method throws an exception
                        _xmlParser.throwTicketParseError(connection.getErrorStream());
                    }
                }
            }
            finally
            {
                if (connection != null)
                {
                    connection.disconnect();
                }
            }

            // Reached only when no exception escaped, so a failed queued authentication stays
            // queued.
            if (isAuthenticateQueued())
            {
                setAuthenticateQueued(false);
            }

            // Gives the state set by the server reply, or the earlier state if no connection was
            // created.
            result = isAuthenticated();
        }

        return result;
    }

    private void seedAuthenticationValue()
    {
        SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs", Context.MODE_PRIVATE);
        // A missing key defaults to logged out.
        _isAuthenticated = prefs.getBoolean("entitlementLoggedIn", false);
    }

    private void setAuthenticationValue(boolean isAuthenticated)
    {
        // Do not dispatch if the authentication value did not change.
        if (isAuthenticated == isAuthenticated())
        {
            return;
        }

        _isAuthenticated = isAuthenticated;
        SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("entitlementLoggedIn", _isAuthenticated);
        editor.apply();

        // Dispatched after the field is updated, so listeners that call isAuthenticated see the
        // new state.
        _authenticationChangedSignal.dispatch(_isAuthenticated);
    }

    private boolean isLogoutQueued()
    {
        // A missing key defaults to not queued. The value is read once and then served from the
        // field; the other two queue flags work the same way.
        if (_logoutQueued == null)
        {
            _logoutQueued = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs", Context.MODE_PRIVATE).getBoolean("entitlementLogoutQueued", false);
        }

        return (boolean) _logoutQueued;
    }

    private void setLogoutQueued(boolean queued)
    {
        // An unchanged value skips the preference write.
        if (queued == isLogoutQueued())
        {
            return;
        }

        _logoutQueued = queued;
        SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("entitlementLogoutQueued", _logoutQueued);
        editor.apply();
    }

    private boolean isAuthenticateQueued()
    {
        if (_authenticateQueued == null)
        {
            _authenticateQueued = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs", Context.MODE_PRIVATE).getBoolean("entitlementAuthenticateQueued", false);
        }

        return (boolean) _authenticateQueued;
    }

    private void setAuthenticateQueued(boolean queued)
    {
        if (queued == isAuthenticateQueued())
        {
            return;
        }

        _authenticateQueued = queued;
        SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("entitlementAuthenticateQueued", _authenticateQueued);
        editor.apply();
    }

    private boolean isReregisterQueued()
    {
        if (_reregisterQueued == null)
        {
            _reregisterQueued = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs", Context.MODE_PRIVATE).getBoolean("entitlementReregisterQueued", false);
        }

        return (boolean) _reregisterQueued;
    }

    private void setReregisterQueued(boolean queued)
    {
        if (queued == isReregisterQueued())
        {
            return;
        }

        _reregisterQueued = queued;
        SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("entitlementReregisterQueued", _reregisterQueued);
        editor.apply();
    }

    private List<Entitlement> _getEntitlements(List<String> productIds) throws EntitlementException
    {
        HttpURLConnection connection = null;
        List<Entitlement> entitlements = null;
        List<NameValuePair> properties = new ArrayList<NameValuePair>();
        List<NameValuePair> productIdsNvp = new ArrayList<NameValuePair>();

        // getTicket may register the device first, and the ticket is sent even if it is null.
        properties.add(new BasicNameValuePair("ticket", getTicket()));

        for (String productId : productIds)
        {
            productIdsNvp.add(new BasicNameValuePair("productId", productId));
        }

        try
        {
            List<Header> headers = new LinkedList<Header>();
            // This is the only request in the class that sends an x-api-version header.
            headers.add(new BasicHeader("x-api-version", "201402"));
            String url = UriUtils.combinePathParts(_settingsService.getString("Endpoints/EntitlementOrigin"), "/accounts/");
            url += _settingsService.getString("AccountId");
            connection = _httpUtils.createConnection(url, properties, productIdsNvp, headers, "POST");

            if (connection != null)
            {
                connection.connect();

                int responseCode = connection.getResponseCode();

                if (HttpUtils.isHttpSuccessful(responseCode))
                {
                    EntitlementsResponse response = _xmlParser.parseEntitlementsResponse(connection.getInputStream());
                    // One response refreshes the login state, ticket and token as well as
                    // returning the entitlements.
                    updateFromTicketResponse(response.ticketResponse);
                    updateFromIntegratorDetailsResponse(response.integrators);
                    entitlements = response.entitlements;
                    DpsLog.d(DpsLogCategory.ENTITLEMENT, "Got entitlements %s", entitlements);
                }
                else
                {
                    // If the error parser returns normally, or no connection was created,
                    // entitlements stays null and null is returned.
                    _xmlParser.throwEntitlementsRetrievalError(connection.getErrorStream());
                }
            }
        }
        catch (EntitlementParserException e)
        {
            // Parse failures and IO failures both surface as EntitlementsRetrievalException, so
            // callers handle a single exception type.
            throw new EntitlementsRetrievalException(ViewerExceptionCode.UNKNOWN_ERROR, "unable to parse entitlements response.", e);
        }
        catch (IOException e)
        {
            throw new EntitlementsRetrievalException(ViewerExceptionCode.UNKNOWN_ERROR, "IOException while trying to connect to communicate with entitlement server.", e);
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }

        return entitlements;
    }
}
