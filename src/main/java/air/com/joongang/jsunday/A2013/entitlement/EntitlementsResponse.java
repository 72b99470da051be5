package air.com.joongang.jsunday.A2013.entitlement;

import java.util.ArrayList;
import java.util.List;

/**
 * The entitlement server's answer to an entitlements request: the products entitled on the ticket,
 * the integrator details and the ticket itself.
 */
public class EntitlementsResponse
{
    /**
     * Empty, never null, when the reply lists no entitlement; entries keep document order.
     */
    public List<Entitlement> entitlements = new ArrayList<Entitlement>();

    public List<IntegratorDetails> integrators = new ArrayList<IntegratorDetails>();

    public TicketResponse ticketResponse = new TicketResponse();
}
