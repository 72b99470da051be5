/*
 * Dagger binding that supplies JsonUtils by calling its no-argument constructor; it requests no
 * other bindings, so it needs no attach or dependency step.
 */
package air.com.joongang.jsunday.A2013.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@code air.com.joongang.jsunday.A2013.utils.JsonUtils}.
 */
public final class JsonUtils$$InjectAdapter extends Binding<JsonUtils>
                                              implements Provider<JsonUtils> {

  public JsonUtils$$InjectAdapter() {
    // The true flag marks the binding as singleton, matching the Singleton annotation on
    // JsonUtils.
    super("air.com.joongang.jsunday.A2013.utils.JsonUtils", "members/air.com.joongang.jsunday.A2013.utils.JsonUtils", true, JsonUtils.class);
  }



  @Override
  public JsonUtils get() {
    return new JsonUtils();
  }



}
