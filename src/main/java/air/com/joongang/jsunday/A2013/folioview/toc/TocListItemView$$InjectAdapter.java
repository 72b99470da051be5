/*
 * Fills TocListItemView's BitmapFactory field through Dagger. attach resolves the BitmapFactory
 * binding from the linker, getDependencies reports it as a members-injection dependency, and
 * injectMembers assigns its value to the view. attach has to come first, because the other two
 * methods use the binding it stores.
 */
package air.com.joongang.jsunday.A2013.folioview.toc;

import air.com.joongang.jsunday.A2013.image.BitmapFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * <p>
 *  DI Adapter for TocListItemView
 * </p>
 */
public final class TocListItemView$$InjectAdapter extends Binding<TocListItemView> implements MembersInjector<TocListItemView> {
  private Binding<BitmapFactory> _bitmapFactory;

  /**
   * The binding is not a singleton and has no provide key, so it only injects fields into views
   * that already exist.
   */
  public TocListItemView$$InjectAdapter() {
    super(null, "members/air.com.joongang.jsunday.A2013.folioview.toc.TocListItemView", false,
        TocListItemView.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding(
        "air.com.joongang.jsunday.A2013.image.BitmapFactory", TocListItemView.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_bitmapFactory);
  }

  @Override
  public void injectMembers(TocListItemView object) {
    object._bitmapFactory = _bitmapFactory.get();
  }

}
