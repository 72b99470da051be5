/*
 * Supplies ScrollerFactory to the dependency injector. The constructor registers the binding under
 * the class-name key and a members key, flagged as singleton, and get returns a fresh instance
 * from the no-argument constructor.
 */
package air.com.joongang.jsunday.A2013.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class ScrollerFactory$$InjectAdapter extends Binding<ScrollerFactory> implements Provider<ScrollerFactory> {

    public ScrollerFactory$$InjectAdapter() {
        super("air.com.joongang.jsunday.A2013.utils.factories.ScrollerFactory",
                "members/air.com.joongang.jsunday.A2013.utils.factories.ScrollerFactory", true,
                ScrollerFactory.class);
    }

    @Override
    public ScrollerFactory get() {
        ScrollerFactory result = new ScrollerFactory();
        return result;
    }


}
