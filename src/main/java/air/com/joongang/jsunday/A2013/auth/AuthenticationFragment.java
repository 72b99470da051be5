/*
 * Sign-in dialog that collects an auth ID and password, validates them, and passes the attempt to
 * an AuthenticationHandler, which reports the outcome back through the public methods here. Every
 * error goes into one shared message view. A transient error also puts an ErrorClearingTextWatcher
 * on one or both input fields, tracked by view ID in _viewsWithTextWatchers. When the fragment is
 * recreated, onSaveInstanceState keeps each watcher's text and the progress flag, and
 * onCreateDialog restores them. onResume then either reattaches to a running SignIn or finishes
 * the flow.
 */
package air.com.joongang.jsunday.A2013.auth;

import static air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory.AUTHENTICATION;
import static air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory.AUTH_VIEW;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.R;
import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.foliomodel.parser.OverlayType;
import air.com.joongang.jsunday.A2013.library.model.LibraryModel;
import air.com.joongang.jsunday.A2013.library.operation.Operation;
import air.com.joongang.jsunday.A2013.library.operation.OperationState;
import air.com.joongang.jsunday.A2013.library.operation.SignIn;
import air.com.joongang.jsunday.A2013.utils.ExternalIntentHandler;
import air.com.joongang.jsunday.A2013.utils.NetworkUtils;
import air.com.joongang.jsunday.A2013.utils.UriUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.base.Strings;

import java.net.URI;
import java.net.URISyntaxException;

import javax.inject.Inject;

public class AuthenticationFragment extends DialogFragment {

	/**
	 * The injected fields are filled in onAttach and are package-private so that the generated
	 * adapter can assign them.
	 */
	@Inject
	LibraryModel _libraryModel;
	
	@Inject
	AuthenticationHandlerFactory _authenticationHandlerFactory;

	@Inject
	AuthProgressDialogFactory _authProgressDialogFactory;

	@Inject
	NetworkUtils _networkUtils;

	@Inject
	SettingsService _settingsService;

	@Inject
	ExternalIntentHandler _externalIntentHandler;


	/**
	 * The layout inflated in onCreateDialog; every lookup method reads it, so none of them may run
	 * before that.
	 */
	private View _view = null;

	/**
	 * Maps an EditText ID to the single watcher currently tracked for it; the initial capacity of
	 * 2 matches the two input fields.
	 */
	private SparseArray<ErrorClearingTextWatcher> _viewsWithTextWatchers = new SparseArray<ErrorClearingTextWatcher>(2);
	/**
	 * True from showProgressDialog until cleanupAfterDialog; it is saved so that a recreated
	 * fragment knows the progress dialog is still up.
	 */
	private boolean progressDialogShowing = false;

	/**
	 * Replaced by a new handler on every onCreateDialog.
	 */
	private AuthenticationHandler _handler = null;
    
	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		((MainApplication)activity.getApplicationContext()).getApplicationGraph().inject(this);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getResources().getString(R.string.sign_in_prompt));
		builder.setIcon(R.drawable.ic_launcher);

		// The sign-in handler is the current activity if it implements ISignInHandler; otherwise
		// null is passed.
		ISignInHandler sih = MainApplication.getCurrentActivity() instanceof ISignInHandler ? (ISignInHandler)MainApplication.getCurrentActivity() : null;
		this._handler = this._authenticationHandlerFactory.createAuthenticationHandler(this, sih);

		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		this._view = inflater.inflate(R.layout.fragment_authentication, null);

		Button b = (Button) this._view.findViewById(R.id.sign_in_button);
		b.setOnClickListener(this._signInButtonClickListener);

		EditText passwordEt = (EditText) this._view.findViewById(R.id.password_et);
		passwordEt.setOnEditorActionListener(this._doneButtonHandler);

		// Each link is hidden when its configured URL is missing or has no scheme.
		connectWebLink(R.id.forgot_password_link, "SignInUi/ForgotPasswordUrl", this._forgotPasswordListener);
		connectWebLink(R.id.create_account_link, "SignInUi/CreateAccountUrl", this._createAccountListener);

		// Restoring the watchers needs _view, so it runs after inflation; the progress flag is
		// only acted on later, in onResume.
		if (savedInstanceState != null) {
			restoreTextWatchers(savedInstanceState);
			if (savedInstanceState.getBoolean("progressDialogShowing")) {

				this.progressDialogShowing = true;
			}
		}

		builder.setView(this._view);

		Dialog d = builder.create();
		// ADJUST_PAN shifts the window so that the focused field stays visible above the keyboard.
		d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		d.setCanceledOnTouchOutside(true);

		return d;
	}

	@Override
	public void onResume() {

		super.onResume();

		// eagerly check to make sure we have network connectivity
		validateNetwork();

		// validate the auth ID when the field loses focus
		EditText authI = (EditText)this._view.findViewById(R.id.auth_id_et);
		authI.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (!hasFocus) {

					validateAuthIdInput();
				}
			}
		});

		// validate the password when the field loses focus
		EditText pass = (EditText)this._view.findViewById(R.id.password_et);
		pass.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (!hasFocus) {

					validatePasswordInput();
				}
			}
		});

		// The fragment was recreated while the progress dialog was showing. The restored dialog is
		// pointed at this new instance so that a cancel reaches the live fragment.
		if (this.progressDialogShowing) {

			AuthProgressDialog pd = (AuthProgressDialog)getFragmentManager().findFragmentByTag("AuthProgressDialog");
			pd.setAuthFragment(this);
			Operation op = this._libraryModel.getCurrentStateChangingOperation();

			// A SignIn that has not failed is treated as still running, so the handler listens
			// again. Otherwise the result is handled now with a null throwable, and
			// respondToAuthentication decides from isSignedIn alone.
			if (op instanceof SignIn && op.getState() != OperationState.FAILED) {

				DpsLog.d(AUTH_VIEW, "Auth In Progress.");
				this._handler.attach();
			}
			else {
				
				DpsLog.d(AUTH_VIEW, "Auth Complete.");

				dismissDialog();
				this._handler.respondToAuthentication(null);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		super.onSaveInstanceState(savedInstanceState);

		// save the error associated with the transient text watchers
		int k;
		// Keys are view IDs written as strings, which restoreTextWatcher reads back for the two
		// input fields.
		for (int i = 0; i < this._viewsWithTextWatchers.size(); i++) {

			k = this._viewsWithTextWatchers.keyAt(i);
			String s = this._viewsWithTextWatchers.get(k).getErrorText();
			savedInstanceState.putString(Integer.toString(k), s);
		}

		// Only true is stored; a missing key reads back as false in onCreateDialog.
		if (this.progressDialogShowing) {

			savedInstanceState.putBoolean("progressDialogShowing", true);
		}
	}

	@Override
	public void onPause() {

		super.onPause();
		// Listening stops while paused; onResume reattaches if the progress flag is set and a
		// SignIn is still running.
		this._handler.detach();
	}

	public String getAuthId() {

		return ((EditText)this._view.findViewById(R.id.auth_id_et)).getText().toString();
	}

	public String getPassword() {

		return ((EditText)this._view.findViewById(R.id.password_et)).getText().toString();
	}

	/**
	 * Writes the message only if the error view is empty, so the first error shown wins, and
	 * returns whether it was written. For example, while the network message is showing, a
	 * missing-password message is dropped and false comes back.
	 */
	public boolean showError(String errorMessage) {

		boolean messageWasShown = false;
		TextView error = (TextView)this._view.findViewById(R.id.errorMessage);
		if (error.getText() == null || error.getText().length() < 1) {

			messageWasShown = true;
			error.setText(errorMessage);
		}

		return messageWasShown;
	}

	/**
	 * Clears the view only when it shows exactly errorMessage, so one source cannot erase another
	 * source's message.
	 */
	public boolean clearError(String errorMessage) {

		boolean messageWasCleared = false;

		TextView error = (TextView)this._view.findViewById(R.id.errorMessage);

		if (error.getText() != null && error.getText().equals(errorMessage)) {

			messageWasCleared = true;
			error.setText("");
		}

		return messageWasCleared;
	}

	/**
	 * Empties any shown error and schedules every tracked watcher for removal. The map entries
	 * stay in place, and a later add for the same ID replaces them.
	 */
	public boolean clearError() {

		boolean errorWasCleared = false;

		TextView error = (TextView)this._view.findViewById(R.id.errorMessage);

		if (error.getText() != null && error.getText().length() > 0) {

			errorWasCleared = true;
			error.setText("");

			for (int i = 0; i < this._viewsWithTextWatchers.size(); i++) {

				int k = this._viewsWithTextWatchers.keyAt(i);
				removeTextWatcher(k, this._viewsWithTextWatchers.get(k));
			}
		}

		return errorWasCleared;
	}

	/**
	 * Watches both inputs because this error is not tied to one field; if showError declined, no
	 * watcher is added.
	 */
	public void showTransientError(String errorMessage) {

		if (showError(errorMessage)) {

			addClearingTextWatcher(R.id.auth_id_et, errorMessage);
			addClearingTextWatcher(R.id.password_et, errorMessage);
		}
	}

	public void showTransientError(String errorMessage, int sourceViewId){

		if (showError(errorMessage)) {

			addClearingTextWatcher(sourceViewId, errorMessage);
		}
	}

	/**
	 * Drops the map entry and the watcher for sourceViewId only while the view still shows
	 * errorMessage.
	 */
	public void clearTransientError(int sourceViewId, ErrorClearingTextWatcher t, String errorMessage) {

		if (clearError(errorMessage)) {
			
			this._viewsWithTextWatchers.delete(sourceViewId);
			removeTextWatcher(sourceViewId, t);
		}
	}

	private OnClickListener _signInButtonClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			
			// Clicking the sign-in button starts the same flow as the keyboard Done action.
			AuthenticationFragment.this._handler.handleAuthentication();
		}
	};

	private TextView.OnEditorActionListener _doneButtonHandler = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			// The IME Done action and a hardware Enter key both start sign-in; returning false
			// leaves the event to default handling as well.
			if(actionId == EditorInfo.IME_ACTION_DONE || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {

				//handle enter
				AuthenticationFragment.this._handler.handleAuthentication();
			}

			return false;
		}
	};

	private OnClickListener _forgotPasswordListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// The URL is read when the link is clicked; connectWebLink has already hidden the link
			// when this setting is absent or has no scheme.
			Uri link = Uri.parse(AuthenticationFragment.this._settingsService.getString("SignInUi/ForgotPasswordUrl"));
			AuthenticationFragment.this._externalIntentHandler.handleUriWithAnalytics(link, null, OverlayType.APPLICATION);
		}
	};

	private OnClickListener _createAccountListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			Uri link = Uri.parse(AuthenticationFragment.this._settingsService.getString("SignInUi/CreateAccountUrl"));
			AuthenticationFragment.this._externalIntentHandler.handleUriWithAnalytics(link, null, OverlayType.APPLICATION);
		}
	};

	public boolean validateAuthIdInput() {
		
		// Only empty text counts as missing; text made of spaces passes.
		boolean isValid = !Strings.isNullOrEmpty(((EditText)this._view.findViewById(R.id.auth_id_et)).getText().toString());
		if (!isValid) {
			
			showTransientError(getResources().getString(R.string.authentication_input_missing_auth_id), R.id.auth_id_et);
		}
		
		return isValid;
	}
	
	public boolean validatePasswordInput() {
		
		String password = getPassword();
		boolean isValid = password != null && password.length() > 0;
		if (!isValid) {
			
			showTransientError(getResources().getString(R.string.authentication_input_missing_password), R.id.password_et);
		}
		
		return isValid;
	}
	
	/**
	 * Uses showError and clearError with the network message itself, so no watchers are added, and
	 * going back online removes only this message.
	 */
	public boolean validateNetwork() {
		
		// always check the network
    	String networkErrorMessage = getResources().getString(R.string.authentication_error_network_not_available);
		boolean isValid = this._networkUtils.isOnline();
    	if (!isValid){

			showError(networkErrorMessage);
    	}
    	else {

			clearError(networkErrorMessage);
    	}
    	
    	return isValid;
	}

	/**
	 * The tag "AuthProgressDialog" is how dismissDialog and onResume find this dialog again.
	 */
	public void showProgressDialog() {
		
		AuthProgressDialog pd = this._authProgressDialogFactory.createAuthProgressDialog();
		pd.setAuthFragment(this);
		pd.show(getFragmentManager(), "AuthProgressDialog");
		this.progressDialogShowing = true;

		DpsLog.d(AUTH_VIEW, "Now we have a dialog of: [%s]", pd.toString());
	}

	public void dismissDialog() {

		// The dialog is looked up by tag, so this also works after the fragment has been
		// recreated.
		AuthProgressDialog d = (AuthProgressDialog)getFragmentManager().findFragmentByTag("AuthProgressDialog");
		if (d != null) {
			
			d.dismiss();
		}
		else {
			
			DpsLog.i(AUTH_VIEW, "dismissDialog was requested, but no dialog was found to dismiss.");
		}

		// Cleanup runs even when no dialog is found, so the handler is detached and the flag reset
		// in every case.
		cleanupAfterDialog();
	}

	/**
	 * AuthProgressDialog also calls this on cancel; it only stops listening and does not stop the
	 * sign-in operation.
	 */
	public void cleanupAfterDialog() {

		this._handler.detach();
		this.progressDialogShowing = false;
	}

	private void restoreTextWatchers(Bundle bundle) {

		restoreTextWatcher(bundle, R.id.auth_id_et);
		restoreTextWatcher(bundle, R.id.password_et);
	}

	private void restoreTextWatcher(Bundle bundle, int viewId) {

		// A missing key gives null, and then no watcher is added.
		String message = bundle.getString(Integer.toString(viewId));
		if (message != null) {

			addClearingTextWatcher(viewId ,message);
		}
	}

	private void addClearingTextWatcher(int viewId, String errorMessage) {

		addClearingTextWatcherToView((EditText)this._view.findViewById(viewId), errorMessage);
	}

	/**
	 * The new watcher is added before any old one is removed, and the old one's removal is posted
	 * rather than done at once.
	 */
	private void addClearingTextWatcherToView(EditText v, String errorMessage) {

		ErrorClearingTextWatcher t = new ErrorClearingTextWatcher(this, v.getId(), errorMessage);
		v.addTextChangedListener(t);
		ErrorClearingTextWatcher old = this._viewsWithTextWatchers.get(v.getId());
		if (old != null) {

			removeTextWatcher(v.getId(), old);
			DpsLog.d(AUTH_VIEW, "Now actually removing TW for view ID [%d] with message [%s].", v.getId(), errorMessage);
		}

		// The new watcher replaces any earlier entry for this view ID.
		this._viewsWithTextWatchers.put(v.getId(), t);
	}

	private void removeTextWatcher(final int editTextId, final ErrorClearingTextWatcher textWatcher) {

		final EditText foundView = (EditText) this._view.findViewById(editTextId);

		// The removal is posted to the view's message queue, so it runs after the current callback
		// returns, not during it.
		foundView.post(new Runnable() {

			@Override
			public void run() {

				foundView.removeTextChangedListener(textWatcher);
				DpsLog.d(AUTH_VIEW, "Now actually removing TW for view ID [%d] with message [%s].", editTextId, textWatcher.getErrorText());
			}

		});
	}

	/**
	 * Hides the link when the setting is null, fails to parse, or parses to a URI with no scheme;
	 * only a URI that has a scheme gets the click listener.
	 */
	private void connectWebLink(int textViewResourceId, String webLinkPropertyName, OnClickListener clickListener) {

		TextView tv = (TextView) this._view.findViewById(textViewResourceId);

		String webUrlString = this._settingsService.getString(webLinkPropertyName);
		if (webUrlString != null) {

			URI url = null;
			try {

				url = UriUtils.stringToJavaUri(webUrlString);
			}
			catch (URISyntaxException e) {

				DpsLog.w(AUTHENTICATION, e, "unable to parse a valid URL from the text in the configuration file: %s", webUrlString);
			}

			if (url == null || url.getScheme() == null) {

				tv.setVisibility(View.GONE);
			}
			else {

				tv.setOnClickListener(clickListener);
			}
		}
		else {

			tv.setVisibility(View.GONE);
		}
	}

}
