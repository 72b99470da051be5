package air.com.joongang.jsunday.A2013;

import air.com.joongang.jsunday.A2013.utils.NetworkUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Base of the tests that run the app: the stand-in server (stubs/server) is up before Robolectric
 * creates the app from the manifest, and the objects come from the app's own graph.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Runs before any test of the class, so every test finds the server up.
	 */
	@BeforeClass
	public static void startStandIns() {
		StandInServer.ensureStarted();
	}

	@Before
	public void forgetEarlierRequests() {
		// Each test sees only the requests it caused itself.
		StandInServer.requests().clear();
	}

	/**
	 * The app's object of the type, as its graph makes it; the type must be among
	 * ApplicationModule's injects.
	 */
	protected static <T> T fromGraph(Class<T> type) {
		return ((MainApplication) RuntimeEnvironment.getApplication()).getApplicationGraph().get(type);
	}

	/**
	 * Takes the app online as an activity's resume does, so it may reach the configuration service.
	 */
	protected static void goOnline() {
		fromGraph(NetworkUtils.class).monitorNetworkState();
	}
}
