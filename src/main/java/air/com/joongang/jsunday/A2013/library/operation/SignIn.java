/*
 * Operation that signs a user in: when it runs, it passes the stored username, password and token
 * to the injected AuthenticationProvider. The constructor only stores these values. postConstruct
 * then makes the injected LibraryModel the operation's owner.
 */
package air.com.joongang.jsunday.A2013.library.operation;

import air.com.joongang.jsunday.A2013.auth.AuthenticationProvider;
import air.com.joongang.jsunday.A2013.library.model.LibraryModel;

import javax.inject.Inject;

public class SignIn extends Operation<Void>
{
	/**************** Injected fields ******************/
	@Inject
	AuthenticationProvider _authenticationProvider;
	@Inject
	LibraryModel _libraryModel;

	/**************** private fields ******************/
	private String _username;
	private String _password;
	private String _token;

	/**************** Methods ******************/
	protected SignIn(String username, String password, String token)
	{
		super(true);

		_username = username;
		_password = password;
		_token = token;

		_isCancelable = true;
	}

	@Override
	public void postConstruct()
	{
		super.postConstruct();

		setOwner(_libraryModel);
	}

	@Override
	protected void doWork() throws Throwable
	{
		// Any exception thrown by authenticate propagates out of doWork to the Operation base
		// class.
		_authenticationProvider.authenticate(_username, _password, _token);
	}
}
