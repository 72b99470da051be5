package air.com.joongang.jsunday.A2013.auth;

import air.com.joongang.jsunday.A2013.signal.Signal;

/**
 * The interface for classes that can handle user authentication.
 */
public interface AuthenticationProvider
{
    /**
     * Attempts to authenticate.
     * @param userName The user name
     * @param password The password
     * @param authToken The authentication token
     * @return True if the authentication attempt succeeded; false otherwise.
     * @throws Exception if the authentication attempt failed due to an exception, e.g. authentication
     * succeeded, but caching failed, causing an error.
     */
    boolean authenticate(String userName, String password, String authToken)
    throws Exception;

    /**
     * Logs out.
     */
    void logout();

    /**
     * @return The signal that is raised whenever the "Is Authenticated" status changes.
     * The provided value is "True" if the library is authenticated, "False" otherwise.
     */
    Signal<Boolean> getAuthenticationChangedSignal();

    /**
     * @return True if we're currently authenticated, false otherwise.
     */
    boolean isAuthenticated();
}
