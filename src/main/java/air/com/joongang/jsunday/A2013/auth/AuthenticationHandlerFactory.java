package air.com.joongang.jsunday.A2013.auth;

import air.com.joongang.jsunday.A2013.library.model.LibraryModel;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A factory for creating an authentication handler for the Authentication Fragment to use.
 *
 */
@Singleton
public class AuthenticationHandlerFactory
{
    @Inject
    LibraryModel _libraryModel;

    // no-arg required
    @Inject
    public AuthenticationHandlerFactory()
    {
    }

    /**
     * Each call builds a new handler that shares the injected library model. If the factory is
     * created with new instead of through injection, _libraryModel stays null.
     */
    public AuthenticationHandler createAuthenticationHandler(
        AuthenticationFragment authenticationFragment, ISignInHandler signInHandler)
    {
        return new AuthenticationHandler(authenticationFragment, _libraryModel, signInHandler);
    }
}
