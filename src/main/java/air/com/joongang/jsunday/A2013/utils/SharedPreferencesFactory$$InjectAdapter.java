/*
 * Provides SharedPreferencesFactory to the Dagger graph through its no-argument constructor; the
 * class has no injected fields, so get needs no attach or members step.
 */
package air.com.joongang.jsunday.A2013.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/** {@link Binding} for {@link SharedPreferencesFactory}. */
public final class SharedPreferencesFactory$$InjectAdapter extends Binding<SharedPreferencesFactory> implements Provider<SharedPreferencesFactory> {

  public SharedPreferencesFactory$$InjectAdapter() {
    // The true flag marks the binding singleton, matching @Singleton on the class.
    super("air.com.joongang.jsunday.A2013.utils.SharedPreferencesFactory", "members/air.com.joongang.jsunday.A2013.utils.SharedPreferencesFactory", true, SharedPreferencesFactory.class);
  }

  @Override
  public SharedPreferencesFactory get() {
    SharedPreferencesFactory result = new SharedPreferencesFactory();
    return result;
  }

}
