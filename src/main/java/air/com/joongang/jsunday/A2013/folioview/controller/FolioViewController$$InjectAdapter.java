/*
 * Supplies the eleven @Inject fields of FolioViewController through Dagger's members-injection
 * contract. The linker first calls attach, which looks up one binding per dependency by its fully
 * qualified type name. It then calls getDependencies, which reports those bindings so the graph
 * can link them. Finally injectMembers takes an instance from each binding and writes it into the
 * matching package-private field of the controller. The calls must come in that order, because
 * injectMembers dereferences the binding fields that only attach fills in.
 */
package air.com.joongang.jsunday.A2013.folioview.controller;

import air.com.joongang.jsunday.A2013.analytics.AnalyticsFolioController;
import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.content.MediaPlaybackManager;
import air.com.joongang.jsunday.A2013.content.MemoryManager;
import air.com.joongang.jsunday.A2013.folioview.model.FolioViewModel;
import air.com.joongang.jsunday.A2013.utils.ActivityLifecycleService;
import air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils;
import air.com.joongang.jsunday.A2013.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding that injects the dependencies into fields of the
 * {@link FolioViewController}.
 * 
 */
public final class FolioViewController$$InjectAdapter extends Binding<FolioViewController> implements
		MembersInjector<FolioViewController> {
	/**
	 * One binding per injected field of FolioViewController; each stays null until attach runs.
	 */
	private Binding<ViewFactory> _viewFactory;
	private Binding<ViewControllerFactory> _controllerFactory;
	private Binding<FolioViewUtils> _folioViewUtils;
	private Binding<SettingsService> _settingsService;
	private Binding<NavigationController> _navController;
	private Binding<AnalyticsFolioController> _analyticsFolioController;
	private Binding<ActivityLifecycleService> _activityLifecycleService;
	private Binding<MemoryManager> _memoryManager;
	private Binding<ThreadUtils> _threadUtils;
	private Binding<FolioViewModel> _folioViewModel;
	private Binding<MediaPlaybackManager> _mediaManager;

	public FolioViewController$$InjectAdapter() {
		// The members/ key with a null provides key registers a binding that can inject into an
		// existing FolioViewController but cannot construct one; false means it is not a
		// singleton, and the class is named as the requester.
		super(null, "members/air.com.joongang.jsunday.A2013.folioview.controller.FolioViewController", false,
				FolioViewController.class);
	}

	@Override
	public void attach(Linker linker) {
		// Each request names FolioViewController.class as the requester, so a key that cannot be
		// resolved is reported against that class. The casts are unchecked, so the key string
		// alone decides which type each binding really yields.
		_viewFactory = (Binding<ViewFactory>) linker.requestBinding(
				"air.com.joongang.jsunday.A2013.utils.factories.ViewFactory", FolioViewController.class);
		_controllerFactory = (Binding<ViewControllerFactory>) linker.requestBinding(
				"air.com.joongang.jsunday.A2013.folioview.controller.ViewControllerFactory", FolioViewController.class);
		_folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding(
				"air.com.joongang.jsunday.A2013.folioview.controller.FolioViewUtils", FolioViewController.class);
		_settingsService = (Binding<SettingsService>) linker.requestBinding(
				"air.com.joongang.jsunday.A2013.configuration.SettingsService", FolioViewController.class);
		_navController = (Binding<NavigationController>) linker.requestBinding(
				"air.com.joongang.jsunday.A2013.folioview.controller.NavigationController", FolioViewController.class);
		_analyticsFolioController = (Binding<AnalyticsFolioController>) linker.requestBinding(
				"air.com.joongang.jsunday.A2013.analytics.AnalyticsFolioController", FolioViewController.class);
		_activityLifecycleService = (Binding<ActivityLifecycleService>) linker.requestBinding(
				"air.com.joongang.jsunday.A2013.utils.ActivityLifecycleService", FolioViewController.class);
		_memoryManager = (Binding<MemoryManager>) linker.requestBinding(
				"air.com.joongang.jsunday.A2013.content.MemoryManager", FolioViewController.class);
		_threadUtils = (Binding<ThreadUtils>) linker.requestBinding(
				"air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils", FolioViewController.class);
		_folioViewModel = (Binding<FolioViewModel>) linker.requestBinding(
				"air.com.joongang.jsunday.A2013.folioview.model.FolioViewModel", FolioViewController.class);
		_mediaManager = (Binding<MediaPlaybackManager>) linker.requestBinding(
				"air.com.joongang.jsunday.A2013.content.MediaPlaybackManager", FolioViewController.class);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Every binding goes into injectMembersBindings and none into getBindings, because these
		// values feed field injection and not a constructor.
		injectMembersBindings.add(_viewFactory);
		injectMembersBindings.add(_controllerFactory);
		injectMembersBindings.add(_folioViewUtils);
		injectMembersBindings.add(_settingsService);
		injectMembersBindings.add(_navController);
		injectMembersBindings.add(_analyticsFolioController);
		injectMembersBindings.add(_activityLifecycleService);
		injectMembersBindings.add(_memoryManager);
		injectMembersBindings.add(_threadUtils);
		injectMembersBindings.add(_folioViewModel);
		injectMembersBindings.add(_mediaManager);
	}

	@Override
	public void injectMembers(FolioViewController object) {
		// Calls get() on each binding in field order. Whether a call returns a shared or a fresh
		// instance depends on that binding's own scope. The target fields are package-private,
		// which is why this class sits in the controller's package.
		object._viewFactory = _viewFactory.get();
		object._controllerFactory = _controllerFactory.get();
		object._folioViewUtils = _folioViewUtils.get();
		object._settingsService = _settingsService.get();
		object._navController = _navController.get();
		object._analyticsFolioController = _analyticsFolioController.get();
		object._activityLifecycleService = _activityLifecycleService.get();
		object._memoryManager = _memoryManager.get();
		object._threadUtils = _threadUtils.get();
		object._folioViewModel = _folioViewModel.get();
		object._mediaManager = _mediaManager.get();
	}
}
