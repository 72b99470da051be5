/*
 * Maps an Android NetworkInfo to one of three coarse categories, each carrying a lowercase name.
 */
package air.com.joongang.jsunday.A2013.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public enum NetworkType {
	UNKNOWN("unknown"),
	MOBILE("mobile"),
	WIFI("wifi");
	
	String _jsName;
	
	private NetworkType(String jsName) {
		_jsName = jsName;
	}

	/**
	 * Returns the lowercase name rather than the constant name, e.g. WIFI.toString() gives "wifi".
	 */
	@Override
	public String toString() {
		return _jsName;
	}
	
	/**
	 * Null info yields UNKNOWN; every mobile subtype (DUN, HIPRI, MMS, SUPL) becomes MOBILE, WiMAX
	 * is grouped with Wi-Fi, and any other type falls through to UNKNOWN.
	 */
	public static NetworkType getNetworkType(NetworkInfo networkInfo) {
		NetworkType networkType;
		
		if (networkInfo == null) {
			networkType = NetworkType.UNKNOWN;
		} else {
			switch (networkInfo.getType()) {
			case ConnectivityManager.TYPE_MOBILE:
			case ConnectivityManager.TYPE_MOBILE_DUN:
			case ConnectivityManager.TYPE_MOBILE_HIPRI:
			case ConnectivityManager.TYPE_MOBILE_MMS:
			case ConnectivityManager.TYPE_MOBILE_SUPL:
				networkType = NetworkType.MOBILE;
				break;
			case ConnectivityManager.TYPE_WIFI:
			case ConnectivityManager.TYPE_WIMAX:
				networkType = NetworkType.WIFI;
				break;
			default:
				networkType = NetworkType.UNKNOWN;
			}
		}
		
		return networkType;
	}
}
