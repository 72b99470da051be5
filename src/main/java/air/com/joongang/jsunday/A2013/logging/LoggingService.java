/*
 * Reports client events to a remote logging endpoint as query parameters. The logClientEvent
 * overloads flatten optional fields into a "key=value key=value" string, dropping null values. The
 * longer overload appends payload properties and then delegates to the shorter one.
 * sendClientEventInBackground queues sendClientEvent on the background executor. sendClientEvent
 * resolves the URL from settings, adds device and account defaults plus the non-empty event
 * fields, opens one connection, logs the response code and disconnects. Nothing is returned or
 * retried, and failures reach only the debug log.
 */
package air.com.joongang.jsunday.A2013.logging;

import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.utils.DeviceUtils;
import air.com.joongang.jsunday.A2013.utils.HttpUtils;
import air.com.joongang.jsunday.A2013.utils.UriUtils;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;

import android.os.Build;

import com.google.common.base.Strings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@Singleton
public class LoggingService {

	@Inject SettingsService _settingsService;
	@Inject DeviceUtils _deviceUtils;
	@Inject HttpUtils _httpUtils;
	@Inject BackgroundExecutor _backgroundExecutor;

	@Inject
	public LoggingService() {
	}

	/**
	 * The properties string holds only externalErrorCode and errorType. For example, "404" and
	 * FAILURE_RESPONSE give "externalErrorCode=404 errorType=failureResponse", in HashMap
	 * iteration order.
	 */
	public void logClientEvent(String issueId, ClientEvent clientEvent,
			String externalErrorCode, ClientEventErrorType clientEventErrorType,
			String description) {
		String clientEventString = clientEvent == null ? null : clientEvent.toString();
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("externalErrorCode", externalErrorCode);
		properties.put("errorType", clientEventErrorType != null ? clientEventErrorType.toString() : null);
		// Returns at once; the network call happens on the executor. The property string travels
		// as the "description" parameter, and the description argument travels as "data".
		sendClientEventInBackground(issueId, clientEventString, getKeyValuePairsString(properties), description);
	}

	public void logClientEvent(String issueId, ClientEvent clientEvent,
			String externalErrorCode, ClientEventErrorType clientEventErrorType, 
			String integratorId, String articleId, String responseSizeExpected,
			String responseSizeActual, ClientEventUnderlyingReason clientEventUnderlyingReason, 
			ClientEventPayload clientEventPayload) {
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("articleId", articleId);
		properties.put("integratorId", integratorId);
		properties.put("responseSizeActual", responseSizeActual);
		properties.put("responseSizeExpected", responseSizeExpected);
		properties.put("underlayingReason", clientEventUnderlyingReason == null ? null : clientEventUnderlyingReason.toString());
		
		// If every value here is null, this is "", and the payload append below then starts with a
		// space.
		String propertyString = getKeyValuePairsString(properties);
		if (clientEventPayload != null) {
			// For example, a payload with only httpStatusCode "500" set adds "
			// httpStatusCode=500".
			propertyString += " " + getKeyValuePairsString(clientEventPayload.getPropertiesMap());
		}

		// The combined string goes into the short overload's description slot, so it is finally
		// sent as the "data" parameter.
		logClientEvent(issueId, clientEvent, externalErrorCode, clientEventErrorType, propertyString);
	}

	public LoggingServiceParameterBuilder createLogBuilder() {
		return new LoggingServiceParameterBuilder(this);
	}

	/**
	 * The arguments are final so the anonymous Runnable can capture them.
	 */
	public void sendClientEventInBackground(final String issueId, final String clientEventString, final String properties, final String description) {
		Runnable clientEventRunnable = new Runnable() {

			@Override
			public void run() {
				sendClientEvent(issueId, clientEventString, properties, description);
			}
		};
		_backgroundExecutor.execute(clientEventRunnable);
	}

	/**
	 * Blocks on network I/O on the calling thread. sendClientEventInBackground is the path that
	 * moves it onto the executor.
	 */
	public void sendClientEvent(String issueId, String clientEventString, String properties, String description) {
		String url = getServiceUrl();
		// With no endpoint configured, nothing is sent and nothing is logged.
		if (Strings.isNullOrEmpty(url)) {
			return;
		}

		HttpURLConnection urlConnection = null;
		// A fresh list is built on each call. Defaults come first, and each optional field is
		// added only when it is non-empty.
		List<NameValuePair> queryParams = getDefaultQueryParams();
		if (!Strings.isNullOrEmpty(issueId)) {
			queryParams.add(new BasicNameValuePair("issueId", issueId));
		}

		if (!Strings.isNullOrEmpty(clientEventString)) {
			queryParams.add(new BasicNameValuePair("code", clientEventString));
		}

		if (!Strings.isNullOrEmpty(properties)) {
			queryParams.add(new BasicNameValuePair("description", properties));
		}

		if (!Strings.isNullOrEmpty(description)) {
			queryParams.add(new BasicNameValuePair("data", description));
		}

		try {
			String logClientEventUrl = UriUtils.combinePathParts(url, "/logClientEvent");
			urlConnection = _httpUtils.createConnection(logClientEventUrl, queryParams);
			// A null connection means nothing is sent and no outcome is logged.
			if (urlConnection != null) {
				// The read wait is capped at 5000 ms. The connect timeout is left at the
				// connection's default.
				urlConnection.setReadTimeout(5000);
				urlConnection.connect();

				// Reading the response code waits for the server's reply.
				if (HttpUtils.isHttpSuccessful(urlConnection.getResponseCode())) {
					DpsLog.d(DpsLogCategory.LOGGING, "logClientEvent succeeded: URL=%s", urlConnection.getURL().toString());
				}
				else {
					DpsLog.e(DpsLogCategory.LOGGING, "logClientEvent failed with response code: %d for URL=%s",
							urlConnection.getResponseCode(), urlConnection.getURL().toString());
				}
			}
		}
		catch (IOException e) {
			// Only IOException is caught and logged; other exceptions reach the executor.
			DpsLog.e(DpsLogCategory.LOGGING, e, "Error while logClientEvent");
		}
		finally {
			if (urlConnection != null) {
				// The connection is disconnected in finally, so it is released on success, on an
				// error code and on an IOException.
				urlConnection.disconnect();
			}
		}
	}

	protected String getClientVersion() {
		return _deviceUtils.getClientVersion();
	}

	protected List<NameValuePair> getDefaultQueryParams() {
		List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
		queryParams.add(new BasicNameValuePair("clientId", _deviceUtils.getDeviceName()));
		queryParams.add(new BasicNameValuePair("sessionId", _deviceUtils.getDeviceId()));
		queryParams.add(new BasicNameValuePair("clientVersion", getClientVersion()));
		queryParams.add(new BasicNameValuePair("clientOs", Build.VERSION.RELEASE));
		queryParams.add(new BasicNameValuePair("accountId", _settingsService.getString("AccountId")));

		return queryParams;
	}

	/**
	 * A LoggingService endpoint gets "loggingservice" appended unless it already ends with it.
	 * With none set, the FulfillmentOrigin value is used as-is without the suffix, and it may also
	 * be empty.
	 */
	protected String getServiceUrl() {
		String serviceEndpointUrl = _settingsService.getString("Endpoints/LoggingService");
		String url;
		if (Strings.isNullOrEmpty(serviceEndpointUrl)) {
			url = _settingsService.getString("Endpoints/FulfillmentOrigin");
		} 
		else {
			if (!serviceEndpointUrl.endsWith("loggingservice")) {
				url = UriUtils.combinePathParts(serviceEndpointUrl, "loggingservice");
			}
			else {
				url = serviceEndpointUrl;
			}
		}

		return url;
	}

	/**
	 * Joins the non-null entries with single spaces. For example, {a=1, b=null, c=2} gives "a=1
	 * c=2" in the map's iteration order. An empty or all-null map gives "".
	 */
	protected String getKeyValuePairsString(Map<String, String> map) {
		String mapString = "";
		for (Map.Entry<String, String> pair : map.entrySet()) {
			if (pair.getValue() != null) {
				mapString += String.format("%s=%s", pair.getKey(), pair.getValue()) + " ";
			}
		}

		if (!Strings.isNullOrEmpty(mapString)) {
			// Drops the trailing space. This runs only when at least one entry was appended.
			mapString = mapString.substring(0, mapString.length() - 1);
		}

		return mapString;
	}

	/**
	 * toString returns the wire value, which sendClientEvent sends as the "code" parameter.
	 */
	public static enum ClientEvent {
		VIEWER_ISSUELIST_ERROR("ViewerIssueListError"),
		VIEWER_CATALOG_ERROR("ViewerCatalogError"),
		VIEWER_MANIFEST_ERROR("ViewerManifestError"),
		VIEWER_ARTICLE_ERROR("ViewerArticleError"),
		VIEWER_ENTITLEMENT_REJECTION("ViewerEntitlementRejection"),
		VIEWER_LIBRARYUPDATE_FAILED("ViewerLibraryUpdateFailed"),
		VIEWER_FOLIOPURCHASE_ERROR("ViewerFolioPurchaseError"),
		VIEWER_RECEIPT_ERROR("ViewerReceiptError"),
		ISSUE_DOWNLOAD_STARTED("IssueDownloadStarted");

		private String _event;

		private ClientEvent(String event) {
			_event = event;
		}

		@Override
		public String toString() {
			return _event;
		}
	}

	/**
	 * toString returns the value written under the errorType key.
	 */
	public static enum ClientEventErrorType {
		XML_PARSE("xmlParse"),
		JSON_PARSE("jsonParse"),
		INCOMPLETE_DOWNLOAD("jsonParse"),
		ENTITLEMENT("entitlement"),
		FAILURE_RESPONSE("failureResponse"),
		MISSING_DATA("missingData"),
		EXTRACTION("extraction"),
		VALIDATE("validate"),
		UNAVAILABLE("unavailable"),
		UNCATELOGED("uncateloged"),
		REGISTER_DEVICE("registerDevice");

		private String _type;

		private ClientEventErrorType(String type) {
			_type = type;
		}

		@Override
		public String toString() {
			return _type;
		}
	}

	/**
	 * toString returns the value written under the underlayingReason key.
	 */
	public static enum ClientEventUnderlyingReason {
		CANNOT_PARSE_RESPONSE("CannotParseResponse"),
		REQUEST_FAILED("RequestFailed"),
		MD5_MISMATCH("MD5Mismatch"),
		ARTICLE_SIZE_MISMATCH("ArticleSizeMismatch"),
		CANNOT_OPEN_ARCHIVE("CannotOpenArchive"),
		ARCHIVE_UNPACKING_FAILED("ArchiveUnpackingFailed"),
		FILE_SYSTEM_ERROR("AccessFilesystemFailed"),
		ARTICLE_DOWNLOAD_FAILED("ArticleDownloadFailed"),
		CANNOT_ADD_RECEIPT("CannotAddReceipt"),
		PURCHASE_FAILED("PurchaseFailed"),
		CANNOT_OPEN_PURCHASE_DIALOG("CannotOpenPurchaseDialog"),
		MISSING_PURCHASE_INFO("MissingPurchaseInfo"),
		WRONG_USER_SIGNED_IN("WrongUserSignedIn"),
		USER_NOT_SIGNED_IN("UserNotSignedIn"),
		PUBLISHER_QUOTA_EXCEEDED("PublisherQuotaExceeded"),
		CANNOT_CONTACT_STORE("CannotContactStore"),
		CANNOT_LOAD_ARTICLE("CannotLoadArticle"),
		CANNOT_FIND_RECEIPT("CannotFindReceipt"),
		BILLING_SERVICE_FAILURE("BillingServiceFailure"),
		INVALID_BROKER("InvalidBroker"),
		ENTITLEMENT_SERVICE_UNAVAILABLE("EntitlementServiceUnavailable"),
		PUBLICATION_CONFIGURATION("PublicationConfiguration"),
		UNKNOWN("unknown"),
		INVALID_PURCHASE("InvalidPurchase");

		private String _reason;

		private ClientEventUnderlyingReason(String reason) {
			_reason = reason;
		};

		@Override
		public String toString() {
			return _reason;
		}
	}

	/**
	 * Null fields are dropped when the map is flattened by getKeyValuePairsString.
	 */
	public static class ClientEventPayload {

		public String httpStatusCode;
		public String httpStatusString;
		public String message;
		public String requestUrl;
		public String entitlementTicket;

		public Map<String, String> getPropertiesMap() {
			Map<String, String> properties = new HashMap<String, String>();
			properties.put("httpStatusCode", httpStatusCode);
			properties.put("httpStatusString", httpStatusString);
			properties.put("message", message);
			properties.put("requestUrl", requestUrl);
			properties.put("entitlementTicket", entitlementTicket);

			return properties;
		}
	}
}
