/*
 * Dagger members injector that fills only CustomVideoControls' injected SignalFactory field; the
 * null provider key means it cannot construct the view. The linker calls attach to resolve the
 * SignalFactory binding, getDependencies reports that binding as a members-injection dependency,
 * and injectMembers copies its value into the target.
 */
package air.com.joongang.jsunday.A2013.content.overlays;

import air.com.joongang.jsunday.A2013.signal.SignalFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class CustomVideoControls$$InjectAdapter extends Binding<CustomVideoControls> implements MembersInjector<CustomVideoControls> {
  private Binding<SignalFactory> _signalFactory;

  public CustomVideoControls$$InjectAdapter() {
    super(null, "members/air.com.joongang.jsunday.A2013.content.overlays.CustomVideoControls", false, air.com.joongang.jsunday.A2013.content.overlays.CustomVideoControls.class);
  }

  @Override
  public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.signal.SignalFactory", air.com.joongang.jsunday.A2013.content.overlays.CustomVideoControls.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_signalFactory);
  }

  @Override
  public void injectMembers(CustomVideoControls object) {
    // Depends on attach having run first; before that the binding field is still null.
    object._signalFactory = _signalFactory.get();
  }
}
