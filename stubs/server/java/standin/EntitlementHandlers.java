package standin;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * The entitlement service and its sign-in integrator. Users, their passwords and the products
 * they are entitled to come from users.txt; the tickets handed out, who is signed in on each, and
 * the folio and subscription receipts registered are kept while the server runs.
 * <p>
 * Replies are what the app's EntitlementXmlParser reads: a result element with the ticket, whether
 * a user is signed in on it and, for entitlements, one entitlement element per product and one
 * integrator element with the sign-in token; a failure answers an error element naming a
 * ViewerExceptionCode. Sign-in answers what DirectEntitlementParser reads: a result element with
 * the HTTP code and the token, or the code and an error code.
 */
final class EntitlementHandlers {

	/** The email address of the user signed in with each token. */
	private static final Map<String, String> TOKEN_USERS = new ConcurrentHashMap<String, String>();
	/** The token of the user signed in on each ticket; tickets without a user are absent. */
	private static final Map<String, String> TICKET_TOKENS = new ConcurrentHashMap<String, String>();
	/** The products whose receipts were registered on each ticket. */
	private static final Map<String, Set<String>> TICKET_RECEIPTS = new ConcurrentHashMap<String, Set<String>>();
	/** The tickets a subscription receipt was registered on. */
	private static final Set<String> SUBSCRIBED_TICKETS = ConcurrentHashMap.newKeySet();
	private static final AtomicInteger COUNTER = new AtomicInteger();
	/** The productId in a receipt's signed data, which is JSON quoted inside the receipt's JSON. */
	private static final Pattern RECEIPT_PRODUCT_ID = Pattern.compile("\\\\?\"productId\\\\?\"\\s*:\\s*\\\\?\"([^\"\\\\]*)");

	private EntitlementHandlers() {
	}

	static void addHandlers() {
		StandInServer.on("GET", "/signin/v1/SignInWithCredentials",
				request -> signIn(request.param("emailAddress"), request.param("password")));
		StandInServer.on("POST", "/signin/v2/SignInWithCredentials", request -> {
			Document credentials = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(request.body.getBytes(StandardCharsets.UTF_8)));
			return signIn(text(credentials, "emailAddress"), text(credentials, "password"));
		});
		StandInServer.on("GET", "/entitlement/ticket", EntitlementHandlers::registerDevice);
		StandInServer.on("POST", "/entitlement/integrators/[^/]+/accounts/[^/]+/tickets", EntitlementHandlers::signInTicket);
		StandInServer.on("POST", "/entitlement/accounts/[^/]+", EntitlementHandlers::entitlements);
		StandInServer.on("POST", "/entitlement/accounts/[^/]+/issues/([^/]+)/receipt", request -> {
			TICKET_RECEIPTS.computeIfAbsent(request.param("ticket"), ticket -> ConcurrentHashMap.newKeySet())
					.add(receiptProductId(request.param("receipt"), request.pathPart(1)));
			return ticketReply(request.param("ticket"), "");
		});
		StandInServer.on("POST", "/entitlement/accounts/[^/]+/receipt", request -> {
			SUBSCRIBED_TICKETS.add(request.param("ticket"));
			return ticketReply(request.param("ticket"), "");
		});
		StandInServer.on("POST", "/entitlement/user/logout", request -> {
			TICKET_TOKENS.remove(request.param("ticket"));
			return ticketReply(request.param("ticket"), "");
		});
	}

	/**
	 * A token for a user of users.txt whose password matches; otherwise code 401, in the body of
	 * a successful reply, as the app reads it.
	 */
	private static Reply signIn(String email, String password) throws IOException {
		String[] user = user(email);
		if (user == null || !user[1].equals(password)) {
			return Reply.xml(200, "<result httpResponseCode=\"401\" errorCode=\"InvalidCredentials\"/>");
		}
		String token = "token-" + COUNTER.incrementAndGet();
		TOKEN_USERS.put(token, email);
		return Reply.xml(200, "<result httpResponseCode=\"200\"><authToken>" + token + "</authToken></result>");
	}

	/**
	 * A new ticket for the device. Re-registering with an old ticket keeps the user signed in on
	 * it.
	 */
	private static Reply registerDevice(Request request) {
		String ticket = "ticket-" + COUNTER.incrementAndGet();
		String oldTicket = request.param("ticket");
		if (oldTicket != null && TICKET_TOKENS.containsKey(oldTicket)) {
			TICKET_TOKENS.put(ticket, TICKET_TOKENS.get(oldTicket));
		}
		return ticketReply(ticket, "");
	}

	/**
	 * Signs the user of the token in on the ticket.
	 */
	private static Reply signInTicket(Request request) {
		String token = request.param("authToken");
		if (token == null || !TOKEN_USERS.containsKey(token)) {
			return Reply.xml(401, "<error code=\"INVALID_CREDENTIALS\">Unknown token</error>");
		}
		TICKET_TOKENS.put(request.param("ticket"), token);
		return ticketReply(request.param("ticket"), "");
	}

	/**
	 * The products of the user signed in on the ticket and those of its receipts, and with a
	 * subscription every priced folio of the catalog; only the ones asked for, if any are named.
	 */
	private static Reply entitlements(Request request) throws Exception {
		String ticket = request.param("ticket");
		String token = TICKET_TOKENS.get(ticket);
		List<String> asked = request.params("productId");
		StringBuilder details = new StringBuilder();
		if (token != null) {
			String[] user = user(TOKEN_USERS.get(token));
			for (int i = 2; i < user.length; i++) {
				appendEntitlement(details, asked, user[i], "integrator");
			}
			details.append("<integrator authToken=\"" + token + "\"/>");
		}
		for (String productId : TICKET_RECEIPTS.getOrDefault(ticket, Set.of())) {
			appendEntitlement(details, asked, productId, "receipt");
		}
		if (SUBSCRIBED_TICKETS.contains(ticket)) {
			for (String productId : CatalogHandlers.pricedProductIds()) {
				appendEntitlement(details, asked, productId, "subscription");
			}
		}
		return ticketReply(ticket, details.toString());
	}

	/**
	 * Adds the product's entitlement of the type, if it is among those asked for or none are named.
	 */
	private static void appendEntitlement(StringBuilder details, List<String> asked, String productId, String type) {
		if (asked.isEmpty() || asked.contains(productId)) {
			details.append("<entitlement productId=\"" + productId + "\" type=\"" + type + "\"/>");
		}
	}

	/**
	 * The product a folio's receipt entitles: the productId in a Google receipt's signed purchase
	 * data; the folio's id for a receipt that doesn't name its product.
	 */
	private static String receiptProductId(String receipt, String folioId) {
		Matcher productId = RECEIPT_PRODUCT_ID.matcher(receipt == null ? "" : receipt);
		return productId.find() ? productId.group(1) : folioId;
	}

	private static Reply ticketReply(String ticket, String details) {
		return Reply.xml(200, "<result><ticket>" + ticket + "</ticket><isLoggedIn>" + TICKET_TOKENS.containsKey(ticket)
				+ "</isLoggedIn>" + details + "</result>");
	}

	/**
	 * The line of users.txt for the email address, split into address, password and products; null
	 * if there is none.
	 */
	private static String[] user(String email) throws IOException {
		for (String line : Files.readAllLines(StandInServer.DATA.resolve("users.txt"), StandardCharsets.UTF_8)) {
			String[] fields = line.trim().split("\\s+");
			if (!line.startsWith("#") && fields.length >= 2 && fields[0].equals(email)) {
				return fields;
			}
		}
		return null;
	}

	/**
	 * Whether a user is signed in on the ticket.
	 */
	static boolean isSignedIn(String ticket) {
		return TICKET_TOKENS.containsKey(ticket);
	}

	private static String text(Document document, String element) {
		return document.getElementsByTagName(element).item(0).getTextContent();
	}
}
