/*
 * Fills TocListAdapter's ThreadUtils field through Dagger. attach asks the linker for the
 * ThreadUtils binding, getDependencies reports it, and injectMembers copies its value into the
 * adapter. attach must run before the other two, since both read the binding it stores.
 */
package air.com.joongang.jsunday.A2013.folioview.toc;

import air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * <p>
 *  DI Adapter for TocListAdapter
 * </p>
 */
public final class TocListAdapter$$InjectAdapter extends Binding<TocListAdapter> implements MembersInjector<TocListAdapter> {
  private Binding<ThreadUtils> _threadUtils;

  /**
   * The provide key is null and only a members key is given, so this binding injects fields on
   * existing adapters and never creates them.
   */
  public TocListAdapter$$InjectAdapter() {
    super(null, "members/air.com.joongang.jsunday.A2013.folioview.toc.TocListAdapter", false,
        TocListAdapter.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding(
        "air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils", TocListAdapter.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
  }

  @Override
  public void injectMembers(TocListAdapter object) {
    object._threadUtils = _threadUtils.get();
  }

}
