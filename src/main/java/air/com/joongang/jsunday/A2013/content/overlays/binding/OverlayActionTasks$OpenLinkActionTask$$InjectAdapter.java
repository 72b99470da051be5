package air.com.joongang.jsunday.A2013.content.overlays.binding;

import air.com.joongang.jsunday.A2013.analytics.TrackerService;
import air.com.joongang.jsunday.A2013.folioview.controller.NavigationController;
import air.com.joongang.jsunday.A2013.folioview.model.FolioViewModel;
import air.com.joongang.jsunday.A2013.utils.ExternalIntentHandler;
import air.com.joongang.jsunday.A2013.utils.FileUtils;
import air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.MembersInjector} implementation that injects the members of
 * OverlayActionTasks.OpenLinkActionTask via a {@code Binding}.
 */
public final class OverlayActionTasks$OpenLinkActionTask$$InjectAdapter extends Binding<OverlayActionTasks.OpenLinkActionTask> implements MembersInjector<OverlayActionTasks.OpenLinkActionTask> {
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  private Binding<FileUtils> _fileUtils;
  private Binding<FolioViewModel> _folioViewModel;
  private Binding<NavigationController> _navigationController;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<TrackerService> _trackerService;

  public OverlayActionTasks$OpenLinkActionTask$$InjectAdapter() {
    // The key uses the "members/" prefix with the binary nested-class name, marking this as a
    // members-only binding for OpenLinkActionTask.
    super(null, "members/air.com.joongang.jsunday.A2013.content.overlays.binding.OverlayActionTasks$OpenLinkActionTask", false, OverlayActionTasks.OpenLinkActionTask.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // Each binding is requested by the fully qualified type name, with the task class given as the
    // one asking for it.
    _navigationController = (Binding<NavigationController>) linker.requestBinding("air.com.joongang.jsunday.A2013.folioview.controller.NavigationController", OverlayActionTasks.OpenLinkActionTask.class);
    _trackerService = (Binding<TrackerService>) linker.requestBinding("air.com.joongang.jsunday.A2013.analytics.TrackerService", OverlayActionTasks.OpenLinkActionTask.class);
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.ExternalIntentHandler", OverlayActionTasks.OpenLinkActionTask.class);
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.FileUtils", OverlayActionTasks.OpenLinkActionTask.class);
    _folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("air.com.joongang.jsunday.A2013.folioview.model.FolioViewModel", OverlayActionTasks.OpenLinkActionTask.class);
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils", OverlayActionTasks.OpenLinkActionTask.class);
  }

  /**
   * Invoked to retrieve the direct dependencies of a binding.  It uses
   * the linking information established via attach() to return the
   * dependencies.  The caller can then call the dependency's getDependencies
   * method and recursively walk the tree.
   */
  @Override
  public void getDependencies(Set<Binding<?>> injectableBindings, Set<Binding<?>> dependencies) {
    // Reports all six bindings as dependencies so the graph can link and validate them before
    // injection.
    dependencies.add(_navigationController);
    dependencies.add(_trackerService);
    dependencies.add(_externalIntentHandler);
    dependencies.add(_fileUtils);
    dependencies.add(_folioViewModel);
    dependencies.add(_threadUtils);
  }

  /**
   * Injects any {@code @Inject} members on {@code object}.
   */
  @Override
  public void injectMembers(OverlayActionTasks.OpenLinkActionTask object) {
    // Fills every @Inject field of the task; the task's constructor relies on this having happened
    // before it reads _fileUtils and _folioViewModel.
    object._navigationController = _navigationController.get();
    object._trackerService = _trackerService.get();
    object._externalIntentHandler = _externalIntentHandler.get();
    object._fileUtils = _fileUtils.get();
    object._folioViewModel = _folioViewModel.get();
    object._threadUtils = _threadUtils.get();
  }
}
