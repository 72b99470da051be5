package air.com.joongang.jsunday.A2013.purchasing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import air.com.joongang.jsunday.A2013.AppTestBase;
import air.com.joongang.jsunday.A2013.entitlement.Entitlement;
import air.com.joongang.jsunday.A2013.entitlement.EntitlementService;

import com.android.vending.billing.InAppBillingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

public class PurchasingServiceTest extends AppTestBase {

	@Test
	public void productPricesComeFromTheStoreForTheIdsAsked() throws Exception {
		List<Product> products = store().getProducts(new ArrayList<String>(Arrays.asList("jsunday.2013.03", "jsunday.2013.01")));

		assertEquals(2, products.size());
		Product product = products.get(0).id.equals("jsunday.2013.03") ? products.get(0) : products.get(1);
		assertEquals("$3.99", product.price);
		assertEquals("3990000", product.priceAmountMicros);
		assertEquals("USD", product.priceCurrencyCode);
	}

	@Test
	public void aPurchaseComesBackUnpaidAndTheStoreHoldsNoReceipts() throws Exception {
		PurchasingService.PurchaseResponse response = store().purchase(activity(), "jsunday.2013.01", "");

		assertEquals(PurchasingService.Response.ERROR, response.response);
		assertNull(response.receipt);
		assertEquals(0, store().getReceipts().size());
	}

	@Test
	public void aReceiptSetByTheTestIsRegisteredAndEntitlesTheFolio() throws Exception {
		goOnline();
		InAppBillingService.bind(RuntimeEnvironment.getApplication()).addPurchase(
				"{\"orderId\":\"order-1\",\"productId\":\"jsunday.2013.03\",\"purchaseState\":0,\"purchaseToken\":\"token-3\"}", "signature-3");

		PurchasingService.PurchaseResponse response = store().purchase(activity(), "jsunday.2013.03", "");
		assertEquals(PurchasingService.Response.OK, response.response);
		assertEquals("token-3", response.receipt.purchaseToken);
		assertEquals("jsunday.2013.03", store().getReceipts().get(0).productId);

		EntitlementService entitlementService = fromGraph(EntitlementService.class);
		entitlementService.registerReceipt("folio-3", response.receipt);
		String request = StandInServer.awaitRequest("POST /entitlement/accounts/jsunday/issues/folio-3/receipt?ticket=");
		assertTrue(request, request.contains("signature-3"));
		List<Entitlement> entitlements = entitlementService.getEntitlements(Arrays.asList("jsunday.2013.03"));
		assertEquals(1, entitlements.size());
		assertEquals("jsunday.2013.03", entitlements.get(0).productId);
	}

	@Test
	public void aProductTheStoreDoesNotSellIsUnavailableAndLogged() throws Exception {
		goOnline();

		PurchasingService.PurchaseResponse response = store().purchase(activity(), "jsunday.1999.01", "");

		assertEquals(PurchasingService.Response.ITEM_UNAVAILABLE, response.response);
		String request = StandInServer.awaitRequest("GET /loggingservice/logClientEvent?");
		assertNotNull(request);
		assertTrue(request, request.contains("&code=ViewerFolioPurchaseError&"));
	}

	@Test
	public void theAmazonPairWorksWhenConstructed() throws Exception {
		PurchasingService amazon = new AmazonPurchasingService(new AmazonPurchasingManager());

		List<Product> products = amazon.getProducts(new ArrayList<String>(Arrays.asList("jsunday.2013.02")));
		assertEquals("$2.99", products.get(0).price);
		assertEquals(PurchasingService.Response.ERROR, amazon.purchase(activity(), "jsunday.2013.02", "").response);
		assertEquals(0, amazon.getReceipts().size());
	}

	private static PurchasingService store() {
		return fromGraph(PurchasingServiceFactory.class).getPurchasingService();
	}

	private static PurchasingActivity activity() {
		return Robolectric.buildActivity(PurchasingActivity.class).setup().get();
	}
}
