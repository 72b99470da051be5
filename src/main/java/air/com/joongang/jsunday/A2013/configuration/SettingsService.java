/*
 * Serves app settings from a locally read map, and replaces the endpoint entries with URLs from a
 * remote configuration service once they can be fetched. The constructor loads the local map and,
 * if a configuration service origin is set, starts a background fetch when online or waits for a
 * network change when offline. The fetch writes into the shared _settings map, rebasing each local
 * endpoint path onto the service's host. getString also runs the fetch on the calling thread when
 * an endpoint key is read before the service has answered. The typed getters all parse the string
 * value returned by getString.
 */
package air.com.joongang.jsunday.A2013.configuration;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.foliomodel.TargetDimension;
import air.com.joongang.jsunday.A2013.library.model.Marketplace;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.utils.NetworkUtils;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;

import android.net.NetworkInfo;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.primitives.Floats;
import com.google.common.primitives.Ints;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SettingsService {
	private ConfigService _configService;
	private LocalSettingsReader _localSettingsReader;
	private Map<String, Object> _settings;
	private BackgroundExecutor _backgroundExecutor;
	private NetworkUtils _networkUtils;

	/**
	 * Maps local setting keys to the key names in the configuration service's endpoint response;
	 * only these keys trigger or receive remote values.
	 */
	static Map<String, String> _endpointMap;
	
	static {
		_endpointMap = new HashMap<String, String>();
		_endpointMap.put("Endpoints/DirectEntitlement", "external_signin");
		_endpointMap.put("Endpoints/DirectEntitlementVersion", "external_signin_version");
		_endpointMap.put("Endpoints/ExplodedContentService", "exploded_content");
		_endpointMap.put("Endpoints/FulfillmentEdge", "edge");
		_endpointMap.put("Endpoints/FulfillmentOrigin", "origin");
		_endpointMap.put("Endpoints/EntitlementOrigin", "entitlement");
		_endpointMap.put("Endpoints/LoggingService", "logging");
	}

	@Inject
	public SettingsService(ConfigService configService, LocalSettingsReader localSettingsReader, BackgroundExecutor backgroundExecutor, NetworkUtils networkUtils) {
		_configService = configService;
		_localSettingsReader = localSettingsReader;
		_backgroundExecutor = backgroundExecutor;
		_networkUtils = networkUtils;
		// The map from the reader is kept and changed in place when remote endpoints arrive.
		_settings = _localSettingsReader.getSettings();
		// The refresher and handler fields are instance initializers, so they are already set when
		// this body runs. The origin key is not in _endpointMap, so this getString call cannot
		// start a fetch itself.
		if (!Strings.isNullOrEmpty(this.getString("Endpoints/ConfigurationServiceOrigin"))) {
			if (_networkUtils.isOnline()) {
				_backgroundExecutor.execute(_endpointSettingsRefresher);
			} else {
				_networkUtils.getNetworkChangedSignal().add(_networkChangeHandler);
			}
		} else {
			DpsLog.w(DpsLogCategory.CONFIG, "No config service endpoint found");
		}
	}
	/**
	 * 
	 * @return true if no AccountId is configured
	 */
	public boolean isAdobeContentViewer() {
		return Strings.isNullOrEmpty(this.getString("AccountId"));
	}
	
	private Runnable _endpointSettingsRefresher = new Runnable() {

		@Override
		public synchronized void run() {
			boolean retrieved = _configService.hasRetrievedEndpoints();
			if (!retrieved) {
				Map<String, String> result = null;
				ConfigService.ViewerRoleResponse vrr = _configService.getViewerRoleEndpoints(SettingsService.this.getString("Endpoints/ConfigurationServiceOrigin"), SettingsService.this.getString("AccountId"), SettingsService.this.getString("IntegratorId"), null);
				// Success is judged by the service's retrieved flag after the call, not by the
				// response object.
				retrieved = _configService.hasRetrievedEndpoints();
				if (retrieved) {
					result = vrr.endpoints;
					DpsLog.d(DpsLogCategory.CONFIG, "[Configuration Service] : Apply configuration from service: ");
					for (Map.Entry<String, String> i : _endpointMap.entrySet()) {
						DpsLog.d(DpsLogCategory.CONFIG, "[Configuration Service] : " + i.getKey() + " : " + result.get(i.getValue()));
						String endpoint = result.get(i.getValue());
						
						if(_settings.containsKey(i.getKey())){
							endpoint = replaceRootPath(endpoint,_settings.get(i.getKey()).toString());
						}
						
						_settings.put(i.getKey(), endpoint);
					}
					// Once the endpoints are applied, network changes no longer need to start a
					// fetch.
					_networkUtils.getNetworkChangedSignal().remove(_networkChangeHandler);
				}
			}
		}
	};
	
	
	/**
	 * The first argument is the service URL and the second is the local setting. If either one
	 * fails to parse, the local setting is returned unchanged.
	 */
	private String replaceRootPath(String rootPath,String endpoint){
		URL oldUrl = null;
		
		try {
			oldUrl = new URL(rootPath);
		} catch (MalformedURLException e1) {
			DpsLog.e(DpsLogCategory.CONFIG, "Error when parse Url from configuration service." + rootPath);
			return endpoint;
		}
		
		URL newUrl = null;
		try {
			newUrl = new URL(endpoint);
		} catch (MalformedURLException e) {
			DpsLog.e(DpsLogCategory.CONFIG, "Error when parse Url from setting." + endpoint);
			return endpoint;
		}
		
		try {
			oldUrl = new URL(oldUrl.getProtocol(), oldUrl.getHost(), oldUrl.getPort(), oldUrl.getPath() + newUrl.getPath());
		} catch (MalformedURLException e) {
			DpsLog.e(DpsLogCategory.CONFIG, "Error when composing Url from setting.");
		}
		
		return oldUrl.toString();
	}
	
	
	private Signal.Handler<NetworkInfo> _networkChangeHandler = new Signal.Handler<NetworkInfo>() {

		@Override
		public void onDispatch(NetworkInfo param) {
			if (_networkUtils.isOnline()) {
				_backgroundExecutor.execute(_endpointSettingsRefresher);
			}
		}
		
	};

	public String getString(String key) {
		// Only endpoint keys wait on the service, and only while the service is online and has not
		// yet been queried successfully; the fetch blocks this caller.
		if (_endpointMap.containsKey(key) && !Strings.isNullOrEmpty(this.getString("Endpoints/ConfigurationServiceOrigin"))) {
			if (!_configService.hasRetrievedEndpoints()) {
				if (_networkUtils.isOnline()) {
					_endpointSettingsRefresher.run();
				}
			}
		}
		return (String) _settings.get(key);
	}

	public Integer getInteger(String key) {
		String val = getString(key);
		if(val != null)
			return Ints.tryParse(val);
		
		return null;
	}

	public Float getFloat(String key) {
		String val = getString(key);
		if(val != null)
			return Floats.tryParse(val);
		
		return null;
	}

	public Boolean getBoolean(String key) {
		String val = getString(key);
		Boolean ret = null;
		
		if(val != null) {
			// The match ignores case, so "TRUE" gives true, while any other text, such as "yes",
			// gives null.
			if ("true".equalsIgnoreCase(val)) {
				ret = true;
			} else if ("false".equalsIgnoreCase(val)) {
				ret = false;
			}
		}
		
		return ret;
	}
	
	public Marketplace getMarketplace() {
		try {
			// A missing Marketplace value makes getString return null, and the resulting exception
			// is caught, so the result is NONE.
			return getString("Marketplace").equals("GooglePlay") ? Marketplace.GOOGLE : getString("Marketplace").equals("Samsung") ? Marketplace.SAMSUNG : Marketplace.NONE;
		} catch (Throwable e) {
			return Marketplace.NONE;
		}
	}
	
	@SuppressWarnings("unchecked")
	public Collection<TargetDimension> getSupportedRenditions() {
		return (Collection<TargetDimension>) _settings.get("SupportedRenditions");
	}
	
	public String getSupportedRenditionsAsServerString() {
		Collection<TargetDimension> targetDimensions = this.getSupportedRenditions();
		// Each dimension is joined by its toString with commas; a null or empty collection gives
		// null rather than "".
		if (targetDimensions != null && targetDimensions.size() > 0) {
			return Joiner.on(",").join(targetDimensions);
		} else {
			return null;
		}
		
	}
}
