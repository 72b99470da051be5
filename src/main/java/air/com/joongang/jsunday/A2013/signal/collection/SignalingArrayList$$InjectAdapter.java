/*
 * Dagger binding that hands out a new, untyped SignalingArrayList on every get() call; it is not a
 * singleton and requests no other bindings, so it overrides no attach step.
 */
package air.com.joongang.jsunday.A2013.signal.collection;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class SignalingArrayList$$InjectAdapter extends Binding<SignalingArrayList<?>> implements Provider<SignalingArrayList<?>> {
  public SignalingArrayList$$InjectAdapter() {
    super("air.com.joongang.jsunday.A2013.signal.collection.SignalingArrayList<E>", "members/air.com.joongang.jsunday.A2013.signal.collection.SignalingArrayList", false, SignalingArrayList.class);
  }

  @Override
  public SignalingArrayList<?> get() {
     // Any new list builds its signals from the static factory, so this call only succeeds once
     // SignalingArrayList's static injection has run.
     return new SignalingArrayList<Object>(); 
  }
}
