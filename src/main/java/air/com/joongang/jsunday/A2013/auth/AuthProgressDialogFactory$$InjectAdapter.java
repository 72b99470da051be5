/*
 * Dagger binding that builds AuthProgressDialogFactory through its no-argument constructor; it
 * requests no other bindings.
 */
package air.com.joongang.jsunday.A2013.auth;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class AuthProgressDialogFactory$$InjectAdapter extends Binding<AuthProgressDialogFactory> implements Provider<AuthProgressDialogFactory> {
  public AuthProgressDialogFactory$$InjectAdapter() {
    // The true argument marks this binding as a singleton, matching the @Singleton annotation on
    // the factory.
    super("air.com.joongang.jsunday.A2013.auth.AuthProgressDialogFactory", "members/air.com.joongang.jsunday.A2013.auth.AuthProgressDialogFactory", true, AuthProgressDialogFactory.class);
  }

  @Override public AuthProgressDialogFactory get() {
    return new AuthProgressDialogFactory();
  }
}
