/*
 * Fills the six injected fields of ArticleViewController through Dagger's binding graph. attach
 * asks the Linker for one binding per dependency, keyed by its fully qualified type name.
 * getDependencies reports those bindings as members-injection dependencies so the graph links them
 * too. injectMembers then calls get() on each binding and assigns the matching field. attach must
 * run before getDependencies or injectMembers, because the binding fields stay null until it does.
 */
package air.com.joongang.jsunday.A2013.folioview.controller;

import air.com.joongang.jsunday.A2013.content.MemoryManager;
import air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils;
import air.com.joongang.jsunday.A2013.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code air.com.joongang.jsunday.A2013.folioview.controller.ArticleViewController}.
 */
public final class ArticleViewController$$InjectAdapter extends Binding<ArticleViewController>
    implements MembersInjector<ArticleViewController> {
  private Binding<ViewControllerFactory> _controllerFactory;
  private Binding<ViewFactory> _viewFactory;
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<MemoryManager> _memoryManager;
  private Binding<NavigationController> _navController;

  public ArticleViewController$$InjectAdapter() {
    // The null provide key and the "members/" key register this adapter for field injection only.
    // false marks it as not a singleton, and the class is passed as the type that needs it.
    super(null, "members/air.com.joongang.jsunday.A2013.folioview.controller.ArticleViewController", false, air.com.joongang.jsunday.A2013.folioview.controller.ArticleViewController.class);
  }
  @Override
  public void attach(Linker linker) {
    // ArticleViewController is passed as the requester of each binding, and each cast result is
    // kept for use in injectMembers.
    _controllerFactory = (Binding<ViewControllerFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.folioview.controller.ViewControllerFactory", ArticleViewController.class);
    _viewFactory = (Binding<ViewFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.factories.ViewFactory", ArticleViewController.class);
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.folioview.controller.FolioViewUtils", ArticleViewController.class);
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils", ArticleViewController.class);
    _memoryManager = (Binding<MemoryManager>) linker.requestBinding("air.com.joongang.jsunday.A2013.content.MemoryManager", ArticleViewController.class);
    _navController = (Binding<NavigationController>) linker.requestBinding("air.com.joongang.jsunday.A2013.folioview.controller.NavigationController", ArticleViewController.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // These go into injectMembersBindings rather than getBindings because they feed fields, not a
    // constructor.
    injectMembersBindings.add(_controllerFactory);
    injectMembersBindings.add(_viewFactory);
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_memoryManager);
    injectMembersBindings.add(_navController);
  }

  @Override
  public void injectMembers(ArticleViewController object) {
    // Writing straight to the package-private fields works only because this adapter sits in the
    // same package as the controller.
    object._controllerFactory = _controllerFactory.get();
    object._viewFactory = _viewFactory.get();
    object._folioViewUtils = _folioViewUtils.get();
    object._threadUtils = _threadUtils.get();
    object._memoryManager = _memoryManager.get();
    object._navController = _navController.get();
  }
}
