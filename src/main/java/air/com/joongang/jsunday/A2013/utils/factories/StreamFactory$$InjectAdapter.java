/*
 * Supplies StreamFactory to the dependency injector. The constructor registers it under class-name
 * and members keys, flagged as singleton, and get returns a new instance from the no-argument
 * constructor.
 */
package air.com.joongang.jsunday.A2013.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class StreamFactory$$InjectAdapter extends Binding<StreamFactory> implements Provider<StreamFactory> {

    public StreamFactory$$InjectAdapter() {
        super("air.com.joongang.jsunday.A2013.utils.factories.StreamFactory", "members/air.com.joongang.jsunday.A2013.utils.factories.StreamFactory", true, StreamFactory.class);

    }

    @Override
    public StreamFactory get() {
        StreamFactory result = new StreamFactory();
        return result;
    }


}
