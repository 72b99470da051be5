/*
 * Dagger binding that supplies NotificationHelper through its no-argument constructor, with no
 * other bindings to request.
 */
package air.com.joongang.jsunday.A2013.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@code air.com.joongang.jsunday.A2013.utils.NotificationHelper}.
 */
public final class NotificationHelper$$InjectAdapter extends Binding<NotificationHelper>
                                                       implements Provider<NotificationHelper> {

  public NotificationHelper$$InjectAdapter() {
    super("air.com.joongang.jsunday.A2013.utils.NotificationHelper", "members/air.com.joongang.jsunday.A2013.utils.NotificationHelper", true, NotificationHelper.class);
  }



  @Override
  public NotificationHelper get() {
    // Returns a fresh instance on every call; the true flag given to the constructor is what marks
    // the binding as singleton.
    return new NotificationHelper();
  }



}
