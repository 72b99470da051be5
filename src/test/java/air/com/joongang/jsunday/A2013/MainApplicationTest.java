/*
 * Checks the app as Robolectric creates it: its graph yields an UpgradeHelper, new signaling
 * collections carry their add signals, and the preferences file "UpgradePrefs" holds the viewer
 * version.
 */
package air.com.joongang.jsunday.A2013;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import air.com.joongang.jsunday.A2013.persistence.UpgradeHelper;
import air.com.joongang.jsunday.A2013.signal.collection.SignalingArrayList;
import air.com.joongang.jsunday.A2013.signal.collection.SignalingHashMap;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainApplicationTest extends AppTestBase {

	@Test
	public void startsWithItsGraphAndStoresTheViewerVersion() {
		assertNotNull(fromGraph(UpgradeHelper.class));
		// The signaling collections take their signals from the statically injected factory.
		assertNotNull(new SignalingArrayList<String>().getAddSignal());
		assertNotNull(new SignalingHashMap<String, String>().getAddSignal());
		// Read back under the key "oldViewerVersion"; null would mean nothing was stored.
		assertEquals("32.5.3", RuntimeEnvironment.getApplication().getSharedPreferences("UpgradePrefs", Context.MODE_PRIVATE)
				.getString("oldViewerVersion", null));
	}
}
