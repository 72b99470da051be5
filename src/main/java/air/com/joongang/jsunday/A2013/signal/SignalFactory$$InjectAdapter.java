package air.com.joongang.jsunday.A2013.signal;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding representing {@code air.com.joongang.jsunday.A2013.signal.SignalFactory} jit bindings.
 */

public final class SignalFactory$$InjectAdapter extends Binding<SignalFactory> implements Provider<SignalFactory> {

  /**
   * Creates a binding to {@code air.com.joongang.jsunday.A2013.signal.SignalFactory}.
   */
  public SignalFactory$$InjectAdapter() {
    // The true flag marks this binding as a singleton.
    super("air.com.joongang.jsunday.A2013.signal.SignalFactory", "members/air.com.joongang.jsunday.A2013.signal.SignalFactory", true, SignalFactory.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override public SignalFactory get() {
    // No injected members, so plain construction is enough.
    return new SignalFactory();
  }

}
