package air.com.joongang.jsunday.A2013.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import air.com.joongang.jsunday.A2013.AppTestBase;
import air.com.joongang.jsunday.A2013.library.model.Marketplace;

import org.junit.Test;

import standin.StandInServer;

public class SettingsServiceTest extends AppTestBase {

	@Test
	public void readsTheShippedSettingsAndTakesTheEndpointsFromTheConfigurationService() throws Exception {
		SettingsService settings = fromGraph(SettingsService.class);
		assertEquals("jsunday", settings.getString("AccountId"));
		assertEquals(Marketplace.GOOGLE, settings.getMarketplace());
		// The supported renditions are joined with a comma into one string for the server.
		assertEquals("1024x768,2048x1536", settings.getSupportedRenditionsAsServerString());
		// Offline, the configuration service isn't asked.
		assertNull(settings.getString("Endpoints/EntitlementOrigin"));

		// Only from here on are endpoint lookups sent to the configuration service.
		goOnline();

		assertEquals(StandInServer.origin() + "/entitlement", settings.getString("Endpoints/EntitlementOrigin"));
		// The highest sign-in API version the app supports is chosen.
		assertEquals(StandInServer.origin() + "/signin/v2", settings.getString("Endpoints/DirectEntitlement"));
		assertEquals(Integer.valueOf(2), settings.getInteger("Endpoints/DirectEntitlementVersion"));
		assertNotNull(StandInServer.awaitRequest("GET /1/accounts/jsunday?role=viewer&integratorId=jsunday"));
	}
}
