/*
 * Saves an entitlement ticket, clears the upgrade preferences and runs upgradeViewer, then goes
 * online and asks for a ticket. The request sent must carry the old ticket, the ticket returned
 * must differ from it, and a viewer version must now be stored.
 */
package air.com.joongang.jsunday.A2013.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import air.com.joongang.jsunday.A2013.AppTestBase;
import air.com.joongang.jsunday.A2013.entitlement.EntitlementService;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

public class UpgradeHelperTest extends AppTestBase {

	@Test
	public void anUpgradeFromAClientThatStoredNoVersionReregistersTheDeviceWithItsOldTicket() throws Exception {
		// An older client stored its ticket but no viewer version.
		preferences("UpgradePrefs").edit().clear().commit();
		preferences("EntitlementPrefs").edit().putString("entitlementTicket", "old-ticket").commit();

		fromGraph(UpgradeHelper.class).upgradeViewer();
		goOnline();
		String ticket = fromGraph(EntitlementService.class).getTicket();

		assertNotEquals("old-ticket", ticket);
		// Waits for the ticket request with the store=android query, whose last parameter must be
		// the old ticket.
		String request = StandInServer.awaitRequest("GET /entitlement/ticket?store=android&");
		assertTrue(request, request.endsWith("&ticket=old-ticket"));
		// The viewer version the upgrade recorded under oldViewerVersion.
		assertEquals("32.5.3", preferences("UpgradePrefs").getString("oldViewerVersion", null));
	}

	private static SharedPreferences preferences(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
