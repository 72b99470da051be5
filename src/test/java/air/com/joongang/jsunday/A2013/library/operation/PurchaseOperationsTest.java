/*
 * Runs FolioPurchase and Subscribe operations from OperationFactory against the billing store from
 * PurchasingServiceFactory. It checks the state each operation ends in, what reaches
 * StandInServer's entitlement endpoints and what the library and database keep. A purchase comes
 * back unpaid unless the test first adds one through InAppBillingService.bind(...).addPurchase;
 * then the store answers OK with that receipt. Every store call takes a PurchasingActivity, and
 * each call here gets a fresh one from activity().
 */
package air.com.joongang.jsunday.A2013.library.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import air.com.joongang.jsunday.A2013.AppTestBase;
import air.com.joongang.jsunday.A2013.SampleFolio;
import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.entitlement.EntitlementService;
import air.com.joongang.jsunday.A2013.library.model.LibraryModel;
import air.com.joongang.jsunday.A2013.library.operation.exceptions.PurchasingException;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.model.Subscription;
import air.com.joongang.jsunday.A2013.purchasing.PurchasingActivity;
import air.com.joongang.jsunday.A2013.purchasing.PurchasingService;
import air.com.joongang.jsunday.A2013.purchasing.PurchasingServiceFactory;

import android.os.Environment;

import com.android.vending.billing.InAppBillingService;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

/**
 * Buying a folio and subscribing through the Google store stand-in, as the library starts them.
 */
public class PurchaseOperationsTest extends AppTestBase {

	@Test
	public void aFolioPurchaseOnTheStoreAsShippedFailsUnpaidAndEntitlesNothing() throws Exception {
		// Lets the operations reach the server.
		goOnline();
		Folio folio = libraryFolio("2013-01");

		FolioPurchase purchase = fromGraph(OperationFactory.class).createFolioPurchase(folio, activity());
		// run is called directly and the state is asserted as soon as it returns.
		purchase.run();

		assertEquals(OperationState.FAILED, purchase.getState());
		assertTrue(purchase.getThrowable() instanceof PurchasingException);
		// The message carries the store's answer, and it must start with "Response: ERROR".
		assertTrue(purchase.getThrowable().getMessage(), purchase.getThrowable().getMessage().startsWith("Response: ERROR"));
		// A failed purchase leaves the folio open to purchase.
		assertTrue(folio.canPurchase());
		assertEquals(0, store().getReceipts().size());
		// No request to a receipt endpoint was made.
		for (String request : StandInServer.requests()) {
			assertTrue(request, !request.contains("/receipt?"));
		}
	}

	@Test
	public void aFolioPurchaseWithAReceiptSetByTheTestRegistersItAndEntitlesTheFolio() throws Exception {
		goOnline();
		Folio folio = libraryFolio("2013-02");
		// A purchase JSON for product jsunday.2013.02 with purchaseState 0, signed "signature-2",
		// which the store returns on the next purchase.
		InAppBillingService.bind(RuntimeEnvironment.getApplication()).addPurchase(
				"{\"orderId\":\"order-2\",\"productId\":\"jsunday.2013.02\",\"purchaseState\":0,\"purchaseToken\":\"token-2\"}", "signature-2");

		FolioPurchase purchase = fromGraph(OperationFactory.class).createFolioPurchase(folio, activity());
		purchase.run();

		assertEquals(OperationState.COMPLETED, purchase.getState());
		// Waits for the receipt post under the issue's id; the recorded request contains the
		// store's signature.
		String request = StandInServer.awaitRequest("POST /entitlement/accounts/jsunday/issues/2013-02/receipt?ticket=");
		assertTrue(request, request.contains("signature-2"));
		assertEquals("receipt", folio.getEntitlementType());
		assertEquals("jsunday.2013.02",
				fromGraph(EntitlementService.class).getEntitlements(Arrays.asList("jsunday.2013.02")).get(0).productId);
	}

	/**
	 * As the library's Subscribe menu does: the product of the setting is bought, the store's
	 * answer goes to a Subscribe operation of the library model, and the library is updated.
	 */
	@Test
	public void aSubscriptionComesBackUnpaidAndWithAReceiptSetByTheTestIsRegisteredStoredAndEntitlesThePricedFolios() throws Exception {
		goOnline();
		LibraryModel libraryModel = fromGraph(LibraryModel.class);
		// The subscription product is read from the settings key
		// Marketplace/Amazon/DefaultSubscription.
		String productId = fromGraph(SettingsService.class).getString("Marketplace/Amazon/DefaultSubscription");

		PurchasingService.PurchaseResponse unpaid = store().purchase(activity(), productId, "");
		assertEquals(PurchasingService.Response.ERROR, unpaid.response);
		// Subscribe completes on an unpaid answer but adds no subscription.
		Subscribe subscribe = fromGraph(OperationFactory.class).createSubscribe(libraryModel, productId, unpaid);
		subscribe.run();
		assertEquals(OperationState.COMPLETED, subscribe.getState());
		assertTrue(libraryModel.getSubscriptions().isEmpty());

		InAppBillingService.bind(RuntimeEnvironment.getApplication()).addPurchase(
				"{\"orderId\":\"order-s\",\"productId\":\"" + productId + "\",\"purchaseState\":0,\"purchaseToken\":\"token-s\"}", "signature-s");
		// With a purchase added for the product, the same call now answers OK.
		PurchasingService.PurchaseResponse paid = store().purchase(activity(), productId, "");
		assertEquals(PurchasingService.Response.OK, paid.response);
		subscribe = fromGraph(OperationFactory.class).createSubscribe(libraryModel, productId, paid);
		subscribe.run();

		assertEquals(OperationState.COMPLETED, subscribe.getState());
		// A subscription receipt goes to the account-level receipt endpoint, with no issue in the
		// path.
		String request = StandInServer.awaitRequest("POST /entitlement/accounts/jsunday/receipt?ticket=");
		assertTrue(request, request.contains("signature-s"));
		assertEquals(1, libraryModel.getSubscriptions().size());
		Subscription stored = Subscription.getDao().queryForAll().get(0);
		// The library's subscription key equals the stored row's hash key.
		assertEquals(libraryModel.getSubscriptions().keySet().iterator().next(), stored.getHashKey());

		// The library update after it: a folio that was not bought is owned, and is downloaded.
		Folio folio = libraryFolio("2013-01");
		// Folio 2013-01 was never bought, yet it is entitled through the subscription.
		assertEquals("subscription", folio.getEntitlementType());
		assertTrue(folio.canDownload());
		// External storage is marked mounted so the download can write the folio's files.
		ShadowEnvironment.setExternalStorageState(RuntimeEnvironment.getApplication().getExternalFilesDir(null), Environment.MEDIA_MOUNTED);
		SampleFolio.awaitEnd(SampleFolio.start(fromGraph(OperationFactory.class).createFolioDownload(folio)), folio);
		assertTrue(folio.isInstalled());
	}

	/**
	 * The folio of the stand-in server's catalog, as a library update adds it.
	 */
	private static Folio libraryFolio(String id) {
		LibraryModel libraryModel = fromGraph(LibraryModel.class);
		// The library update runs on this thread and adds the catalog's folios to the model.
		fromGraph(OperationFactory.class).createUpdate(libraryModel).run();
		return libraryModel.getFolios().get(id);
	}

	private static PurchasingService store() {
		return fromGraph(PurchasingServiceFactory.class).getPurchasingService();
	}

	private static PurchasingActivity activity() {
		// setup takes the activity through creation, start and resume before the store uses it.
		return Robolectric.buildActivity(PurchasingActivity.class).setup().get();
	}
}
