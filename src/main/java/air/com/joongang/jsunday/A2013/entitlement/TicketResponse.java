package air.com.joongang.jsunday.A2013.entitlement;

/**
 * The ticket the entitlement server answers with, and whether a user is signed in on it.
 */
public class TicketResponse
{
    /**
     * Null when the reply carries no ticket.
     */
    public String ticket = null;

    /**
     * Stays false when the reply lacks isLoggedIn or its text is not true.
     */
    public boolean isLoggedIn = false;
}
