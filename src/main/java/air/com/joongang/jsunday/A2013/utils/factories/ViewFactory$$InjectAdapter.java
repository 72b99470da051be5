/*
 * Supplies ViewFactory to the dependency injector. The constructor registers it under class-name
 * and members keys, flagged as singleton, and get returns a new instance.
 */
package air.com.joongang.jsunday.A2013.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class ViewFactory$$InjectAdapter extends Binding<ViewFactory> implements Provider<ViewFactory> {

    public ViewFactory$$InjectAdapter() {
        super("air.com.joongang.jsunday.A2013.utils.factories.ViewFactory", "members/air.com.joongang.jsunday.A2013.utils.factories.ViewFactory", true, ViewFactory.class);
    }

    @Override
    public ViewFactory get() {
        ViewFactory result = new ViewFactory();
        return result;
    }


}
