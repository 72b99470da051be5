package air.com.joongang.jsunday.A2013;

/**
 * Base class for viewer exceptions
 * 
 */
public abstract class ViewerException extends Exception {

	// ensure versioning during serializable operations
	private static final long serialVersionUID = 1L;
	/**
	 * Set once per instance; every constructor requires a code.
	 */
	private final ViewerExceptionCode _errorCode;
	
	/**
	 * Public and mutable; only the constructors with isTemporary set it, otherwise it stays false.
	 */
	public boolean temporary = false;
	
    /**
     * Constructor that sets the error code.
     *
     * @param errorCode     the error code
     * @param message a human-friendly description of the error
     */
    public ViewerException(ViewerExceptionCode errorCode, String message) {
        // The code is appended to the message, e.g. "Timeout (Code NETWORK_UNAVAILABLE)", using
        // the enum name, not the number.
        super(message + " (Code " + errorCode + ")");
        this._errorCode = errorCode;
    }

    /**
     * Constructor that sets the error code.
     *
     * @param errorCode     the error code
     * @param message a human-friendly description of the error
     * @param cause  (optional) the cause of the error to created exception
     */
    public ViewerException(ViewerExceptionCode errorCode, String message, Throwable cause) {
        super(message + " (Code " + errorCode + ")", cause);
        this._errorCode = errorCode;
    }

    /**
     * Constructor that sets the error code.
     *
     * @param errorCode     the error code
     * @param message a human-friendly description of the error
     * @param cause  (optional) the cause of the error to created exception
     */
    public ViewerException(ViewerExceptionCode errorCode, String message, Throwable cause, boolean isTemporary) {
        super(message + " (Code " + errorCode + ")", cause);
        this._errorCode = errorCode;
        this.temporary = isTemporary;
    }

    /**
     * Constructor that sets the error code.
     *
     * @param errorCode     the error code
     * @param message a human-friendly description of the error
     */
    public ViewerException(ViewerExceptionCode errorCode, String message, boolean isTemporary) {
        // Same message format as the other constructors, with no cause.
        super(message + " (Code " + errorCode + ")");
        this._errorCode = errorCode;
        this.temporary = isTemporary;
    }

    /**
     * Retrieves the error code associated with the error
     * @return ViewerExceptionCode
     */
    public ViewerExceptionCode getErrorCode() {
        return _errorCode;
    }

    /**
     * returns a user facing errro message if available (null otherwise)
     * @return null
     */
    public String getUserFacingErrorMessage(){
        // Subclasses override this to give text fit for users; the base class always returns null.
        return null;
    }

    
	
}
