/*
 * Supplies field injection for ContentViewModel objects. attach asks the linker for the
 * SignalFactory binding, getDependencies reports it as a members-injection dependency, and
 * injectMembers writes its instance into the _signalFactory field. attach has to run before
 * injectMembers, because the binding field stays null until then.
 */
package air.com.joongang.jsunday.A2013.folioview.model;

import air.com.joongang.jsunday.A2013.signal.SignalFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Dagger injector for the air.com.joongang.jsunday.A2013.folioview.model.ContentViewModel class.
 */
public final class ContentViewModel$$InjectAdapter extends Binding<ContentViewModel>
    implements MembersInjector<ContentViewModel> {
  private Binding<SignalFactory> _signalFactory;

  public ContentViewModel$$InjectAdapter() {
    // Only a members key is given, with no provider key, so this binding fills fields of an
    // existing object and never builds one; false marks it as not a singleton.
    super(null, "members/air.com.joongang.jsunday.A2013.folioview.model.ContentViewModel", false, ContentViewModel.class);
  }

  @Override
  public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.signal.SignalFactory", ContentViewModel.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_signalFactory);
  }

  @Override
  public void injectMembers(ContentViewModel object) {
    object._signalFactory = _signalFactory.get();
  }
}
