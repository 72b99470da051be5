/*
 * Asks the purchasing service from PurchasingServiceFactory for prices and a purchase, and builds
 * the Amazon service directly. The tests check prices, response codes, the error-log request and
 * receipts.
 */
package air.com.joongang.jsunday.A2013.purchasing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import air.com.joongang.jsunday.A2013.AppTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.StandInServer;

public class PurchasingServiceTest extends AppTestBase {

	@Test
	public void productPricesComeFromTheStoreForTheIdsAsked() throws Exception {
		List<Product> products = store().getProducts(new ArrayList<String>(Arrays.asList("jsunday.2013.03", "jsunday.2013.01")));

		assertEquals(2, products.size());
		// The test does not fix the order of the returned products, so it picks the one with the
		// asked id.
		Product product = products.get(0).id.equals("jsunday.2013.03") ? products.get(0) : products.get(1);
		assertEquals("$3.99", product.price);
		// The amount in millionths of the currency unit, kept as a string: 3.99 × 1,000,000 =
		// 3990000.
		assertEquals("3990000", product.priceAmountMicros);
		assertEquals("USD", product.priceCurrencyCode);
	}

	@Test
	public void aProductTheStoreDoesNotSellIsUnavailableAndLogged() throws Exception {
		goOnline();

		// An id the store does not sell; goOnline comes first, before the logging request is
		// awaited.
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
		// A product it sells still ends in ERROR, and no receipts are held afterwards.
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
