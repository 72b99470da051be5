// Stand-in for the outside services the app talks to and that can't be reached from here: the
// configuration service, the entitlement service with its sign-in integrator, the logging
// service, the fulfillment server's folio catalog, previews and parts, and the publisher's web pages
// that the app's settings link to. One small HTTP server on this machine's loopback, on the port of the app's own setting
// Endpoints/ConfigurationServiceOrigin (src/main/res/raw/application_settings.xml). It answers from
// the files in stubs/server/data/, where "{origin}" stands for the server's address. Tests and the
// start command start it with StandInServer.ensureStarted().
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server. Each service area adds its handlers per path in {@link #addHandlers()}; a request
 * goes to the first handler whose method and path pattern match, anything else is answered 404.
 * Every request that reaches the server is recorded, for tests to read.
 */
public final class StandInServer {

	/** The data files; paths are relative to the project root, where tests and the start command run. */
	static final Path DATA = Paths.get("stubs/server/data");
	private static final Path APP_SETTINGS = Paths.get("src/main/res/raw/application_settings.xml");

	private static final List<Route> ROUTES = new CopyOnWriteArrayList<Route>();
	private static List<String> _requests;
	private static String _origin;

	private StandInServer() {
	}

	/**
	 * The handlers of each service area, added when the server starts.
	 */
	private static void addHandlers() {
		ConfigurationHandlers.addHandlers();
		EntitlementHandlers.addHandlers();
		CatalogHandlers.addHandlers();
		LoggingHandlers.addHandlers();
		// The publisher's web pages that the app's settings link to.
		on("GET", "/web/([\\w-]+\\.html)", request -> {
			Path page = DATA.resolve("web").resolve(request.pathPart(1));
			return Files.isRegularFile(page) ? new Reply(200, "text/html; charset=utf-8", Files.readAllBytes(page)) : Reply.status(404, "");
		});
	}

	/**
	 * Starts the server unless it runs already in this JVM. Robolectric loads test classes anew in
	 * each of its sandboxes, so the copy of this class that the JVM's own class loader holds runs
	 * the one server, and the other copies share its record of requests.
	 */
	@SuppressWarnings("unchecked")
	public static synchronized void ensureStarted() {
		if (_requests != null) {
			return;
		}
		try {
			ClassLoader systemLoader = ClassLoader.getSystemClassLoader();
			if (StandInServer.class.getClassLoader() != systemLoader) {
				Class<?> shared = Class.forName(StandInServer.class.getName(), true, systemLoader);
				shared.getMethod("ensureStarted").invoke(null);
				_origin = (String) shared.getMethod("origin").invoke(null);
				_requests = (List<String>) shared.getMethod("requests").invoke(null);
				return;
			}
			start();
		} catch (Exception e) {
			throw new IllegalStateException("The stand-in server could not start", e);
		}
	}

	/**
	 * The server's address as the app's settings name it, e.g. "http://localhost:18765".
	 */
	public static String origin() {
		return _origin;
	}

	/**
	 * The requests that reached the server, oldest first, each as "METHOD /path?query", then
	 * " Range: ..." when it has a Range header, followed by a line break and the body when there
	 * is one. A test may clear it.
	 */
	public static List<String> requests() {
		return _requests;
	}

	/**
	 * The first recorded request that starts with the given text, e.g. "GET /entitlement/ticket",
	 * waiting up to ten seconds for it; null if none came.
	 */
	public static String awaitRequest(String start) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			for (String request : _requests) {
				if (request.startsWith(start)) {
					return request;
				}
			}
			Thread.sleep(20);
		}
		return null;
	}

	/**
	 * Adds a handler for the requests with the given method whose path matches the pattern as a
	 * whole; the handler reads the pattern's groups from the request.
	 */
	static void on(String method, String pathPattern, Handler handler) {
		ROUTES.add(new Route(method, Pattern.compile(pathPattern), handler));
	}

	/**
	 * A data file's text, with "{origin}" replaced by the server's address.
	 */
	static String data(String name) throws IOException {
		return new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8).replace("{origin}", _origin);
	}

	/**
	 * Binds the port of the app's setting. Another run on this machine may hold it, so a busy port
	 * is waited for, up to five minutes.
	 */
	private static void start() throws IOException, InterruptedException {
		String settings = new String(Files.readAllBytes(APP_SETTINGS), StandardCharsets.UTF_8);
		Matcher origin = Pattern.compile("<ConfigurationServiceOrigin>(.*?)</ConfigurationServiceOrigin>").matcher(settings);
		if (!origin.find()) {
			throw new IOException("No Endpoints/ConfigurationServiceOrigin in " + APP_SETTINGS);
		}
		_origin = origin.group(1).trim();
		InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), URI.create(_origin).getPort());
		HttpServer server = null;
		for (int attempt = 0; server == null; attempt++) {
			try {
				server = HttpServer.create(address, 0);
			} catch (BindException e) {
				if (attempt == 600) {
					throw e;
				}
				if (attempt == 0) {
					System.err.println("Stand-in server: port " + address.getPort() + " is busy, waiting for it");
				}
				Thread.sleep(500);
			}
		}
		_requests = new CopyOnWriteArrayList<String>();
		addHandlers();
		server.createContext("/", StandInServer::handle);
		server.setExecutor(Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "StandInServer");
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Request request = new Request(exchange);
		_requests.add(request.toString());
		Reply reply = Reply.status(404, "");
		try {
			for (Route route : ROUTES) {
				Matcher matcher = route.path.matcher(request.path);
				if (route.method.equals(request.method) && matcher.matches()) {
					request.matcher = matcher;
					reply = route.handler.handle(request);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.status(500, "");
		}
		exchange.getResponseHeaders().set("Content-Type", reply.contentType);
		for (Map.Entry<String, String> header : reply.headers.entrySet()) {
			exchange.getResponseHeaders().set(header.getKey(), header.getValue());
		}
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			for (int start = 0; start < reply.body.length; start += reply.bytesPerWrite) {
				if (start > 0) {
					sleep(reply.millisBetweenWrites);
				}
				out.write(reply.body, start, Math.min(reply.bytesPerWrite, reply.body.length - start));
				out.flush();
			}
		} catch (IOException e) {
			// The client went away, e.g. a download paused during a slow reply.
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Answers the requests of one path pattern.
	 */
	interface Handler {
		Reply handle(Request request) throws Exception;
	}

	private static final class Route {
		final String method;
		final Pattern path;
		final Handler handler;

		Route(String method, Pattern path, Handler handler) {
			this.method = method;
			this.path = path;
			this.handler = handler;
		}
	}

	/**
	 * A request as the handlers read it.
	 */
	static final class Request {
		final String method;
		final String path;
		final String query;
		final String body;
		final Headers headers;
		Matcher matcher;

		Request(HttpExchange exchange) throws IOException {
			method = exchange.getRequestMethod();
			headers = exchange.getRequestHeaders();
			path = exchange.getRequestURI().getPath();
			query = exchange.getRequestURI().getRawQuery();
			body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		}

		/**
		 * A group of the path pattern.
		 */
		String pathPart(int group) {
			return matcher.group(group);
		}

		/**
		 * The first value of a request header, or null.
		 */
		String header(String name) {
			return headers.getFirst(name);
		}

		/**
		 * The values of a query or form parameter, in order; an empty list if it is absent.
		 */
		List<String> params(String name) {
			List<String> values = new ArrayList<String>();
			for (String pairs : new String[] { query, body }) {
				if (pairs == null || pairs.isEmpty() || pairs.startsWith("<")) {
					continue;
				}
				for (String pair : pairs.split("&")) {
					String[] nameAndValue = pair.split("=", 2);
					if (decode(nameAndValue[0]).equals(name)) {
						values.add(nameAndValue.length > 1 ? decode(nameAndValue[1]) : "");
					}
				}
			}
			return values;
		}

		/**
		 * The first value of a query or form parameter, or null.
		 */
		String param(String name) {
			List<String> values = params(name);
			return values.isEmpty() ? null : values.get(0);
		}

		private static String decode(String text) {
			return URLDecoder.decode(text, StandardCharsets.UTF_8);
		}

		@Override
		public String toString() {
			String range = header("Range");
			return method + " " + path + (query == null ? "" : "?" + query) + (range == null ? "" : " Range: " + range)
					+ (body.isEmpty() ? "" : "\n" + body);
		}
	}

	/**
	 * A reply: status, content type, body and any further headers.
	 */
	static final class Reply {
		final int status;
		final String contentType;
		final byte[] body;
		final Map<String, String> headers = new LinkedHashMap<String, String>();
		int bytesPerWrite = Integer.MAX_VALUE;
		long millisBetweenWrites = 0;

		Reply(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		static Reply xml(int status, String xml) {
			return new Reply(status, "application/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
		}

		static Reply status(int status, String text) {
			return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}

		/**
		 * Adds a header to the reply.
		 */
		Reply header(String name, String value) {
			headers.put(name, value);
			return this;
		}

		/**
		 * Sends the body slowly: the given number of bytes at a time, with a pause between.
		 */
		Reply slowly(int bytesPerWrite, long millisBetweenWrites) {
			this.bytesPerWrite = bytesPerWrite;
			this.millisBetweenWrites = millisBetweenWrites;
			return this;
		}
	}
}
