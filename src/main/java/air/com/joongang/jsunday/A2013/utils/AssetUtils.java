/*
 * Checks whether the app's bundled assets hold an index.html in the "banner" or "library" folder.
 * If listing a folder throws IOException, the check logs an error and returns false.
 */
package air.com.joongang.jsunday.A2013.utils;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;

import android.content.Context;

import java.io.IOException;
import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AssetUtils {
	private Context _context;
	
	@Inject
	public AssetUtils(Context context) {
		_context = context;
	}
	
	public boolean evaluateBannerAvailability() {
		boolean result = false;
		
		try {
			// AssetManager.list returns only the direct children's names, so an index.html in a
			// subfolder does not count. The match is exact and case-sensitive.
			for (String file: _context.getAssets().list("banner")) {
				if ("index.html".equals(file)) {
					result = true;
					break;
				}
			}
		} catch (IOException e) {
			result = false;
			DpsLog.e(DpsLogCategory.WEBVIEW, "Unable to evaluate existence of EntitlementBanner. No Banner will be shown.");
		}
		
		return result;
	}
	
	public boolean isHtmlLibraryAvailable() {
		boolean result = false;
		
		try {
			// This method uses the same rule as the banner check, written as a list lookup instead
			// of a loop.
			result = Arrays.asList(_context.getAssets().list("library")).contains("index.html");
			
		} catch (IOException e) {
			DpsLog.e(DpsLogCategory.WEBVIEW, "Unable to evaluate existence of HTML library.");
		}
		
		return result;
	}
}
