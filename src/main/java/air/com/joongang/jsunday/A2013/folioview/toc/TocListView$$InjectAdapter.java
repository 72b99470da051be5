/*
 * Fills TocListView's three injected fields through Dagger: the view model, the navigation
 * controller and the folio view utilities. attach resolves each field by key from the linker,
 * getDependencies lists all three for members injection, and injectMembers assigns them.
 * TocListView reads _viewModel right after injection in its constructor, so linking must finish
 * before the view is built.
 */
package air.com.joongang.jsunday.A2013.folioview.toc;

import air.com.joongang.jsunday.A2013.folioview.controller.FolioViewUtils;
import air.com.joongang.jsunday.A2013.folioview.controller.NavigationController;
import air.com.joongang.jsunday.A2013.folioview.model.FolioViewModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * <p>
 *  DI Adapter for TocListView
 * </p>
 */
public final class TocListView$$InjectAdapter extends Binding<TocListView> implements MembersInjector<TocListView> {
  private Binding<FolioViewModel> _viewModel;
  private Binding<NavigationController> _navController;
  private Binding<FolioViewUtils> _folioViewUtils;

  /**
   * The binding only injects members: its provide key is null and it is not a singleton.
   */
  public TocListView$$InjectAdapter() {
    super(null, "members/air.com.joongang.jsunday.A2013.folioview.toc.TocListView", false,
        TocListView.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Each request passes TocListView.class so that a missing binding is reported against the
    // class that needs it.
    _viewModel = (Binding<FolioViewModel>) linker.requestBinding(
        "air.com.joongang.jsunday.A2013.folioview.model.FolioViewModel", TocListView.class);
    _navController = (Binding<NavigationController>) linker.requestBinding(
        "air.com.joongang.jsunday.A2013.folioview.controller.NavigationController",
        TocListView.class);
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding(
        "air.com.joongang.jsunday.A2013.folioview.controller.FolioViewUtils", TocListView.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_viewModel);
    injectMembersBindings.add(_navController);
    injectMembersBindings.add(_folioViewUtils);
  }

  @Override
  public void injectMembers(TocListView object) {
    object._viewModel = _viewModel.get();
    object._navController = _navController.get();
    object._folioViewUtils = _folioViewUtils.get();
  }

}
