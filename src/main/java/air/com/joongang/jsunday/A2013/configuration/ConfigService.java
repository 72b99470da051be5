/*
 * Fetches the viewer-role endpoint map from a remote config service over HTTP and remembers
 * whether any fetch has succeeded. getViewerRoleEndpoints builds the request URL and query
 * parameters, adds an If-Modified-Since header when a previous Last-Modified value is supplied,
 * and hands the body to ConfigXmlParser. I/O and parse failures are logged rather than thrown,
 * which leaves the returned response at its defaults.
 */
package air.com.joongang.jsunday.A2013.configuration;

import air.com.joongang.jsunday.A2013.configuration.exceptions.ConfigParserException;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.utils.HttpUtils;

import com.google.common.base.Strings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@Singleton
class ConfigService
{
    private ConfigXmlParser _configParser;
    private HttpUtils _httpUtils;
    /**
     * Set only after a success status and a completed parse; no code here resets it to false.
     */
    private boolean _hasRetrievedEndpoints = false;

    @Inject
    public ConfigService(ConfigXmlParser configParser, HttpUtils httpUtils)
    {
        _configParser = configParser;
        _httpUtils = httpUtils;
    }

    public ViewerRoleResponse getViewerRoleEndpoints(
        String apiBaseUrl, String userSid, String integratorId, String ifModifiedSince)
    {
        HttpURLConnection http = null;
        ViewerRoleResponse response = new ViewerRoleResponse();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("role", "viewer"));
        if (!Strings.isNullOrEmpty(integratorId))
        {
            params.add(new BasicNameValuePair("integratorId", integratorId));
        }

        try
        {
            // For example, base "B" with user sid "abc" yields "B/1/accounts/abc"; with no sid the
            // path stops at "/1".
            String url = apiBaseUrl + "/1";
            if (!Strings.isNullOrEmpty(userSid))
            {
                url += "/accounts/" + userSid;
            }
            // createConnection may yield null, in which case no request is made and the default
            // response is returned.
            http = _httpUtils.createConnection(url, params);

            if (http != null)
            {
                http.setReadTimeout(5000 /*milliseconds*/);

                if (!Strings.isNullOrEmpty(ifModifiedSince))
                {
                    http.setRequestProperty("If-Modified-Since", ifModifiedSince);
                }

                http.connect();

                int httpResult = http.getResponseCode();
                if (HttpUtils.isHttpSuccessful(httpResult))
                {
                    response.lastModifiedDate = http.getHeaderField("Last-Modified");
                    response.endpoints = _configParser
                        .parseViewerRoles(http.getInputStream());
                    _hasRetrievedEndpoints = true;
                }
                else if (304 /*Not Modified*/== httpResult)
                {
                    // A 304 keeps the defaults: lastModifiedDate stays null and endpoints stays
                    // empty, so the caller must keep its earlier data. Any other non-success
                    // status is dropped without a log.
                    DpsLog.i(
                        DpsLogCategory.CONFIG,
                        "Successfully communicated with Config Service, "
                        + "but data has not changed since we last checked.");
                }
            }
        }
        catch (IOException e)
        {
            DpsLog.e(DpsLogCategory.CONFIG, e, "Error while fetching config endpoints.");
        }
        catch (ConfigParserException e)
        {
            DpsLog.e(DpsLogCategory.CONFIG, e, "Error while fetching config endpoints.");
        }
        finally
        {
            // Runs on every path, including after a caught failure.
            if (http != null)
            {
                http.disconnect();
            }
        }

        return response;
    }

    public boolean hasRetrievedEndpoints()
    {
        return this._hasRetrievedEndpoints;
    }

    /**
     * Result holder; its defaults (null date, empty map) are what callers see after a 304, an
     * error status or a caught failure.
     */
    class ViewerRoleResponse
    {
        String lastModifiedDate = null;
        Map<String, String> endpoints = new HashMap<String, String>(0);
    }
}
