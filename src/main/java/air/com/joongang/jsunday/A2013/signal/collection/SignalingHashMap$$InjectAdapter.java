/*
 * Dagger binding that hands out a new, untyped SignalingHashMap on every get() call; it is not a
 * singleton and requests no other bindings, so it overrides no attach step.
 */
package air.com.joongang.jsunday.A2013.signal.collection;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class SignalingHashMap$$InjectAdapter extends Binding<SignalingHashMap<?, ?>> implements Provider<SignalingHashMap<?, ?>> {
  public SignalingHashMap$$InjectAdapter() {
    super("air.com.joongang.jsunday.A2013.signal.collection.SignalingHashMap<K, V>", "members/air.com.joongang.jsunday.A2013.signal.collection.SignalingHashMap", false, SignalingHashMap.class);
  }

  @Override
  public SignalingHashMap<?, ?> get() {
     // Construction reads the static factory, so SignalingHashMap's static injection must already
     // have run.
     return new SignalingHashMap<Object, Object>(); 
  }
}
