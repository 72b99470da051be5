/*
 * Lets the dependency injector supply BackgroundExecutor. The constructor registers the binding
 * under the class-name key and a members key, flagged as singleton, and get builds a new instance
 * through the no-argument constructor.
 */
package air.com.joongang.jsunday.A2013.utils.concurrent;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class BackgroundExecutor$$InjectAdapter extends Binding<BackgroundExecutor>
        implements Provider<BackgroundExecutor> {

    public BackgroundExecutor$$InjectAdapter() {
        super("air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor",
                "members/air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor", true,
                BackgroundExecutor.class);
    }

    @Override
    public BackgroundExecutor get() {
        BackgroundExecutor result = new BackgroundExecutor();
        return result;
    }


}
