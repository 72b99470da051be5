/*
 * Provides StorageLocationFactory to the Dagger graph through its no-argument constructor; with no
 * injected fields, get is the only step.
 */
package air.com.joongang.jsunday.A2013.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/** {@link Binding} for {@link StorageLocationFactory}. */
public final class StorageLocationFactory$$InjectAdapter extends Binding<StorageLocationFactory> implements Provider<StorageLocationFactory> {

  public StorageLocationFactory$$InjectAdapter() {
    // The true flag marks the binding singleton, matching @Singleton on the factory class.
    super("air.com.joongang.jsunday.A2013.utils.StorageLocationFactory", "members/air.com.joongang.jsunday.A2013.utils.StorageLocationFactory", true, StorageLocationFactory.class);
  }

  @Override
  public StorageLocationFactory get() {
    StorageLocationFactory result = new StorageLocationFactory();
    return result;
  }

}
