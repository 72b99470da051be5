/*
 * Member injector for EntitlementBannerView. attach resolves the WebViewUtils binding through the
 * linker, getDependencies reports it, and injectMembers copies its current instance into the
 * view's field. The provide key passed to the superclass is null, so this binding never constructs
 * a view; it only fills an existing one, such as the view that injects itself in its constructor.
 */
package air.com.joongang.jsunday.A2013.library;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger generated binding stub.
 * Used to avoid reflection for member injection.
 */
public final class EntitlementBannerView$$InjectAdapter extends Binding<air.com.joongang.jsunday.A2013.library.EntitlementBannerView> implements MembersInjector<air.com.joongang.jsunday.A2013.library.EntitlementBannerView> {
    private Binding<air.com.joongang.jsunday.A2013.web.WebViewUtils> _webViewUtils;

    public EntitlementBannerView$$InjectAdapter() {
        super(null, "members/air.com.joongang.jsunday.A2013.library.EntitlementBannerView", false, air.com.joongang.jsunday.A2013.library.EntitlementBannerView.class);
    }

    @Override
    public void attach(Linker linker) {
        // attach must run before injectMembers, since injectMembers dereferences this binding
        // field.
        _webViewUtils = (Binding<air.com.joongang.jsunday.A2013.web.WebViewUtils>)linker.requestBinding("air.com.joongang.jsunday.A2013.web.WebViewUtils", air.com.joongang.jsunday.A2013.library.EntitlementBannerView.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_webViewUtils);
    }

    @Override
    public void injectMembers(air.com.joongang.jsunday.A2013.library.EntitlementBannerView object) {
        object._webViewUtils = _webViewUtils.get();
    }

}
