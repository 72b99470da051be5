/*
 * Checked exception for entitlement parse failures; its message comes from the wrapped cause.
 */
package air.com.joongang.jsunday.A2013.entitlement;

public class EntitlementParserException extends Exception
{
    private static final long serialVersionUID = 1L;

    public EntitlementParserException(Throwable e)
    {
        super(e);
    }
}
