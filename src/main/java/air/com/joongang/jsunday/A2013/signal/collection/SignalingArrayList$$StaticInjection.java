/*
 * Fills SignalingArrayList's static _signalFactory field from the Dagger graph. attach() resolves
 * the factory binding, and inject() reads that binding, so it must follow attach(). Both must run
 * before any SignalingArrayList is constructed.
 */
package air.com.joongang.jsunday.A2013.signal.collection;

import air.com.joongang.jsunday.A2013.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class SignalingArrayList$$StaticInjection extends StaticInjection {
  private Binding<SignalFactory> _signalFactory;

  @Override public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.signal.SignalFactory", SignalingArrayList.class);
  }

  @Override public void inject() {
    SignalingArrayList._signalFactory = _signalFactory.get();
  }
}
