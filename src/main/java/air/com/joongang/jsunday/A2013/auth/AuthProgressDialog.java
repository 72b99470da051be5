/*
 * Shows an indeterminate, cancelable progress dialog while sign-in runs. When the user cancels it,
 * control goes back to the AuthenticationFragment given to setAuthFragment, which stops listening
 * for the result and resets its progress flag.
 */
package air.com.joongang.jsunday.A2013.auth;

import air.com.joongang.jsunday.A2013.R;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class AuthProgressDialog extends DialogFragment {

	private AuthenticationFragment _fragment = null;
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getResources().getString(R.string.progress_dialog_title));
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        return dialog;
     }
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// setAuthFragment must have run before any cancel, or _fragment is still null here.
		_fragment.cleanupAfterDialog();
	}

    public void setAuthFragment(AuthenticationFragment fragment) {
    	
    	_fragment = fragment;
    }
}
