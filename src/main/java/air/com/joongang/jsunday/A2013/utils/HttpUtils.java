package air.com.joongang.jsunday.A2013.utils;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.net.HttpUrlConnectionFactory;

import com.google.common.base.Strings;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Contains HTTP-related utility methods, including creation of preconfigured HTTP connections.
 */
@Singleton
public class HttpUtils {

	private static final String URL_PARAM_ENCODING = "utf-8";


	/**
	 * Tests whether a 200-level HTTP status code indicates a successful server response.
	 *
	 * @param statusCode
	 * The HTTP status code to test
	 *
	 * @return
	 * <code>true</code> if the HTTP status code indicates success, or <code>false</code> otherwise
	 */
	public static boolean isHttpSuccessful(int statusCode) {
		// Accepts 200 through 299.
		return statusCode >= HttpURLConnection.HTTP_OK && statusCode < HttpURLConnection.HTTP_MULT_CHOICE;
	}


	/**
	 * Tests whether a 400 or 500-level HTTP status code indicates an error response from the server.
	 *
	 * @param statusCode
	 * The HTTP status code to test
	 *
	 * @return
	 * <code>true</code> if the HTTP status code indicates an error, or <code>false</code> otherwise
	 */
	public static boolean isHttpError(int statusCode) {
		// Accepts 400 through 599.
		return statusCode >= HttpURLConnection.HTTP_BAD_REQUEST
				&& statusCode < 600;
	}


	/**
	 * Tests whether the specified HTTP response status code can support partial content range requests
	 * to the server.
	 *
	 * @param statusCode
	 * The HTTP response status code to test
	 *
	 * @return
	 * <code>true</code> if HTTP range requests are supported, or <code>false</code> if not
	 */
	public static boolean canSupportRange(int statusCode) {
		// Only 206 Partial Content confirms that a range request was honored.
		return statusCode == HttpURLConnection.HTTP_PARTIAL;
	}


	@Inject
	public HttpUtils() { }


	@Inject
	HttpUrlConnectionFactory _httpFactory;


	/**
	 * Creates an HTTP connection with query parameters that can be traversed to the specified offset.
	 *
	 * @param url
	 * The URL to create an HTTP connection to
	 * @param queryParams
	 * The query parameters to include in the HTTP connection, if any
	 * @param offset
	 * The desired offset (in bytes)
	 *
	 * @return
	 * The preconfigured HTTP connection
	 */
	public HttpURLConnection createConnection(String url, List<NameValuePair> queryParams, long offset) {
		// forceOffset is true, so a Range header is sent even for offset 0.
		return createConnection(url, queryParams, null, null, null, "GET", offset, true);
	}


	/**
	 * Creates a GET HTTP connection with query parameters.
	 *
	 * @param url
	 * The URL to create an HTTP connection to
	 * @param queryParams
	 * The query parameters to include in the HTTP connection, if any
	 *
	 * @return
	 * The preconfigured HTTP connection
	 */
	public HttpURLConnection createConnection(String url, List<NameValuePair> queryParams) {
		return createConnection(url, null, queryParams, "GET");
	}


	/**
	 * Creates an HTTP connection configured for the specified method, with the specified HTTP
	 * parameters.
	 *
	 * @param url
	 * The URL to create an HTTP connection to
	 * @param queryParams
	 * The query parameters to include in the HTTP connection, if any
	 * @param formParams
	 * The form parameters to include in the HTTP connection
	 * @param headers
	 * The headers to include in the HTTP connection
	 * @param method
	 * The HTTP method name
	 *
	 * @return
	 * The preconfigured HTTP connection
	 */
	public HttpURLConnection createConnection(String url, List<NameValuePair> queryParams,
			List<NameValuePair> formParams, List<Header> headers, String method) {
		return createConnection(url, queryParams, formParams, headers, method, 0);
	}


	/**
	 * Creates an HTTP connection configured for the specified method, with the specified form and
	 * query parameters.
	 *
	 * @param url
	 * The URL to create an HTTP connection to
	 * @param queryParams
	 * The query parameters to include in the HTTP connection, if any
	 * @param formParams
	 * The form parameters to include in the HTTP connection, if any
	 * @param method
	 * The HTTP method name
	 *
	 * @return
	 * The preconfigured HTTP connection
	 */
	public HttpURLConnection createConnection(String url, List<NameValuePair> queryParams,
			List<NameValuePair> formParams, String method) {
		return createConnection(url, queryParams, formParams, method, 0);
	}


	/**
	 * Creates an HTTP connection configured for the specified method, with the specified form and
	 * query parameters, and an offset.
	 *
	 * @param url
	 * The URL to create an HTTP connection to
	 * @param queryParams
	 * The query parameters to include in the HTTP connection, if any
	 * @param formParams
	 * The form parameters to include in the HTTP connection, if any
	 * @param method
	 * The HTTP method name
	 * @param offset
	 * The offset in bytes
	 *
	 * @return
	 * The preconfigured HTTP connection
	 */
	public HttpURLConnection createConnection(String url, List<NameValuePair> queryParams,
			List<NameValuePair> formParams, String method, long offset) {
		return createConnection(url, queryParams, formParams, null, method, offset);
	}


	/**
	 * Creates an HTTP connection configured for the specified method, with the specified form and
	 * query parameters, as well as any headers for the specified offset. For methods other than POST,
	 * the form parameters are sent as part of the query.
	 *
	 * @param url
	 * The URL to create an HTTP connection to
	 * @param queryParams
	 * The query parameters to include in the HTTP connection, if any
	 * @param formParams
	 * The form parameters to include in the HTTP connection, if any
	 * @param headers
	 * The headers to include in the HTTP connection, if any
	 * @param method
	 * The HTTP method name
	 * @param offset
	 * The offset in bytes
	 *
	 * @return
	 * The preconfigured HTTP connection
	 */
	public HttpURLConnection createConnection(String url, List<NameValuePair> queryParams,
			List<NameValuePair> formParams, List<Header> headers, String method, long offset) {
		// For non-POST methods, form parameters are merged into the query ahead of the query
		// parameters, and the body is empty.
		if (!method.equals("POST") && formParams != null && !formParams.isEmpty()) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.addAll(formParams);
			if (queryParams != null) {
				params.addAll(queryParams);
			}
			return createConnection(url, params, "", headers, method, offset);
		} else {
			// For POST, or when there are no form parameters, they form the URL-encoded body. Null
			// form parameters give an empty body.
			String params = encodeUrlParameters(formParams);
			return createConnection(url, queryParams, params, headers, method, offset);
		}
	}


	/**
	 * Creates an HTTP connection configured for the specified method, with the specified query
	 * parameters, as well as any headers.
	 *
	 * @param url
	 * The URL to create an HTTP connection to
	 * @param queryParams
	 * The query parameters to include in the HTTP connection, if any
	 * @param body
	 * The HTTP body content, if any
	 * @param headers
	 * The headers, if any, to include in the HTTP connection
	 * @param method
	 * The HTTP method name
	 * @param offset
	 * If >0, then the desired offset in bytes
	 *
	 * @return
	 * The preconfigured HTTP connection
	 */
	public HttpURLConnection createConnection(String url, List<NameValuePair> queryParams,
			String body, List<Header> headers, String method, long offset) {
		return createConnection(url, queryParams, body, headers,
				URLEncodedUtils.CONTENT_TYPE, method, offset);
	}


	/**
	 * Creates an HTTP connection configured for the specified method, with the specified query
	 * parameters, any additional headers, and with an optional offset. The offset will only be added
	 * to the HTTP headers if it is >0.
	 *
	 * @param url
	 * The URL to create an HTTP connection to
	 * @param queryParams
	 * The query parameters to include in the HTTP connection, if any
	 * @param body
	 * The HTTP body content, if any
	 * @param headers
	 * The headers, if any, to include in the HTTP connection
	 * @param contentType
	 * The content type for the body
	 * @param method
	 * The HTTP method name
	 * @param offset
	 * If >0, then the desired offset in bytes
	 *
	 * @return
	 * The preconfigured HTTP connection
	 */
	public HttpURLConnection createConnection(String url, List<NameValuePair> queryParams,
			String body, List<Header> headers, String contentType, String method, long offset) {
		return createConnection(url, queryParams, body, headers, contentType, method, offset, false);
	}


	// ********************************************************************************

	/**
	 * Creates an HTTP connection configured for the specified method, with the specified query
	 * parameters, any additional headers, and with an optional offset. The offset will only be added
	 * to the HTTP headers if it is >0 OR if <code>forceOffset</code> is <code>true</code>. This allows
	 * zero-length offset headers to denote a full partial HTTP request, for example.
	 *
	 * @param url
	 * The URL to create an HTTP connection to
	 * @param queryParams
	 * The query parameters to include in the HTTP connection, if any
	 * @param body
	 * The HTTP body content, if any
	 * @param headers
	 * The headers, if any, to include in the HTTP connection
	 * @param contentType
	 * The content type for the body
	 * @param method
	 * The HTTP method name
	 * @param offset
	 * If >0, then the desired offset in bytes
	 * @param forceOffset
	 * If <code>true</code> then a zero-length offset header will be sent, implicitly making this a
	 * "partial" request as is done in {@link #createConnection(String,List,long)} to request unlimited
	 * data (up to the natural EOF); note that a zero-length offset header will be added to the header
	 * even if <code>offset</code> is <= 0
	 *
	 * @return
	 * The preconfigured HTTP connection
	 */
	private HttpURLConnection createConnection(String url, List<NameValuePair> queryParams,
			String body, List<Header> headers, String contentType, String method, long offset, boolean forceOffset) {
		DpsLog.v(DpsLogCategory.NETWORK, "URL connect: %s", url);

		String query = encodeUrlParameters(queryParams);
		// '?' is added only for a non-empty query, so the URL must not already contain a query
		// string.
		url += (query == null || query.isEmpty()) ? "" : ("?" + query);

		HttpURLConnection connection = _httpFactory.createConnection(url);

		OutputStream os = null;
		// The factory may return null, and null is then returned unchanged.
		if (connection != null) {
			try {
				// Timeouts are 10 seconds to connect and 60 seconds to read.
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(60000);
				connection.setRequestMethod(method);
				// The open-ended form "bytes=N-" requests from N to the end. For example, offset
				// 1024 gives "bytes=1024-".
				if (offset > 0 || forceOffset) {
					connection.addRequestProperty("Range", "bytes=" + offset + "-");
				}

				if (headers != null) {
					for (Header header : headers) {
						// Caller headers are added after Range and can add further values for the
						// same names.
						connection.addRequestProperty(header.getName(), header.getValue());
					}
				}

				// Output is enabled and the body written only for a non-empty body, so GET
				// requests never write one.
				if (!Strings.isNullOrEmpty(body)) {
					String finalContentType = Strings.isNullOrEmpty(contentType) 
							? URLEncodedUtils.CONTENT_TYPE
							: contentType;
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", finalContentType);
					// The length is taken from the same getBytes() call that supplies the written
					// bytes, so the two match.
					connection.setRequestProperty("Content-Length", ""
							+ Integer.toString(body.getBytes().length));
					os = connection.getOutputStream();
					os.write(body.getBytes());
					os.flush();
				}
			} catch (IOException e) {
				DpsLog.e(DpsLogCategory.DISTRIBUTION, e);
				if (os != null) {
					try {
						os.close();
					} catch (IOException closeException) {
						DpsLog.e(DpsLogCategory.DISTRIBUTION, e);
					}
				}
			}
		}

		return connection;
	}


	/**
	 * Encodes URL parameters to make them suitable for adding to a URL.
	 *
	 * @param params
	 * The list of URL parameters to encode
	 *
	 * @return
	 * The URL parameters as a URL-encoded string
	 */
	public String encodeUrlParameters(List<NameValuePair> params) {
		// Null gives an empty string, which the caller treats as no query.
		return params != null ? URLEncodedUtils.format(params, URL_PARAM_ENCODING) : "";
	}

}
