package air.com.joongang.jsunday.A2013;

import air.com.joongang.jsunday.A2013.auth.AuthenticationProvider;
import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.content.CrossfadeView;
import air.com.joongang.jsunday.A2013.content.MemoryManager;
import air.com.joongang.jsunday.A2013.entitlement.EntitlementService;
import air.com.joongang.jsunday.A2013.image.BitmapPool;
import air.com.joongang.jsunday.A2013.jsapi.JsApiMediator;
import air.com.joongang.jsunday.A2013.logging.LoggingService;
import air.com.joongang.jsunday.A2013.pdf.MuPdfLibrary;
import air.com.joongang.jsunday.A2013.persistence.UpgradeHelper;
import air.com.joongang.jsunday.A2013.purchasing.PurchasingServiceFactory;
import air.com.joongang.jsunday.A2013.signal.collection.SignalingArrayList;
import air.com.joongang.jsunday.A2013.signal.collection.SignalingHashMap;
import air.com.joongang.jsunday.A2013.utils.NetworkUtils;
import air.com.joongang.jsunday.A2013.utils.StorageLocation;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.adobe.reader.ARApp;

import dagger.Module;
import dagger.ObjectGraph;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * The application's object graph: the classes taken from it or injected by it, the classes whose
 * static members it sets, and what it provides that has no injectable constructor.
 * 
 * NOTE: the build runs no annotation processing, so ApplicationModule$$ModuleAdapter is written by
 * hand; each entry here has its line there, and a class is listed only once it is compiled.
 */
@Module(
	injects = {
		BitmapPool.class,
		CrossfadeView.class,
		EntitlementService.class,
		JsApiMediator.class,
		LoggingService.class,
		MemoryManager.class,
		NetworkUtils.class,
		PurchasingServiceFactory.class,
		SettingsService.class,
		StorageLocation.class,
		UpgradeHelper.class,
	},
	staticInjections = {
		ARApp.class,
		MuPdfLibrary.class,
		SignalingArrayList.class,
		SignalingHashMap.class,
	}
)
public class ApplicationModule {

	private final MainApplication _application;

	public ApplicationModule(MainApplication application) {
		_application = application;
	}

	@Provides @Singleton
	Context provideContext() {
		return _application;
	}

	@Provides @Singleton
	Application provideApplication() {
		return _application;
	}

	@Provides @Singleton
	MainApplication provideMainApplication() {
		return _application;
	}

	@Provides @Singleton
	ConnectivityManager provideConnectivityManager() {
		return (ConnectivityManager) _application.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * The graph this module belongs to, for objects that inject what they create.
	 */
	@Provides
	ObjectGraph provideObjectGraph() {
		return _application.getApplicationGraph();
	}

	/**
	 * Users are signed in through the entitlement service.
	 */
	@Provides
	AuthenticationProvider provideAuthenticationProvider(EntitlementService entitlementService) {
		return entitlementService;
	}
}
