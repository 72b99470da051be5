/*
 * Injectable singleton whose only job is to return a new AuthProgressDialog on each call.
 */
package air.com.joongang.jsunday.A2013.auth;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AuthProgressDialogFactory {
	
	@Inject
	public AuthProgressDialogFactory() {
		
	}
	
	public AuthProgressDialog createAuthProgressDialog() {
		
		return new AuthProgressDialog();
	}
}
