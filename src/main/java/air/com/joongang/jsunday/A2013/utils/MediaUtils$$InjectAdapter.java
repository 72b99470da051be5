/*
 * Dagger binding that supplies MediaUtils through its no-argument constructor and requests no
 * other bindings.
 */
package air.com.joongang.jsunday.A2013.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@code air.com.joongang.jsunday.A2013.utils.MediaUtils}.
 */
public final class MediaUtils$$InjectAdapter extends Binding<MediaUtils>
                                              implements Provider<MediaUtils> {

  public MediaUtils$$InjectAdapter() {
    super("air.com.joongang.jsunday.A2013.utils.MediaUtils", "members/air.com.joongang.jsunday.A2013.utils.MediaUtils", true, MediaUtils.class);
  }



  @Override
  public MediaUtils get() {
    // Each call builds a fresh MediaUtils; reuse of one instance comes from the singleton flag
    // passed to the constructor above.
    return new MediaUtils();
  }



}
