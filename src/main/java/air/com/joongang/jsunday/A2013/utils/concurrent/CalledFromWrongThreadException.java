package air.com.joongang.jsunday.A2013.utils.concurrent;

/**
 * Exception to be thrown if a method was called from the wrong thread.
 */
public class CalledFromWrongThreadException extends RuntimeException {
	/**
	 * Fixed serial version so serialized instances stay compatible.
	 */
	private static final long	serialVersionUID	=	-2198043386254966905L;

	/**
	 * Unchecked, so callers need not declare it.
	 */
	public CalledFromWrongThreadException(String message) {
		super(message);
	}
}
