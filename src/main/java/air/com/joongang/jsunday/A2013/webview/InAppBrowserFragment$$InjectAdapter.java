/*
 * Dagger binding for InAppBrowserFragment that both creates the fragment and fills its three
 * injected fields. The linker calls attach first to look up the bindings for WebViewUtils,
 * ExternalIntentHandler and WebViewClientFactory. getDependencies then reports those bindings, and
 * get or injectMembers copy each binding's value into the fragment's package-private fields, so
 * attach must run before either.
 */
package air.com.joongang.jsunday.A2013.webview;

import air.com.joongang.jsunday.A2013.utils.ExternalIntentHandler;
import air.com.joongang.jsunday.A2013.web.WebViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * The <code>InAppBrowserFragment$$InjectAdapter</code> class
 * is the Compiler-generated class que hace el
 * manejo de dependencias de Dagger.
 */
public final class InAppBrowserFragment$$InjectAdapter extends Binding<InAppBrowserFragment>
    implements MembersInjector<InAppBrowserFragment>, Provider<InAppBrowserFragment> {
  private Binding<WebViewUtils> _webViewUtils;
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  private Binding<WebViewClientFactory> _webViewClientFactory;

  public InAppBrowserFragment$$InjectAdapter() {
    // Both the provide key and the members key name the fragment; false marks the binding as not a
    // singleton, so each get call builds a new fragment.
    super("air.com.joongang.jsunday.A2013.webview.InAppBrowserFragment", "members/air.com.joongang.jsunday.A2013.webview.InAppBrowserFragment", false,
        InAppBrowserFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker theLinker) {
    _webViewUtils = (Binding<WebViewUtils>) theLinker.requestBinding(
        "air.com.joongang.jsunday.A2013.web.WebViewUtils",
        InAppBrowserFragment.class);
    _externalIntentHandler = (Binding<ExternalIntentHandler>) theLinker.requestBinding(
        "air.com.joongang.jsunday.A2013.utils.ExternalIntentHandler",
        InAppBrowserFragment.class);
    _webViewClientFactory = (Binding<WebViewClientFactory>) theLinker.requestBinding(
        "air.com.joongang.jsunday.A2013.webview.WebViewClientFactory",
        InAppBrowserFragment.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> theGetBindings, Set<Binding<?>> theInjectBindings) {
    // All three go in the inject set rather than the get set because they are needed only for
    // field injection, not by a constructor.
    theInjectBindings.add(_webViewUtils);
    theInjectBindings.add(_externalIntentHandler);
    theInjectBindings.add(_webViewClientFactory);
  }

  @Override
  public InAppBrowserFragment get() {
    InAppBrowserFragment result = new InAppBrowserFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(InAppBrowserFragment theObject) {
    theObject._webViewUtils = _webViewUtils.get();
    theObject._externalIntentHandler = _externalIntentHandler.get();
    theObject._webViewClientFactory = _webViewClientFactory.get();
  }

}
