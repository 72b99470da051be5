/*
 * Declares one callback that turns a user name and password into a SignIn.
 */
package air.com.joongang.jsunday.A2013.auth;

import air.com.joongang.jsunday.A2013.library.operation.SignIn;

public interface ISignInHandler
{

    SignIn signIn(String userName, String password);
}
