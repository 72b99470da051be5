/*
 * Dagger members-injection binding for ImagePanOverlayView. attach looks up bindings for
 * ViewFactory, FolioViewUtils and RendererFactory by their class-name keys. getDependencies
 * reports them as members-injection dependencies, and injectMembers copies each binding's value
 * into the matching field of the view. attach has to run before injectMembers, because the binding
 * fields are null until then.
 */
package air.com.joongang.jsunday.A2013.content.overlays;

import air.com.joongang.jsunday.A2013.content.RendererFactory;
import air.com.joongang.jsunday.A2013.folioview.controller.FolioViewUtils;
import air.com.joongang.jsunday.A2013.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ImagePanOverlayView$$InjectAdapter extends Binding<ImagePanOverlayView> implements MembersInjector<ImagePanOverlayView> {
  private Binding<ViewFactory> _viewFactory;
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<RendererFactory> _rendererFactory;

  public ImagePanOverlayView$$InjectAdapter() {
    // There is no provides key, only the members key, and the binding is not a singleton, so it
    // only fills fields of an instance that already exists.
    super(null, "members/air.com.joongang.jsunday.A2013.content.overlays.ImagePanOverlayView", false, ImagePanOverlayView.class);
  }

  @Override
  public void attach(Linker linker) {
    _viewFactory = (Binding<ViewFactory>)linker.requestBinding("air.com.joongang.jsunday.A2013.utils.factories.ViewFactory", ImagePanOverlayView.class);
    _folioViewUtils = (Binding<FolioViewUtils>)linker.requestBinding("air.com.joongang.jsunday.A2013.folioview.controller.FolioViewUtils", ImagePanOverlayView.class);
    _rendererFactory = (Binding<RendererFactory>)linker.requestBinding("air.com.joongang.jsunday.A2013.content.RendererFactory", ImagePanOverlayView.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> bindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_viewFactory);
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(_rendererFactory);
  }

  @Override
  public void injectMembers(ImagePanOverlayView object) {
    // The view's fields are package-visible, so this adapter can assign them directly.
    object._viewFactory = _viewFactory.get();
    object._folioViewUtils = _folioViewUtils.get();
    object._rendererFactory = _rendererFactory.get();
  }

}
