package air.com.joongang.jsunday.A2013.distribution;

import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.entitlement.EntitlementService;
import air.com.joongang.jsunday.A2013.foliomodel.SupportedOrientations;
import air.com.joongang.jsunday.A2013.foliomodel.TargetDimension;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.model.Orientation;
import air.com.joongang.jsunday.A2013.model.vo.ArticleDescriptor;
import air.com.joongang.jsunday.A2013.model.vo.DownloadPriority;
import air.com.joongang.jsunday.A2013.model.vo.FolioDescriptor;
import air.com.joongang.jsunday.A2013.model.vo.SectionDescriptor;
import air.com.joongang.jsunday.A2013.utils.BaseXmlParser;
import air.com.joongang.jsunday.A2013.utils.HttpUtils;
import air.com.joongang.jsunday.A2013.utils.UriUtils;
import air.com.joongang.jsunday.A2013.utils.Version;

import com.google.common.base.Strings;
import com.google.common.primitives.Ints;
import com.google.common.primitives.Longs;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The folio catalog of the fulfillment server (Endpoints/FulfillmentOrigin) and the folios' cover
 * previews (Endpoints/FulfillmentEdge). The catalog is asked for with the account id, the
 * renditions wanted and, while a user is signed in, the device ticket:
 * <pre>
 * GET {FulfillmentOrigin}/folios?accountId=...&amp;renditions=1024x768,2048x1536[&amp;productId=...][&amp;ticket=...]
 * </pre>
 * A request with the Last-Modified date of an earlier reply as If-Modified-Since is answered 304
 * while nothing changed. A ticket the server no longer accepts is answered 401. The reply lists
 * one folio element per folio rendition, with its sections and their articles:
 * <pre>
 * &lt;folios&gt;
 *     &lt;folio id="..." productId="..." issueId="..." version="1" free="false"
 *            date="2013-01-06T00:00:00Z" targetDimensions="1024x768" orientation="always"
 *            rightBinding="false" formatVersion="2.0.0" targetViewerVersion="26.0.0"
 *            downloadSize="..." portraitPreviewVersion="..." landscapePreviewVersion="..."
 *            filter="..." subpath="..."&gt;
 *         &lt;magazineTitle&gt;...&lt;/magazineTitle&gt;
 *         &lt;folioNumber&gt;...&lt;/folioNumber&gt;
 *         &lt;description&gt;...&lt;/description&gt;
 *         &lt;section name="..." version="1"&gt;
 *             &lt;article id="..." index="0" version="1" priority="high" downloadSize="..."
 *                      uncompressedSize="..." md5="..."/&gt;
 *         &lt;/section&gt;
 *     &lt;/folio&gt;
 * &lt;/folios&gt;
 * </pre>
 * The attributes filter and subpath are optional; an article without an index is a folio part
 * other than an article.
 */
@Singleton
public class DistributionService
{
	private final SettingsService _settingsService;
	private final EntitlementService _entitlementService;
	private final HttpUtils _httpUtils;

	@Inject
	public DistributionService(SettingsService settingsService, EntitlementService entitlementService, HttpUtils httpUtils)
	{
		_settingsService = settingsService;
		_entitlementService = entitlementService;
		_httpUtils = httpUtils;
	}

	/**
	 * The catalog's folios in the given renditions (comma-separated, as the settings give them;
	 * null for all). With the lastModified of an earlier response, an unchanged catalog answers
	 * 304 and the response has no descriptors.
	 *
	 * @return the response, or null if no reply could be read
	 */
	public GetFoliosResponse getFolios(String lastModified, String renditions)
	{
		// A null productId sends no productId parameter, so the whole catalog is asked for.
		return requestCatalog(null, renditions, lastModified);
	}

	/**
	 * The folios of one product in the renditions the settings support; none if the server has no
	 * folio for it that fits.
	 *
	 * @return the response, or null if no reply could be read
	 */
	public GetFoliosResponse getFolio(String productId)
	{
		// No lastModified is sent, so the server always answers with the product's folios and
		// never with 304.
		return requestCatalog(productId, _settingsService.getSupportedRenditionsAsServerString(), null);
	}

	/**
	 * The address of the folio's cover preview in the given orientation.
	 */
	public String getLibraryPreviewURL(Folio folio, Orientation orientation)
	{
		// Locale.US keeps the lower-casing stable under any device locale. PORTRAIT gives
		// "folios/<id>/preview/portrait".
		return UriUtils.combinePathParts(_settingsService.getString("Endpoints/FulfillmentEdge"),
				"folios/" + folio.getId() + "/preview/" + orientation.name().toLowerCase(Locale.US));
	}

	/**
	 * Whether a user is signed in, so the catalog is asked for with the ticket.
	 */
	public boolean isAuthenticated()
	{
		return _entitlementService.isAuthenticated();
	}

	private GetFoliosResponse requestCatalog(String productId, String renditions, String lastModified)
	{
		// This stays null when no connection could be created or the request failed with an
		// IOException.
		GetFoliosResponse response = null;
		HttpURLConnection connection = null;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("accountId", _settingsService.getString("AccountId")));
		// Null or empty renditions leave the parameter out, which asks for all renditions.
		if (!Strings.isNullOrEmpty(renditions))
		{
			params.add(new BasicNameValuePair("renditions", renditions));
		}
		if (productId != null)
		{
			params.add(new BasicNameValuePair("productId", productId));
		}
		// The ticket goes only with a signed-in user; a rejected ticket then means the session
		// has expired.
		boolean sentTicket = false;
		// A signed-in user without a ticket sends none. A 401 is then not reported as an expired
		// ticket.
		if (isAuthenticated())
		{
			String ticket = _entitlementService.getTicket();
			if (ticket != null)
			{
				params.add(new BasicNameValuePair("ticket", ticket));
				sentTicket = true;
			}
		}

		try
		{
			String url = UriUtils.combinePathParts(_settingsService.getString("Endpoints/FulfillmentOrigin"), "folios");
			connection = _httpUtils.createConnection(url, params);

			if (connection != null)
			{
				// Request properties must be set before connect. HttpURLConnection refuses them
				// afterwards.
				if (!Strings.isNullOrEmpty(lastModified))
				{
					connection.setRequestProperty("If-Modified-Since", lastModified);
				}
				connection.connect();

				response = new GetFoliosResponse();
				response.responseCode = connection.getResponseCode();
				if (HttpUtils.isHttpSuccessful(response.responseCode))
				{
					response.lastModified = connection.getHeaderField("Last-Modified");
					// A catalog that cannot be parsed still returns a response with its code and
					// lastModified, but with null descriptors.
					try
					{
						response.descriptors = CatalogXmlParser.parseFolios(connection.getInputStream());
					}
					catch (XmlPullParserException e)
					{
						DpsLog.e(DpsLogCategory.DISTRIBUTION, e, "Error while parsing the folio catalog.");
					}
					catch (ParseException e)
					{
						DpsLog.e(DpsLogCategory.DISTRIBUTION, e, "Error while parsing the folio catalog.");
					}
					catch (IllegalArgumentException e)
					{
						// Also a NumberFormatException from a version or dimension.
						DpsLog.e(DpsLogCategory.DISTRIBUTION, e, "Error while parsing the folio catalog.");
					}
				}
				else if (response.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED)
				{
					// This is true only when a ticket was sent and refused. A 401 without a ticket
					// is just a response code.
					response.ticketIsExpired = sentTicket;
				}
			}
		}
		catch (IOException e)
		{
			DpsLog.e(DpsLogCategory.DISTRIBUTION, e, "Error while fetching the folio catalog.");
			// A failure after the response code was read also gives null, so callers see every
			// failed read the same way.
			response = null;
		}
		finally
		{
			if (connection != null)
			{
				// The connection is released on every path, including parse errors and
				// IOExceptions.
				connection.disconnect();
			}
		}

		return response;
	}

	/**
	 * The reply to a catalog request. The descriptors are set only for a successful reply that
	 * could be read; the last-modified date is the reply's, to be sent with the next request.
	 */
	public static class GetFoliosResponse
	{
		public int responseCode = 0;
		public List<FolioDescriptor> descriptors = null;
		public String lastModified = null;
		public boolean ticketIsExpired = false;
	}

	/**
	 * Reads the catalog described above. Unknown elements are skipped; the stream is closed on
	 * every path.
	 */
	private static class CatalogXmlParser extends BaseXmlParser
	{
		public static List<FolioDescriptor> parseFolios(InputStream source) throws XmlPullParserException, IOException, ParseException
		{
			List<FolioDescriptor> descriptors = new ArrayList<FolioDescriptor>();
			try
			{
				XmlPullParser parser = createParser(source);
				// This moves past the prolog and whitespace to the root element. require throws
				// XmlPullParserException if the root is not folios.
				parser.nextTag();
				parser.require(XmlPullParser.START_TAG, null, "folios");
				// Child elements are consumed whole by parseFolio or skipTag, so the next END_TAG
				// is the root's own. Text events are passed over.
				while (parser.next() != XmlPullParser.END_TAG)
				{
					if (parser.getEventType() == XmlPullParser.START_TAG)
					{
						if (parser.getName().equals("folio"))
						{
							descriptors.add(parseFolio(parser));
						}
						else
						{
							skipTag(parser);
						}
					}
				}
			}
			finally
			{
				try
				{
					// Close errors are dropped, so they cannot hide a parse exception or the
					// result.
					source.close();
				}
				catch (Exception e)
				{
				}
			}
			return descriptors;
		}

		private static FolioDescriptor parseFolio(XmlPullParser parser) throws XmlPullParserException, IOException, ParseException
		{
			FolioDescriptor folio = new FolioDescriptor();
			folio.id = parser.getAttributeValue(null, "id");
			folio.productId = parser.getAttributeValue(null, "productId");
			folio.issueId = parser.getAttributeValue(null, "issueId");
			// Missing, non-numeric or out-of-range values become null. "2147483648" gives null
			// instead of an overflowed int.
			folio.serverVersion = parseInteger(parser.getAttributeValue(null, "version"));
			// A missing attribute, or any value but "true" in any case, gives false.
			folio.isFree = Boolean.parseBoolean(parser.getAttributeValue(null, "free"));
			folio.date = parseDate(parser.getAttributeValue(null, "date"));
			String targetDimensions = parser.getAttributeValue(null, "targetDimensions");
			// A missing attribute gives null. A malformed value is left to fromString, whose
			// exceptions requestCatalog logs.
			folio.targetDimensions = targetDimensions != null ? TargetDimension.fromString(targetDimensions) : null;
			String orientation = parser.getAttributeValue(null, "orientation");
			folio.orientation = orientation != null ? SupportedOrientations.fromString(orientation) : null;
			folio.isRightBinding = Boolean.parseBoolean(parser.getAttributeValue(null, "rightBinding"));
			folio.formatVersion = parseVersion(parser.getAttributeValue(null, "formatVersion"));
			folio.targetViewerVersion = parseVersion(parser.getAttributeValue(null, "targetViewerVersion"));
			folio.downloadSize = parseLong(parser.getAttributeValue(null, "downloadSize"));
			folio.portraitPreviewVersion = parseInteger(parser.getAttributeValue(null, "portraitPreviewVersion"));
			folio.landscapePreviewVersion = parseInteger(parser.getAttributeValue(null, "landscapePreviewVersion"));
			folio.filter = parser.getAttributeValue(null, "filter");
			folio.subpath = parser.getAttributeValue(null, "subpath");

			while (parser.next() != XmlPullParser.END_TAG)
			{
				if (parser.getEventType() == XmlPullParser.START_TAG)
				{
					String tag = parser.getName();
					if (tag.equals("magazineTitle"))
					{
						folio.magazineTitle = readXmlTextNoFail(parser);
					}
					else if (tag.equals("folioNumber"))
					{
						folio.folioNumber = readXmlTextNoFail(parser);
					}
					else if (tag.equals("description"))
					{
						folio.description = readXmlTextNoFail(parser);
					}
					else if (tag.equals("section"))
					{
						parseSection(parser, folio);
					}
					else
					{
						skipTag(parser);
					}
				}
			}
			return folio;
		}

		/**
		 * Adds the section and its articles to the folio.
		 */
		private static void parseSection(XmlPullParser parser, FolioDescriptor folio) throws XmlPullParserException, IOException
		{
			SectionDescriptor section = new SectionDescriptor();
			section.name = parser.getAttributeValue(null, "name");
			section.serverVersion = parseInteger(parser.getAttributeValue(null, "version"));
			// The section is added before its articles are read, so a section with no articles
			// still appears in the folio.
			folio.sectionDescriptors.add(section);

			while (parser.next() != XmlPullParser.END_TAG)
			{
				if (parser.getEventType() == XmlPullParser.START_TAG)
				{
					if (parser.getName().equals("article"))
					{
						ArticleDescriptor article = new ArticleDescriptor();
						article.id = parser.getAttributeValue(null, "id");
						article.section = section.name;
						// A missing index leaves null, marking a folio part other than an article.
						article.index = parseInteger(parser.getAttributeValue(null, "index"));
						article.serverVersion = parseInteger(parser.getAttributeValue(null, "version"));
						article.downloadPriority = DownloadPriority.fromString(parser.getAttributeValue(null, "priority"));
						article.downloadSize = parseLong(parser.getAttributeValue(null, "downloadSize"));
						article.uncompressedSize = parseLong(parser.getAttributeValue(null, "uncompressedSize"));
						article.md5 = parser.getAttributeValue(null, "md5");
						folio.articleDescriptors.add(article);
					}
					// This runs for articles too. Their attributes are read at the start tag, then
					// the whole element, children included, is consumed up to its end tag.
					skipTag(parser);
				}
			}
		}

		private static Integer parseInteger(String value)
		{
			return value != null ? Ints.tryParse(value) : null;
		}

		private static Long parseLong(String value)
		{
			return value != null ? Longs.tryParse(value) : null;
		}

		private static Version parseVersion(String value)
		{
			return value != null ? Version.fromString(value) : null;
		}
	}
}
