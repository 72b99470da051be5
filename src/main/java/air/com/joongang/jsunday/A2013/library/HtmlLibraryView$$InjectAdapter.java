/*
 * Member injector for HtmlLibraryView that fills two fields, WebViewUtils and
 * ExternalIntentHandler, from bindings that the linker resolves in attach. With a null provide key
 * it cannot construct the view. It only injects into an instance passed to injectMembers. Both
 * bindings are reported as member dependencies, so the graph knows about them before injection.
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
public final class HtmlLibraryView$$InjectAdapter extends Binding<air.com.joongang.jsunday.A2013.library.HtmlLibraryView> implements MembersInjector<air.com.joongang.jsunday.A2013.library.HtmlLibraryView> {
    private Binding<air.com.joongang.jsunday.A2013.web.WebViewUtils> _webViewUtils;
    private Binding<air.com.joongang.jsunday.A2013.utils.ExternalIntentHandler> _externalIntentHandler;

    public HtmlLibraryView$$InjectAdapter() {
        super(null, "members/air.com.joongang.jsunday.A2013.library.HtmlLibraryView", false, air.com.joongang.jsunday.A2013.library.HtmlLibraryView.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each dependency is requested separately by its class-name key, with HtmlLibraryView
        // named as the class that requires it.
        _webViewUtils = (Binding<air.com.joongang.jsunday.A2013.web.WebViewUtils>)linker.requestBinding("air.com.joongang.jsunday.A2013.web.WebViewUtils", air.com.joongang.jsunday.A2013.library.HtmlLibraryView.class);
        _externalIntentHandler = (Binding<air.com.joongang.jsunday.A2013.utils.ExternalIntentHandler>)linker.requestBinding("air.com.joongang.jsunday.A2013.utils.ExternalIntentHandler", air.com.joongang.jsunday.A2013.library.HtmlLibraryView.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_webViewUtils);
        injectMembersBindings.add(_externalIntentHandler);
    }

    @Override
    public void injectMembers(air.com.joongang.jsunday.A2013.library.HtmlLibraryView object) {
        // Each field takes its binding's get() result; if attach has not run, these binding fields
        // are null and injection fails.
        object._webViewUtils = _webViewUtils.get();
        object._externalIntentHandler = _externalIntentHandler.get();
    }

}
