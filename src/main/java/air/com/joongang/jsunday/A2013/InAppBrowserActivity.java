/*
 * An activity that shows one InAppBrowserFragment. It saves a reference to the fragment in its
 * instance state, so a recreated activity reuses the existing fragment instead of adding a second
 * one.
 */
package air.com.joongang.jsunday.A2013;

import air.com.joongang.jsunday.A2013.utils.DpsFragmentActivity;
import air.com.joongang.jsunday.A2013.webview.InAppBrowserFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

/**
 * Hosts the in-app browser fragment.
 *
 */
public class InAppBrowserActivity extends DpsFragmentActivity {

	private Fragment _fragment = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// load layout and fragment
		setContentView(R.layout.browser_activity);
		
		// add/re-add fragment
		if (savedInstanceState == null) {
			addFragment();
		}
		else {
			// re-add fragment
			_fragment = getSupportFragmentManager().getFragment(savedInstanceState, "browser_fragment");
			// If the saved state holds no fragment reference, a new fragment is added so the
			// browser container is not left empty.
			if(_fragment == null)
				addFragment();
		}
	}
	
	// add browser fragment
	private void addFragment() {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		_fragment = new InAppBrowserFragment();
		// Retaining the instance keeps this fragment object alive across configuration changes
		// instead of having it rebuilt.
		_fragment.setRetainInstance(true);
		fragmentTransaction.add(R.id.browser_content, _fragment, "browser_fragment");
		fragmentTransaction.commit();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The reference stored here under browser_fragment is the one onCreate reads back through
		// getFragment.
		if(_fragment != null) {
			// keep fragment around
			getSupportFragmentManager().putFragment(outState, "browser_fragment", _fragment);
		}
	}
	

}
