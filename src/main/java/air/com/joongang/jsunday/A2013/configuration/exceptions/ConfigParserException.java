/*
 * Checked exception that wraps the cause of a configuration parsing failure.
 */
package air.com.joongang.jsunday.A2013.configuration.exceptions;

public class ConfigParserException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public ConfigParserException(Throwable e) {
		super(e);
	}
}
