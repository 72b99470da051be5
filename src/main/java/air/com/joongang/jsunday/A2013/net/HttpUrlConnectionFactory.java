/*
 * An injectable singleton that turns a URL string into an HttpURLConnection, logging and returning
 * null when the string is malformed or opening fails.
 */
package air.com.joongang.jsunday.A2013.net;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class HttpUrlConnectionFactory
{
    @Inject
    public HttpUrlConnectionFactory()
    {
    }
    
    /**
     * @param url {@code String} URL to create connection for.
     * @return {@code HttpURLConnection} if successful or null otherwise.
     */
    public HttpURLConnection createConnection(String url)
    {
        // This stays null when either exception is caught, and null is how callers learn of the
        // failure.
        HttpURLConnection conn = null;
        
        try
        {
            URL urlObj = new URL(url);
            // openConnection only creates the connection object; no request goes out until the
            // caller connects or reads.
            conn = (HttpURLConnection) urlObj.openConnection();
        }
        catch (MalformedURLException e)
        {
            // Both failures are only logged under the NETWORK category and are never rethrown.
            DpsLog.e(DpsLogCategory.NETWORK, e);
        }
        catch (IOException e)
        {
            DpsLog.e(DpsLogCategory.NETWORK, e);
        }
        
        return conn;
    }
}
