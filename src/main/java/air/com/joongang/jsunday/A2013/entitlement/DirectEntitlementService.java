/*
 * Signs a reader in against the direct entitlement server. It reads the endpoint URL and protocol
 * version from settings, sends the credentials plus app and device identifiers, and turns the
 * reply into a DirectEntitlementResponse. DirectEntitlementParser both writes the version 2
 * request body and reads a successful reply. The stored collaborators are set once at construction
 * and only read afterwards, so calls share no per-request state.
 */
package air.com.joongang.jsunday.A2013.entitlement;

import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.utils.DeviceUtils;
import air.com.joongang.jsunday.A2013.utils.HttpUtils;
import air.com.joongang.jsunday.A2013.utils.UriUtils;

import com.google.common.base.Strings;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

@SuppressWarnings("nls")
@Singleton
public class DirectEntitlementService
{
    private HttpUtils _httpUtils;
    private SettingsService _settingsService;
    private DeviceUtils _deviceUtils;

    private DirectEntitlementParser _xmlParser;

    @Inject
    public DirectEntitlementService(SignalFactory signalFactory, HttpUtils httpUtils, SettingsService settingsService, DeviceUtils deviceUtils,
            DirectEntitlementParser xmlParser)
    {
        _httpUtils = httpUtils;
        _settingsService = settingsService;
        _deviceUtils = deviceUtils;
        _xmlParser = xmlParser;
    }

    public DirectEntitlementResponse getToken(String email, String password) throws Exception
    {
        DirectEntitlementResponse response = new DirectEntitlementResponse();
        // Both credentials must be non-empty; otherwise no request is made, an error is logged and
        // the caller gets a freshly created empty response.
        if (Strings.isNullOrEmpty(email) == false && Strings.isNullOrEmpty(password) == false)
        {
            List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
            String payload = null;

            // Version 1 sends email and password as GET query parameters, and version 2 POSTs them
            // as an escaped XML body. Any other value, e.g. 0, falls through both branches and
            // sends a GET carrying only the app and device parameters added below.
            int version = _settingsService.getInteger("Endpoints/DirectEntitlementVersion"); //$NON-NLS-1$
            String httpMethod = "GET"; //$NON-NLS-1$
            if (version == 1)
            {
                queryParams.add(new BasicNameValuePair("emailAddress", email)); //$NON-NLS-1$
                queryParams.add(new BasicNameValuePair("password", password)); //$NON-NLS-1$
            }
            else if (version == 2)
            {
                httpMethod = "POST"; //$NON-NLS-1$
                payload = _xmlParser.createCredentialsPayload(email, password);
            }
            queryParams.add(new BasicNameValuePair("appId", _deviceUtils.getApplicationId())); //$NON-NLS-1$
            queryParams.add(new BasicNameValuePair("appVersion", _deviceUtils.getMarketingVersion())); //$NON-NLS-1$
            queryParams.add(new BasicNameValuePair("uuid", _deviceUtils.getDeviceId())); //$NON-NLS-1$

            HttpURLConnection connection = null;
            try
            {
                String directEntitlementUrl = _settingsService.getString("Endpoints/DirectEntitlement"); //$NON-NLS-1$
                if (Strings.isNullOrEmpty(directEntitlementUrl) == false)
                {
                    List<Header> headers = new ArrayList<Header>();
                    headers.add(new BasicHeader("Accept", "application/xml")); //$NON-NLS-1$ //$NON-NLS-2$
                    // The endpoint setting is the base URL, and combinePathParts appends
                    // /SignInWithCredentials to it. The Accept header and the content type both
                    // name XML, which is the format the parser reads.
                    connection = _httpUtils.createConnection(UriUtils.combinePathParts(directEntitlementUrl, "/SignInWithCredentials"), //$NON-NLS-1$
                            queryParams, payload, headers, "application/xml", httpMethod, 0L); //$NON-NLS-1$
                    // A null connection, like an empty endpoint setting, leaves the empty response
                    // created at the start to be returned, with only an error logged.
                    if (connection != null)
                    {
                        connection.connect();

                        int responseCode = connection.getResponseCode();
                        // Only a successful status has its body parsed; for any other code just
                        // httpResponseCode is filled in, so callers can tell a server rejection
                        // from an empty response where no request was sent.
                        if (HttpUtils.isHttpSuccessful(responseCode))
                        {
                            InputStream responseStream = connection.getInputStream();

                            // parseSignInResponse closes responseStream itself on both success and
                            // failure.
                            response = _xmlParser.parseSignInResponse(responseStream);
                        }
                        else
                        {
                            response.httpResponseCode = responseCode;
                            DpsLog.e(DpsLogCategory.ENTITLEMENT, "Unsuccessful response code [%d] received from direct entitlement server.", //$NON-NLS-1$
                                    new Object[] { responseCode });
                        }
                    }
                    else
                    {
                        DpsLog.e(DpsLogCategory.ENTITLEMENT, "no connection available for host: %s", directEntitlementUrl); //$NON-NLS-1$
                    }
                }
                else
                {
                    DpsLog.e(DpsLogCategory.ENTITLEMENT, "direct entitlement endpoint setting is null or empty, so no direct entitlement was attempted."); //$NON-NLS-1$
                }
            }
            finally
            {
                // Disconnect runs even when connect, getResponseCode or parsing throws; those
                // exceptions still reach the caller, since the method declares throws Exception.
                if (connection != null)
                {
                    connection.disconnect();
                }
            }
            if (response == null)
            {
                response = new DirectEntitlementResponse();
            }
        }
        else
        {
            DpsLog.e(DpsLogCategory.ENTITLEMENT, "username or password was null or empty");
        }
        return response;
    }
}
