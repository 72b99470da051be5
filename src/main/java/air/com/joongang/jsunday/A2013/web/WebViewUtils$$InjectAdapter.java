/*
 * Lets the Dagger graph provide WebViewUtils under its class-name key; the true flag marks the
 * binding as a singleton, and get builds the instance with the no-argument constructor.
 */
package air.com.joongang.jsunday.A2013.web;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A Dagger Adapter to construct WebViewUtils (which has an @Inject constructor).
 */
public final class WebViewUtils$$InjectAdapter extends Binding<WebViewUtils> implements Provider<WebViewUtils> {

    public WebViewUtils$$InjectAdapter() {
        super(
                "air.com.joongang.jsunday.A2013.web.WebViewUtils",
                "members/air.com.joongang.jsunday.A2013.web.WebViewUtils",
                true,
                WebViewUtils.class);
    }

    @Override
    public WebViewUtils get() {
        return new WebViewUtils();
    }
}
