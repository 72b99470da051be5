/*
 * Runs one sign-in attempt for an AuthenticationFragment and turns its outcome into UI changes.
 * handleAuthentication validates the input, shows the progress dialog, subscribes to the library
 * model's change signal and asks the ISignInHandler to sign in. When the model's current operation
 * becomes a SignIn, a one-shot handler is added to that operation's work-done signal. The result
 * is passed to respondToAuthentication on the UI thread, which closes the dialogs or shows an
 * error and then detaches. The fragment also drives attach and detach through its lifecycle.
 */
package air.com.joongang.jsunday.A2013.auth;

import static air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory.AUTH_VIEW;

import air.com.joongang.jsunday.A2013.R;
import air.com.joongang.jsunday.A2013.ViewerException;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.library.model.LibraryModel;
import air.com.joongang.jsunday.A2013.library.operation.Operation;
import air.com.joongang.jsunday.A2013.library.operation.SignIn;
import air.com.joongang.jsunday.A2013.model.PropertyChange;
import air.com.joongang.jsunday.A2013.signal.Signal;

import java.util.List;

public class AuthenticationHandler {

	private final AuthenticationFragment _authFragment;

	private final LibraryModel _libraryModel;

	private final ISignInHandler _signInHandler;

	/**
	 * Only authFragment is checked; libraryModel and signInHandler are stored as given.
	 */
	protected AuthenticationHandler(AuthenticationFragment authFragment, LibraryModel libraryModel, ISignInHandler signInHandler) {

		DpsLog.d(AUTH_VIEW, "Now creating new handler.");

		if (authFragment == null) {

			throw new IllegalArgumentException("AuthenticationHandler must be created with a non-null AuthenticationFragment");
		}

		this._authFragment = authFragment;

		this._libraryModel = libraryModel;

		this._signInHandler = signInHandler;
	}

	public void handleAuthentication() {
		
		// reset the error view
		this._authFragment.clearError();

		// basic input validation
    	boolean isValid = this._authFragment.validateNetwork() && this._authFragment.validateAuthIdInput() && this._authFragment.validatePasswordInput();

    	if (isValid) {
    		
    		// prep the UI to handle the progress of the authentication
    		this._authFragment.showProgressDialog();
    		// Because attach comes before signIn, a model change raised during the signIn call is
    		// already observed.
    		attach();

    		// call to the signin handler
    		this._signInHandler.signIn(this._authFragment.getAuthId(), this._authFragment.getPassword());	
    	}
	}

	public void attach() {

		this._libraryModel.getChangedSignal().add(this._changeHandler);

		DpsLog.d(AUTH_VIEW, "just attached handler");
	}

	/**
	 * Also removes the done handler from the current SignIn, if there is one, so that a later
	 * result is not delivered here.
	 */
	public void detach() {

		DpsLog.d(AUTH_VIEW, "now detaching handler");

		this._libraryModel.getChangedSignal().remove(this._changeHandler);
		Operation op = this._libraryModel.getCurrentStateChangingOperation();
		if (op instanceof SignIn) {

			((SignIn)op).getWorkDoneSignal().remove(this._signInDoneHandler);
		}
	}

	/**
	 * This method handles the analysis and display of the results of the signin logic.
	 */
	public void respondToAuthentication(Throwable throwable) {

		// sign in finish stuff
		this._authFragment.dismissDialog();

		// Success is read from the model, not from throwable, so a non-null throwable still closes
		// the dialog when isSignedIn is true.
		if (this._libraryModel.isSignedIn()) {
			
			this._authFragment.dismiss();
		}
    	else {
    		
    		// A ViewerException with temporary set gets the temporary-error message; any other
    		// throwable, or null, gets the generic failure message.
    		if (throwable instanceof ViewerException && ((ViewerException)throwable).temporary) {
    			
				this._authFragment.showTransientError(this._authFragment.getResources().getString(R.string.authentication_signin_temporary_error));
    		}
    		else {
    			
				this._authFragment.showTransientError(this._authFragment.getResources().getString(R.string.authentication_signin_failure_message));
    		}
    	}

		// After this, no further results reach this handler until attach is called again.
		detach();
	}

	private final Signal.Handler<List<PropertyChange<LibraryModel>>> _changeHandler = 
			new Signal.Handler<List<PropertyChange<LibraryModel>>>() {

		@Override
		public void onDispatch(List<PropertyChange<LibraryModel>> objectToDispatch) {
			
			for (PropertyChange<LibraryModel> property : objectToDispatch) {
			
				// Only a change to the currentStateChangingOperation property matters; addOnce
				// makes the done handler fire at most once for each time it is added.
				if (property.getPropertyName().equals("currentStateChangingOperation")) {
				
					Operation op = AuthenticationHandler.this._libraryModel.getCurrentStateChangingOperation();
					if (op instanceof SignIn) {
						
						((SignIn)op).getWorkDoneSignal().addOnce(AuthenticationHandler.this._signInDoneHandler);
					}
				}
			}
		}
	};

	private final Signal.Handler<Operation<Void>> _signInDoneHandler = new Signal.Handler<Operation<Void>>() {

		@Override
		public void onDispatch(Operation<Void> objectToDispatch) {
			
			final Throwable throwable = objectToDispatch.getThrowable();
			
			// runOnUiThread puts the dialog and view work on the main thread, whichever thread
			// dispatches the signal.
			AuthenticationHandler.this._authFragment.getActivity().runOnUiThread(
					new Runnable() {

						@Override
						public void run() {

							respondToAuthentication(throwable);
						}
					});
		}
	};
}
