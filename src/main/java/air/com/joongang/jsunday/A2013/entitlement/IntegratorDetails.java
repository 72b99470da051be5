package air.com.joongang.jsunday.A2013.entitlement;

/**
 * What the entitlement server reports about the sign-in integrator, the current token of the
 * signed-in user.
 */
public class IntegratorDetails
{
    /**
     * Null when the integrator element has no authToken attribute.
     */
    public String authToken = null;
}
