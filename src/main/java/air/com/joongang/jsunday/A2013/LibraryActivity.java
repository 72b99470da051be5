/*
 * Hosts the library screen. On creation it either finishes or places one library fragment under
 * the tag libraryFragmentTag: the HTML fragment when the HTML library asset is available, and the
 * native one otherwise. signIn later finds the fragment through that same tag. A fragment that
 * implements ISignInHandler performs sign-in itself; otherwise the library model does.
 * Dependencies are injected in the constructor from the application graph, which MainApplication
 * must already have built.
 */
package air.com.joongang.jsunday.A2013;

import air.com.joongang.jsunday.A2013.auth.AuthProgressDialogFactory;
import air.com.joongang.jsunday.A2013.auth.AuthenticationFragment;
import air.com.joongang.jsunday.A2013.auth.AuthenticationHandlerFactory;
import air.com.joongang.jsunday.A2013.auth.ISignInHandler;
import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.library.model.LibraryModel;
import air.com.joongang.jsunday.A2013.library.operation.SignIn;
import air.com.joongang.jsunday.A2013.purchasing.PurchasingActivity;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.utils.AssetUtils;
import air.com.joongang.jsunday.A2013.utils.DeviceUtils;
import air.com.joongang.jsunday.A2013.utils.ExternalIntentHandler;
import air.com.joongang.jsunday.A2013.utils.NetworkUtils;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import javax.inject.Inject;

/**
 * Activity for the library
 * 
 */
public class LibraryActivity extends PurchasingActivity implements ISignInHandler {

	// dependency injection
    @Inject NetworkUtils _networkUtils;
    @Inject LibraryModel _libraryModel;
    @Inject DeviceUtils _deviceUtils;
    @Inject ExternalIntentHandler _externalIntentHandler;
    @Inject SettingsService _settingsService;
    @Inject AuthenticationHandlerFactory _authenticationHandlerFactory;
    @Inject AuthProgressDialogFactory _authProgressDialogFactory;
    @Inject AssetUtils _assetUtils;

    // constructor
    //构造方法并不是用来完成对象创建，它只是完成被创建对象的属性初始化工作。
    //在对象创建的时候，会首先调用父类的构造函数，然后按实际情况调用本类被重载后的构造方法对属性再进行初始化，最后才返回被创建的对象。
	public LibraryActivity() {
		super();
    	
		// inject dependencies
        MainApplication.getApplication().getApplicationGraph().inject(this);
        
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// finish when launched as a new task without being the task root
		if(!this.isTaskRoot() && (this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == Intent.FLAG_ACTIVITY_NEW_TASK)
		{
			// The activity finishes only when it is not the task root and its intent carries
			// FLAG_ACTIVITY_NEW_TASK. The bitmask test picks out that one flag from any others set
			// on the intent.
			DpsLog.w(DpsLogCategory.ACTIVITY, "FolioActivity should only launch as the root activity. Finishing.");
			finish();
		}
		else
		{
			// lock orientation as set in the manifest
			_deviceUtils.setOrientationFromManifestLock(this);

			// Library frame layout
			super.setContentView(R.layout.library_activity);

			// new transaction
	        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
	
	        // add fragment
	        Fragment fragment = getFragmentManager().findFragmentByTag("libraryFragmentTag");
			// After recreation the fragment manager restores the tagged fragment, so a new
			// fragment is built only when the lookup finds none. Otherwise replace re-adds the
			// instance that was found.
			if(fragment == null) {
	        	// new
				if(isHTMLLibraryEnabled()) {
	        		fragment = new HtmlLibraryFragment();
	        	} else {
	        		fragment = new NativeLibraryFragment();
	        	}
			}
	        // replace removes whatever else is in the container, so after the commit only this
	        // fragment sits there under the tag.
	        fragmentTransaction.replace(R.id.library_fragment_container, fragment, "libraryFragmentTag");
	        // commit
	        fragmentTransaction.commit();
		}

	}

	
	public void showAuthentication() {
		Fragment authDialog = getFragmentManager().findFragmentByTag("authDialog");
		// The tag lookup keeps repeated calls from stacking dialogs. executePendingTransactions
		// makes the new dialog findable by tag at once, so a call that comes right after sees it.
		if(authDialog == null) {
			authDialog = new AuthenticationFragment();
			((DialogFragment)authDialog).show(getFragmentManager(), "authDialog");
			getFragmentManager().executePendingTransactions();
		}
	}
	
	
	/**
	 * Native alerts are turned off whenever the HTML library is in use.
	 */
	public boolean shouldDisableNativeAlert() { return isHTMLLibraryEnabled(); }
	
	
	private boolean isHTMLLibraryEnabled() {
		return _assetUtils.isHtmlLibraryAvailable();
	}
	
	// fragments that implement ISignInHandler handle the sign in themselves
	@Override
	public SignIn signIn(final String username, final String password) {
		SignIn operation = null;
		Fragment fragment = getFragmentManager().findFragmentByTag("libraryFragmentTag");
		if(fragment instanceof ISignInHandler)
			operation = ((ISignInHandler)fragment).signIn(username, password);
		else
			operation = _libraryModel.signIn(username, password);
		
		// outstanding operation, retry
		if(operation == null) {
			// A null operation means the model already has a state-changing operation in progress.
			// A one-shot handler on that operation's removed signal calls signIn again with the
			// same credentials, while this call still returns null to its caller.
			_libraryModel.getCurrentStateChangingOperation().getRemovedSignal().addOnce(new Signal.Handler() {
				@Override
				public void onDispatch(Object sender) {
					// The retry's result is discarded. If the retry also gets null, it registers
					// another one-shot handler and waits again.
					signIn(username, password);
				}
			});
		}
		return operation;
	}

}
