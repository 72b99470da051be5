package air.com.joongang.jsunday.A2013.utils;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.google.common.base.Strings;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

/**
 * Contains URI-related utility methods.
 */
public class UriUtils {

	private UriUtils() { }

	/**
	 * Joins two parts of a path with exactly one "/" between them, for example "http://a/" and
	 * "/b" give "http://a/b". An empty part leaves the other one as it is.
	 */
	public static String combinePathParts(String first, String second) {
		first = Strings.nullToEmpty(first);
		second = Strings.nullToEmpty(second);
		// Null counts as empty, so two nulls give "".
		if (first.isEmpty()) {
			return second;
		}
		if (second.isEmpty()) {
			return first;
		}

		if (first.endsWith("/")) {
			// Only one slash is trimmed on each side, so "a//" and "b" give "a//b".
			first = first.substring(0, first.length() - 1);
		}
		if (second.startsWith("/")) {
			second = second.substring(1);
		}
		return first + "/" + second;
	}

	/**
	 * The MIME type for the extension of the URI's path, or null if it is not known.
	 */
	public static String getMimeType(Uri uri) {
		// The result is empty when the path has no extension.
		String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
		if (Strings.isNullOrEmpty(extension)) {
			return null;
		}
		// Extensions are lower-cased so that e.g. "PDF" is found. Locale.ENGLISH keeps the dotted
		// i under a Turkish default locale.
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ENGLISH));
	}

	public static boolean isFileUri(Uri uri) {
		// A URI without a scheme, such as a relative one, is not a file URI.
		return "file".equalsIgnoreCase(uri.getScheme());
	}

	/**
	 * True for a valid URI with the file scheme.
	 */
	public static boolean isFileUriValid(String uriString) {
		return isUriValid(uriString) && isFileUri(Uri.parse(uriString));
	}

	/**
	 * True for the http and https schemes.
	 */
	public static boolean isHttpUri(Uri uri) {
		return "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
	}

	/**
	 * An http(s) URI can only be resolved while the device is online; any other URI can.
	 */
	public static boolean isResolvableUri(Uri uri, NetworkUtils networkUtils) {
		return !isHttpUri(uri) || networkUtils.isOnline();
	}

	/**
	 * True if the string parses as a URI that has a scheme.
	 */
	public static boolean isUriValid(String uriString) {
		if (Strings.isNullOrEmpty(uriString)) {
			return false;
		}
		try {
			// java.net.URI is stricter than android.net.Uri; an unescaped space makes it throw. A
			// relative path like "a/b" parses but has no scheme.
			return stringToJavaUri(uriString).getScheme() != null;
		} catch (URISyntaxException e) {
			return false;
		}
	}

	public static URI stringToJavaUri(String uriString) throws URISyntaxException {
		return new URI(uriString);
	}
}
