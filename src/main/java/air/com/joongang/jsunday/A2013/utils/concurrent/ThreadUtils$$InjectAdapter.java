/*
 * Lets the dependency injector supply ThreadUtils. The constructor registers the binding under its
 * class-name and members keys, flagged as singleton, and get builds a new instance with the
 * no-argument constructor.
 */
package air.com.joongang.jsunday.A2013.utils.concurrent;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class ThreadUtils$$InjectAdapter extends Binding<ThreadUtils> implements Provider<ThreadUtils> {

    public ThreadUtils$$InjectAdapter() {
        super("air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils",
                "members/air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils", true,
                ThreadUtils.class);
    }

    @Override
    public ThreadUtils get() {
        ThreadUtils result = new ThreadUtils();
        return result;
    }


}
