/*
 * Dagger binding that supplies ContentLifecycleDelegateFactory by calling its no-argument
 * constructor. The super call passes the provide and members keys built from the class name, true
 * for singleton scope, and the class itself.
 */
package air.com.joongang.jsunday.A2013.content.delegates;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class ContentLifecycleDelegateFactory$$InjectAdapter
    extends Binding<ContentLifecycleDelegateFactory> implements Provider<ContentLifecycleDelegateFactory> {
  public ContentLifecycleDelegateFactory$$InjectAdapter() {
    super("air.com.joongang.jsunday.A2013.content.delegates.ContentLifecycleDelegateFactory", "members/air.com.joongang.jsunday.A2013.content.delegates.ContentLifecycleDelegateFactory", true, ContentLifecycleDelegateFactory.class);
  }

  @Override
  public ContentLifecycleDelegateFactory get() {
    // Returns a new instance on each call and keeps no cache itself.
    return new ContentLifecycleDelegateFactory();
  }

}
