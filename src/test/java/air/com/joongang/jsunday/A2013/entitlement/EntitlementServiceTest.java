package air.com.joongang.jsunday.A2013.entitlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import air.com.joongang.jsunday.A2013.AppTestBase;
import air.com.joongang.jsunday.A2013.ViewerExceptionCode;
import air.com.joongang.jsunday.A2013.entitlement.exceptions.EntitlementException;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

public class EntitlementServiceTest extends AppTestBase {

	@Test
	public void registersTheDeviceForATicket() throws Exception {
		// Both tests need the server, since tickets and sign-in go through its endpoints.
		goOnline();

		String ticket = fromGraph(EntitlementService.class).getTicket();

		assertNotNull(ticket);
		assertEquals(ticket, RuntimeEnvironment.getApplication().getSharedPreferences("EntitlementPrefs", Context.MODE_PRIVATE)
				.getString("entitlementTicket", null));
		String request = StandInServer.awaitRequest("GET /entitlement/ticket?store=android&");
		// The comma in "1024x768,2048x1536" is URL-encoded as %2C.
		assertTrue(request, request.contains("&targetDimension=1024x768%2C2048x1536"));
	}

	@Test
	public void signsInWithGoodCredentialsOnlyAndSignsOut() throws Exception {
		goOnline();
		EntitlementService entitlementService = fromGraph(EntitlementService.class);

		try {
			entitlementService.authenticate("reader@example.com", "wrong", null);
			fail("signed in with a wrong password");
		} catch (EntitlementException e) {
			// A wrong password must surface as an EntitlementException with this code, not as a
			// false return.
			assertEquals(ViewerExceptionCode.INVALID_CREDENTIALS, e.getErrorCode());
		}
		assertFalse(entitlementService.isAuthenticated());

		assertTrue(entitlementService.authenticate("reader@example.com", "secret", null));
		assertEquals("reader@example.com", entitlementService.getUserName());
		// The product ids are compared in the order the service returns its entitlements.
		assertEquals(Arrays.asList("jsunday.2013.01", "jsunday.2013.02"), productIds(entitlementService.getEntitlements()));

		entitlementService.logout();
		assertFalse(entitlementService.isAuthenticated());
		assertNull(entitlementService.getToken());
		// Signing out must also post a logout with the ticket to the server, not only clear local
		// state.
		assertNotNull(StandInServer.awaitRequest("POST /entitlement/user/logout?ticket="));
		assertEquals(Arrays.asList(), productIds(entitlementService.getEntitlements()));
	}

	/**
	 * Maps the entitlements to their product ids, keeping their order, so lists compare with
	 * equals.
	 */
	private static List<String> productIds(List<Entitlement> entitlements) {
		String[] ids = new String[entitlements.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = entitlements.get(i).productId;
		}
		return Arrays.asList(ids);
	}
}
