/*
 * A Dagger binding that supplies HttpUrlConnectionFactory by calling its no-argument constructor;
 * there are no dependencies to link or inject.
 */
package air.com.joongang.jsunday.A2013.net;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class HttpUrlConnectionFactory$$InjectAdapter extends Binding<HttpUrlConnectionFactory> implements Provider<HttpUrlConnectionFactory> {

  public HttpUrlConnectionFactory$$InjectAdapter() {
    // The true argument marks this as a singleton binding, matching @Singleton on the class, so
    // one instance is reused.
    super("air.com.joongang.jsunday.A2013.net.HttpUrlConnectionFactory", "members/air.com.joongang.jsunday.A2013.net.HttpUrlConnectionFactory", true, HttpUrlConnectionFactory.class);
  }

  @Override
  public HttpUrlConnectionFactory get() {
    HttpUrlConnectionFactory result = new HttpUrlConnectionFactory();
    return result;
  }

}
