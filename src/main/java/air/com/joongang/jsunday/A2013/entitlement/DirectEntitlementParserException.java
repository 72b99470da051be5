/*
 * Checked exception for parse failures; its message comes from the wrapped cause.
 */
package air.com.joongang.jsunday.A2013.entitlement;

public class DirectEntitlementParserException extends Exception
{
    private static final long serialVersionUID = 1L;

    public DirectEntitlementParserException(Throwable e)
    {
        super(e);
    }
}
