package air.com.joongang.jsunday.A2013.auth;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * This has to be created once for each transient input field that should clear its own error 
 * message any time the user starts typing, and it must be registered with the edittext field so 
 * that our callback methods are called.
 * 
 */
public class ErrorClearingTextWatcher implements TextWatcher
{
    private String _errorText = null;
    /**
     * -1 is only the initial value; the constructor always overwrites it.
     */
    private int _myViewId = -1;
    private AuthenticationFragment _authFragment = null;

    /**
     * The constructor.
     * View resource ID is the layout resource ID for the EditText field that this TextWatcher will be helping.
     * @param errorText The error message to clear once the user types
     */
    public ErrorClearingTextWatcher(AuthenticationFragment parent, int viewResourceId, String errorText)
    {
        _authFragment = parent;
        _myViewId = viewResourceId;
        _errorText = errorText;
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now creating TW for view ID [%d] with message [%s].", _myViewId, _errorText);
    }

    /**
     * Runs after every change to the field's text, whether typed or set in code. It hands the
     * fragment the view ID, this watcher and the error text to clear.
     */
    @Override
    public void afterTextChanged(Editable s)
    {
        _authFragment.clearTransientError(_myViewId, this, _errorText);
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "Calling to remove TW for view ID [%d] with message [%s].", _myViewId, _errorText);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    /**
     * Returns the message passed at construction; nothing here changes it.
     */
    public String getErrorText()
    {
        return _errorText;
    }
}
