package standin;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The fulfillment server: the folio catalog the app's DistributionService reads, the folios'
 * cover previews and their parts. All are made from the folders in folios/, one per folio, named
 * by its id:
 * <ul>
 * <li>metadata.xml: the folio element of the catalog, without what the server works out from the
 * files: the folio's id and download size, each article's index (its place in the folio), download
 * size, uncompressed size and MD5, and the preview versions. A part that is not an article, e.g.
 * the HTMLResources shared by the articles' HTML, is a {@code <part>} element among the articles;
 * the catalog lists it as an article without an index;</li>
 * <li>preview-portrait.png and preview-landscape.png: the cover previews; the version of each is
 * its file's modification time in seconds;</li>
 * <li>articles/&lt;part id&gt;/: the content of each part the metadata lists, downloaded as the
 * archive {@link #partArchive} makes of the folder (GET folios/&lt;folio id&gt;/parts/&lt;part
 * id&gt;, honouring a Range header of the form bytes=first-[last]);</li>
 * <li>updates/&lt;part id&gt;/: the files that the folio's newer version adds to or changes in
 * the part, served while the folio is switched to its {@link #newerVersion}.</li>
 * </ul>
 * The catalog's last-modified date is the newest modification time in folios/, so a request with
 * that date as If-Modified-Since is answered 304 until a file changes. A request with a ticket no
 * user is signed in on is answered 401.
 * <p>
 * Tests change what the server holds with switches, kept in memory while the server runs:
 * {@link #withdraw}, {@link #failWith} and {@link #newerVersion}, and what it sends with
 * {@link #corruptPart} and {@link #slowParts}. Changing one of the first three counts as a change
 * of the catalog, dated at least a second after the last date it gave, so that date is answered in
 * full.
 */
public final class CatalogHandlers {

	static final Path FOLIOS = StandInServer.DATA.resolve("folios");

	private static final String[] ORIENTATIONS = { "portrait", "landscape" };
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	/** The part set by {@link #corruptPart}, as "folio id/part id"; null for none. */
	private static volatile String _corruptPart;
	/** The folio set by {@link #newerVersion}; null for none. */
	private static volatile String _newerVersionFolio;
	/** The folio set by {@link #slowParts}; null for none. */
	private static volatile String _slowPartsFolio;

	/** The ids of the folios withdrawn by {@link #withdraw}. */
	private static final Set<String> WITHDRAWN = ConcurrentHashMap.newKeySet();
	/** The status set by {@link #failWith}; 0 for none. */
	private static volatile int _failureStatus;
	/** When a switch was last changed, in milliseconds. */
	private static volatile long _switched;
	/** The system property listing, comma separated, the folios whose preview replies wait. */
	private static final String HELD_PREVIEWS = "standin.heldPreviews";

	private CatalogHandlers() {
	}

	static void addHandlers() {
		StandInServer.on("GET", "/fulfillment/folios", CatalogHandlers::catalog);
		StandInServer.on("GET", "/fulfillment/folios/([^/]+)/preview/(portrait|landscape)", request -> {
			// A test holds the previews of the folios it lists in the system property (shared by
			// Robolectric's sandboxes) until it takes them off the list.
			while (Arrays.asList(System.getProperty(HELD_PREVIEWS, "").split(",")).contains(request.pathPart(1))) {
				Thread.sleep(20);
			}
			Path preview = FOLIOS.resolve(request.pathPart(1)).resolve("preview-" + request.pathPart(2) + ".png");
			return Files.isRegularFile(preview) ? new Reply(200, "image/png", Files.readAllBytes(preview)) : Reply.status(404, "");
		});
		StandInServer.on("GET", "/fulfillment/folios/([^/]+)/parts/([^/]+)", CatalogHandlers::part);
	}

	/**
	 * A part's archive, whole (200) or the range asked for (206; 416 if it starts past the end).
	 */
	private static Reply part(Request request) throws IOException {
		String folioId = request.pathPart(1);
		String partId = request.pathPart(2);
		Path folder = FOLIOS.resolve(folioId);
		if (!Files.isDirectory(folder.resolve("articles").resolve(partId))) {
			return Reply.status(404, "");
		}
		byte[] archive = partArchive(content(folder, partId));
		if ((folioId + "/" + partId).equals(_corruptPart)) {
			archive[archive.length / 2] ^= 1;
		}

		Reply reply = new Reply(200, "application/zip", archive);
		Matcher range = RANGE.matcher(String.valueOf(request.header("Range")));
		if (range.matches()) {
			long first = Long.parseLong(range.group(1));
			long last = range.group(2).isEmpty() ? archive.length - 1 : Math.min(Long.parseLong(range.group(2)), archive.length - 1);
			if (first >= archive.length || first > last) {
				return Reply.status(416, "").header("Content-Range", "bytes */" + archive.length);
			}
			reply = new Reply(206, "application/zip", Arrays.copyOfRange(archive, (int) first, (int) last + 1))
					.header("Content-Range", "bytes " + first + "-" + last + "/" + archive.length);
		}
		if (folioId.equals(_slowPartsFolio)) {
			reply.slowly(256, 50);
		}
		return reply.header("Accept-Ranges", "bytes");
	}

	/**
	 * Test switch: the folio's part is sent with one byte changed, so it does not match its MD5;
	 * null for the folio ends this.
	 */
	public static void corruptPart(String folioId, String partId) {
		if (!onServer("corruptPart", new Class<?>[] { String.class, String.class }, folioId, partId)) {
			_corruptPart = folioId == null ? null : folioId + "/" + partId;
		}
	}

	/**
	 * Test switch: the folio with the given id is at its newer version, or none is (null): the
	 * versions of the folio, of each part with an updates/ folder and of that part's section are
	 * one more than its metadata says, and those parts have their updates.
	 */
	public static void newerVersion(String folioId) {
		if (!onServer("newerVersion", new Class<?>[] { String.class }, folioId) && !Objects.equals(_newerVersionFolio, folioId)) {
			_newerVersionFolio = folioId;
			switched();
		}
	}

	/**
	 * Test switch: the parts of the folio with the given id are sent slowly, 256 bytes every
	 * 50 ms, so a download can be paused halfway; null ends this.
	 */
	public static void slowParts(String folioId) {
		if (!onServer("slowParts", new Class<?>[] { String.class }, folioId)) {
			_slowPartsFolio = folioId;
		}
	}

	/**
	 * Test switch: the catalog leaves out the folio with the given id, as if it were withdrawn from
	 * the server, or lists it again.
	 */
	public static void withdraw(String folioId, boolean withdrawn) {
		if (!onServer("withdraw", new Class<?>[] { String.class, boolean.class }, folioId, withdrawn)) {
			if (withdrawn ? WITHDRAWN.add(folioId) : WITHDRAWN.remove(folioId)) {
				switched();
			}
		}
	}

	/**
	 * Test switch: the catalog answers every request with the given status, e.g. 500, and no body;
	 * 0 ends this.
	 */
	public static void failWith(int status) {
		if (!onServer("failWith", new Class<?>[] { int.class }, status) && _failureStatus != status) {
			_failureStatus = status;
			switched();
		}
	}

	private static synchronized void switched() {
		_switched = Math.max(System.currentTimeMillis(), _switched + 1000);
	}

	/**
	 * Sets a switch on the copy of this class that runs the server, when this copy is another one
	 * (see {@link StandInServer#ensureStarted}); false if this copy runs it.
	 */
	private static boolean onServer(String method, Class<?>[] types, Object... args) {
		ClassLoader systemLoader = ClassLoader.getSystemClassLoader();
		if (CatalogHandlers.class.getClassLoader() == systemLoader) {
			return false;
		}
		try {
			Class.forName(CatalogHandlers.class.getName(), true, systemLoader).getMethod(method, types).invoke(null, args);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("The stand-in server's switch could not be set", e);
		}
		return true;
	}

	/**
	 * The folios in the renditions asked for (all if none are named), or those of one product.
	 */
	private static Reply catalog(Request request) throws Exception {
		if (_failureStatus != 0) {
			return Reply.status(_failureStatus, "");
		}
		String ticket = request.param("ticket");
		if (ticket != null && !EntitlementHandlers.isSignedIn(ticket)) {
			return Reply.xml(401, "<error code=\"INVALID_TICKET\">The ticket has expired</error>");
		}
		Instant modified = lastModified();
		String lastModified = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.ofInstant(modified, ZoneOffset.UTC));
		String since = request.header("If-Modified-Since");
		if (since != null && !modified.isAfter(Instant.from(DateTimeFormatter.RFC_1123_DATE_TIME.parse(since)))) {
			return Reply.status(304, "").header("Last-Modified", lastModified);
		}

		String productId = request.param("productId");
		String renditions = request.param("renditions");
		Document catalog = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element folios = catalog.createElement("folios");
		catalog.appendChild(folios);
		for (Path folder : list(FOLIOS)) {
			Element metadata = metadata(folder);
			if (metadata == null || WITHDRAWN.contains(folder.getFileName().toString())) {
				continue;
			}
			Element folio = (Element) catalog.importNode(metadata, true);
			if ((productId == null || productId.equals(folio.getAttribute("productId")))
					&& (renditions == null || Arrays.asList(renditions.split(",")).contains(folio.getAttribute("targetDimensions")))) {
				describe(folder, folio);
				folios.appendChild(folio);
			}
		}

		StringWriter xml = new StringWriter();
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.transform(new DOMSource(catalog), new StreamResult(xml));
		return Reply.xml(200, xml.toString()).header("Last-Modified", lastModified);
	}

	/**
	 * The product ids of the catalog's folios that are not free.
	 */
	static List<String> pricedProductIds() throws Exception {
		List<String> productIds = new ArrayList<String>();
		for (Path folder : list(FOLIOS)) {
			Element folio = metadata(folder);
			if (folio != null && !Boolean.parseBoolean(folio.getAttribute("free"))) {
				productIds.add(folio.getAttribute("productId"));
			}
		}
		return productIds;
	}

	/**
	 * The folio element of the folder's metadata.xml; null if it has none.
	 */
	private static Element metadata(Path folder) throws Exception {
		Path metadata = folder.resolve("metadata.xml");
		return Files.isRegularFile(metadata)
				? DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(metadata.toFile()).getDocumentElement() : null;
	}

	/**
	 * Adds to the folio's metadata what the files tell.
	 */
	private static void describe(Path folder, Element folio) throws IOException, NoSuchAlgorithmException {
		String id = folder.getFileName().toString();
		boolean newer = id.equals(_newerVersionFolio);
		folio.setAttribute("id", id);
		if (newer) {
			raiseVersion(folio);
		}
		long downloadSize = 0;
		int index = 0;
		NodeList sections = folio.getElementsByTagName("section");
		for (int i = 0; i < sections.getLength(); i++) {
			Element section = (Element) sections.item(i);
			boolean sectionUpdated = false;
			for (Element article : childElements(section)) {
				String partId = article.getAttribute("id");
				if (article.getTagName().equals("part")) {
					article = (Element) article.getOwnerDocument().renameNode(article, null, "article");
				} else {
					article.setAttribute("index", Integer.toString(index++));
				}
				if (newer && Files.isDirectory(folder.resolve("updates").resolve(partId))) {
					raiseVersion(article);
					sectionUpdated = true;
				}
				Map<String, Path> content = content(folder, partId);
				byte[] archive = partArchive(content);
				long uncompressedSize = 0;
				for (Path file : content.values()) {
					uncompressedSize += Files.size(file);
				}
				article.setAttribute("downloadSize", Long.toString(archive.length));
				article.setAttribute("uncompressedSize", Long.toString(uncompressedSize));
				article.setAttribute("md5", HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(archive)));
				downloadSize += archive.length;
			}
			if (sectionUpdated) {
				raiseVersion(section);
			}
		}
		folio.setAttribute("downloadSize", Long.toString(downloadSize));
		for (String orientation : ORIENTATIONS) {
			Path preview = folder.resolve("preview-" + orientation + ".png");
			if (Files.isRegularFile(preview)) {
				folio.setAttribute(orientation + "PreviewVersion",
						Long.toString(Files.getLastModifiedTime(preview).to(TimeUnit.SECONDS)));
			}
		}
	}

	private static void raiseVersion(Element element) {
		element.setAttribute("version", Integer.toString(Integer.parseInt(element.getAttribute("version")) + 1));
	}

	private static List<Element> childElements(Element parent) {
		List<Element> children = new ArrayList<Element>();
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				children.add((Element) child);
			}
		}
		return children;
	}

	/**
	 * The files of a part by their paths in it: those of its articles/ folder and, while the folio
	 * is at its newer version, those of its updates/ folder over them.
	 */
	private static Map<String, Path> content(Path folder, String partId) throws IOException {
		Map<String, Path> content = new TreeMap<String, Path>();
		List<Path> parts = new ArrayList<Path>(List.of(folder.resolve("articles").resolve(partId)));
		if (folder.getFileName().toString().equals(_newerVersionFolio)) {
			parts.add(folder.resolve("updates").resolve(partId));
		}
		for (Path part : parts) {
			for (Path file : files(part)) {
				content.put(part.relativize(file).toString().replace('\\', '/'), file);
			}
		}
		return content;
	}

	/**
	 * The archive a part is downloaded as: a zip of its files, by their paths in it, in name order
	 * and with a fixed time, so it is the same each time it is made. Empty if it has no files.
	 */
	static byte[] partArchive(Map<String, Path> content) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (Map.Entry<String, Path> file : content.entrySet()) {
				ZipEntry entry = new ZipEntry(file.getKey());
				entry.setTime(0);
				zip.putNextEntry(entry);
				Files.copy(file.getValue(), zip);
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	/**
	 * The newest modification time of the folios' folders and files, or the time a switch was
	 * last set if that is later, to the second.
	 */
	private static Instant lastModified() throws IOException {
		try (Stream<Path> paths = Files.walk(FOLIOS)) {
			long newest = _switched;
			for (Path path : (Iterable<Path>) paths::iterator) {
				newest = Math.max(newest, Files.getLastModifiedTime(path).toMillis());
			}
			return Instant.ofEpochMilli(newest).truncatedTo(ChronoUnit.SECONDS);
		}
	}

	/**
	 * The entries of a folder in name order.
	 */
	private static List<Path> list(Path folder) throws IOException {
		try (Stream<Path> paths = Files.list(folder)) {
			return paths.sorted().collect(Collectors.toList());
		}
	}

	/**
	 * The files under a folder in name order; none if it does not exist.
	 */
	private static List<Path> files(Path folder) throws IOException {
		if (!Files.isDirectory(folder)) {
			return List.of();
		}
		try (Stream<Path> paths = Files.walk(folder)) {
			return paths.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
		}
	}
}
