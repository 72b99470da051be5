/*
 * Fills the three injected fields of an existing DpsWebViewJavascriptInterface,
 * NavigationController, ExternalIntentHandler and ThreadUtils, from the Dagger graph. The null
 * provide key means the graph cannot construct this type; callers create it and then request
 * member injection. attach resolves each binding by class-name key, getDependencies lists all
 * three in the second set, the one for members injection, and injectMembers copies each binding's
 * value into the matching field. attach must have run first, since injectMembers dereferences the
 * stored bindings.
 */
package air.com.joongang.jsunday.A2013.webview;

import air.com.joongang.jsunday.A2013.folioview.controller.NavigationController;
import air.com.joongang.jsunday.A2013.utils.ExternalIntentHandler;
import air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Dagger Adapter that can inject DpsWebViewJavascriptInterface members.
 */
public final class DpsWebViewJavascriptInterface$$InjectAdapter extends Binding<DpsWebViewJavascriptInterface> implements MembersInjector<DpsWebViewJavascriptInterface> {
  private Binding<NavigationController> _navigationController;
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  private Binding<ThreadUtils> _threadUtils;

  public DpsWebViewJavascriptInterface$$InjectAdapter() {
    super(null, "members/air.com.joongang.jsunday.A2013.webview.DpsWebViewJavascriptInterface", false, DpsWebViewJavascriptInterface.class);
  }

  @Override
  public void attach(Linker linker) {
    _navigationController = (Binding<NavigationController>) linker.requestBinding("air.com.joongang.jsunday.A2013.folioview.controller.NavigationController", DpsWebViewJavascriptInterface.class);
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.ExternalIntentHandler", DpsWebViewJavascriptInterface.class);
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils", DpsWebViewJavascriptInterface.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> set, Set<Binding<?>> set2) {
    set2.add(_navigationController);
    set2.add(_externalIntentHandler);
    set2.add(_threadUtils);
  }

  @Override
  public void injectMembers(DpsWebViewJavascriptInterface object) {
    object._navigationController = _navigationController.get();
    object._externalIntentHandler = _externalIntentHandler.get();
    // No superclass binding is linked here, so only these three fields are set.
    object._threadUtils = _threadUtils.get();
  }
}
