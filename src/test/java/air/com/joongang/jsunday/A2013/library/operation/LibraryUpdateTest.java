/*
 * Runs LibraryModel's operations from the app's graph against StandInServer's catalog, billing and
 * entitlement handlers. After each run the test compares the model's folios in memory (library)
 * with the rows in the folio table (stored), both written as id|number|price|entitlement lines in
 * id order. finish waits for an operation to be done and released by the model, running the main
 * looper's queued work while it waits. CatalogHandlers' withdraw and failWith change what the
 * server answers; resetServer undoes both after each test.
 */
package air.com.joongang.jsunday.A2013.library.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import air.com.joongang.jsunday.A2013.AppTestBase;
import air.com.joongang.jsunday.A2013.ViewerExceptionCode;
import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.distribution.DistributionService;
import air.com.joongang.jsunday.A2013.library.model.LibraryModel;
import air.com.joongang.jsunday.A2013.library.operation.exceptions.DistributionException;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.model.PropertyChange;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;

import com.android.vending.billing.InAppBillingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.CatalogHandlers;
import standin.StandInServer;

/**
 * The library's operations through the app's graph against the stand-in server's catalog
 * (stubs/server/data/folios), the store stand-in's prices and the entitlement stand-in.
 */
public class LibraryUpdateTest extends AppTestBase {
	/** The three folios as the first update lists them, signed out: "id|number|price|entitlement". */
	private static final List<String> LIBRARY = Arrays.asList("2013-01|2013 No. 1|$2.99|", "2013-02|2013 No. 2|$2.99|",
			"sample|Sample issue||");
	/** The same for the user of the sign-in stand-in, entitled to both priced folios. */
	private static final List<String> SIGNED_IN = Arrays.asList("2013-01|2013 No. 1|$2.99|integrator",
			"2013-02|2013 No. 2|$2.99|integrator", "sample|Sample issue||");

	/**
	 * Taken fresh from the graph before each test; every assertion about folios goes through it or
	 * the database.
	 */
	private LibraryModel _libraryModel;

	@Before
	public void setUp() {
		goOnline();
		_libraryModel = fromGraph(LibraryModel.class);
	}

	@After
	public void resetServer() {
		// CatalogHandlers is reached statically, so a withdrawal or failure code left set would
		// change the next test's answers.
		CatalogHandlers.withdraw("2013-02", false);
		CatalogHandlers.failWith(0);
	}

	@Test
	public void anUpdateAddsTheServersFoliosPricedAndEntitledAndStoresThem() throws Exception {
		// A purchase of 2013-02's product in billing makes that folio's entitlement "receipt" and
		// leads to a receipt POST to the entitlement service.
		InAppBillingService.bind(RuntimeEnvironment.getApplication()).addPurchase(
				"{\"orderId\":\"order-2\",\"productId\":\"jsunday.2013.02\",\"purchaseState\":0,\"purchaseToken\":\"token-2\"}", "signature-2");

		assertEquals(OperationState.COMPLETED, finish(_libraryModel.update()).getState());

		List<String> expected = Arrays.asList("2013-01|2013 No. 1|$2.99|", "2013-02|2013 No. 2|$2.99|receipt", "sample|Sample issue||");
		assertEquals(expected, library());
		assertEquals(expected, stored());
		// Beyond the listed fields, the update fills each folio's magazine title and its three
		// articles.
		Folio folio = _libraryModel.getFolios().get("2013-01");
		assertEquals("JoongAng Sunday", folio.getMagazineTitle());
		assertEquals(3, folio.getArticles().size());
		// The receipt goes out with a ticket parameter; awaitRequest waits for a request starting
		// with this text.
		assertNotNull(StandInServer.awaitRequest("POST /entitlement/accounts/jsunday/issues/2013-02/receipt?ticket="));
	}

	/**
	 * A finished update stays finished: cancelling it afterwards neither cancels it nor reports its
	 * removal again.
	 */
	@Test
	public void aFinishedUpdateIsNotCancelledAfterwards() throws Exception {
		LibraryUpdate update = finish(_libraryModel.update());
		final List<Object> removals = new ArrayList<Object>();
		update.getRemovedSignal().add(removals::add);

		// cancel reports false for an operation that has already finished.
		assertFalse(update.cancel());

		assertEquals(OperationState.COMPLETED, update.getState());
		assertEquals(new ArrayList<Object>(), removals);
	}

	@Test
	public void aSecondUpdateAnswered304ChangesNothing() throws Exception {
		finish(_libraryModel.update());
		// The date the first update recorded. Asking the distribution service with it, as the
		// second update does, must return 304.
		String lastModified = _libraryModel.getServerLastModifiedDate();
		final List<Object> changes = new ArrayList<Object>();
		for (Folio folio : _libraryModel.getFolios().values()) {
			// Any property change on any folio during the second update would end up in changes.
			folio.getChangedSignal().add(new Signal.Handler<List<PropertyChange<Folio>>>() {
				@Override
				public void onDispatch(List<PropertyChange<Folio>> data) {
					changes.addAll(data);
				}
			});
		}

		assertEquals(OperationState.COMPLETED, finish(_libraryModel.update()).getState());

		assertEquals(304, fromGraph(DistributionService.class).getFolios(lastModified,
				fromGraph(SettingsService.class).getSupportedRenditionsAsServerString()).responseCode);
		assertEquals(lastModified, _libraryModel.getServerLastModifiedDate());
		assertEquals(new ArrayList<Object>(), changes);
		assertEquals(LIBRARY, library());
		assertEquals(LIBRARY, stored());
	}

	@Test
	public void aFolioWithdrawnFromTheServerAndNotDownloadedLeavesTheLibrary() throws Exception {
		finish(_libraryModel.update());
		// 2013-02 now disappears from the catalog's answers; it was never downloaded in this test,
		// so it should leave the library.
		CatalogHandlers.withdraw("2013-02", true);

		assertEquals(OperationState.COMPLETED, finish(_libraryModel.update()).getState());

		// Indexes 0 and 2 are 2013-01 and sample; 2013-02 is gone from both the model and the
		// table.
		List<String> expected = Arrays.asList(LIBRARY.get(0), LIBRARY.get(2));
		assertEquals(expected, library());
		assertEquals(expected, stored());
	}

	@Test
	public void aServerErrorFailsTheUpdateAndLeavesTheStoredFolios() throws Exception {
		finish(_libraryModel.update());
		// A 500 must map to BAD_RESPONSE and leave both the model and the stored folios as they
		// were.
		CatalogHandlers.failWith(500);

		LibraryUpdate update = finish(_libraryModel.update());

		assertEquals(OperationState.FAILED, update.getState());
		DistributionException failure = (DistributionException) update.getThrowable();
		assertEquals(ViewerExceptionCode.BAD_RESPONSE, failure.getErrorCode());
		assertEquals(LIBRARY, library());
		assertEquals(LIBRARY, stored());

		// Turned down while signed in, the ticket has expired; entitlements are still refreshed.
		finish(_libraryModel.signIn("reader@example.com", "secret"));
		CatalogHandlers.failWith(401);
		update = finish(_libraryModel.update());
		// A 401 while signed in maps to INVALID_TICKET, yet the stored folios show the signed-in
		// entitlements.
		assertEquals(ViewerExceptionCode.INVALID_TICKET, ((DistributionException) update.getThrowable()).getErrorCode());
		assertEquals(SIGNED_IN, stored());
	}

	@Test
	public void folioInfoByProductIdAddsThatFolioOnly() throws Exception {
		OperationFactory factory = fromGraph(OperationFactory.class);

		// Looks up one folio by product id without a prior update.
		GetFolioInfo info = finish(start(factory.createGetFolioInfo(null, "jsunday.2013.02", _libraryModel)));

		assertEquals(OperationState.COMPLETED, info.getState());
		assertEquals("2013 No. 2", info.getFolio().getFolioNumber());
		// Nothing had been listed before in this test, so that one folio is the whole library.
		assertEquals(Arrays.asList(LIBRARY.get(1)), library());
		String request = StandInServer.awaitRequest("GET /fulfillment/folios?");
		assertTrue(request, request.contains("&productId=jsunday.2013.02"));

		// A product id the catalog doesn't know fails the operation and adds nothing.
		GetFolioInfo unknown = finish(start(factory.createGetFolioInfo(null, "jsunday.1999.01", _libraryModel)));
		assertEquals(OperationState.FAILED, unknown.getState());
		assertEquals(Arrays.asList(LIBRARY.get(1)), library());
	}

	@Test
	public void signingInAndOutChangesTheEntitledFolios() throws Exception {
		finish(_libraryModel.update());

		assertEquals(OperationState.COMPLETED, finish(_libraryModel.signIn("reader@example.com", "secret")).getState());
		// The library screen updates the library once a sign-in completes.
		finish(_libraryModel.update());
		assertEquals(SIGNED_IN, library());

		assertEquals(OperationState.COMPLETED, finish(_libraryModel.signOut()).getState());
		assertEquals(LIBRARY, library());
		assertEquals(LIBRARY, stored());

		// Signing out during an update cancels the update, then signs out.
		finish(_libraryModel.signIn("reader@example.com", "secret"));
		// Copy-on-write because the signal may add to the list while the test thread reads it in
		// the loop below.
		final List<Object> started = new CopyOnWriteArrayList<Object>();
		// Records each operation that becomes the model's current state-changing one, skipping the
		// null set when one ends.
		_libraryModel.getChangedSignal().add(changes -> {
			for (PropertyChange<LibraryModel> change : changes) {
				if (change.getPropertyName().equals("currentStateChangingOperation") && change.getNewValue() != null) {
					started.add(change.getNewValue());
				}
			}
		});
		LibraryUpdate update = _libraryModel.update();
		// null means sign-out did not start at once. The running update is cancelled first and the
		// sign-out follows as a second operation.
		assertNull(_libraryModel.signOut());
		assertEquals(OperationState.CANCELLED, finish(update).getState());
		// Polls up to 200 × 20 ms = 4 s until two operations have been recorded: index 0 is the
		// update, index 1 the sign-out.
		for (int i = 0; i < 200 && started.size() < 2; i++) {
			Thread.sleep(20);
		}
		assertEquals(OperationState.COMPLETED, finish((SignOut) started.get(1)).getState());
		assertFalse(_libraryModel.isSignedIn());
		assertEquals(LIBRARY, library());
	}

	private static <T extends Operation<?>> T start(T operation) throws Exception {
		// Operations from the factory don't start themselves; they run on the graph's
		// BackgroundExecutor.
		operation.start(fromGraph(BackgroundExecutor.class));
		return operation;
	}

	/**
	 * Waits until the operation is done and its owner let it go.
	 */
	private <T extends Operation<?>> T finish(T operation) throws InterruptedException {
		assertNotNull("no operation started", operation);
		// Up to 200 × 50 ms = 10 s. Each pass runs the main looper's pending work, since the
		// model's release of the operation may wait there.
		for (int i = 0; i < 200 && (!operation.isDone() || _libraryModel.getCurrentStateChangingOperation() == operation); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertTrue("still running", operation.isDone() && _libraryModel.getCurrentStateChangingOperation() != operation);
		return operation;
	}

	/**
	 * The library model's folios as "id|number|price|entitlement", in id order.
	 */
	private List<String> library() {
		// A TreeMap sorts by id, so the order matches stored's ORDER BY id and the two lists
		// compare equal.
		TreeMap<String, String> folios = new TreeMap<String, String>();
		for (Folio folio : _libraryModel.getFolios().values()) {
			folios.put(folio.getId(), folio.getId() + "|" + folio.getFolioNumber() + "|" + folio.getPrice() + "|" + folio.getEntitlementType());
		}
		return new ArrayList<String>(folios.values());
	}

	/**
	 * The folios stored in the database, as {@link #library()} gives them.
	 */
	private static List<String> stored() throws Exception {
		List<String> folios = new ArrayList<String>();
		// queryRaw gives each row as strings in SELECT order, so the columns line up with
		// library()'s fields.
		for (String[] row : Folio.getDao().queryRaw("SELECT id, folioNumber, price, entitlementType FROM folio ORDER BY id")) {
			folios.add(row[0] + "|" + row[1] + "|" + row[2] + "|" + row[3]);
		}
		return folios;
	}
}
