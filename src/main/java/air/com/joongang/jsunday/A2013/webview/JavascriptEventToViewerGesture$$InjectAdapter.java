/*
 * Dagger binding that fills the one injected field of JavascriptEventToViewerGesture. attach looks
 * up the FolioViewGestureDetector binding, getDependencies reports it for field injection, and
 * injectMembers copies its value into the object, so attach must run first.
 */
package air.com.joongang.jsunday.A2013.webview;

import air.com.joongang.jsunday.A2013.folioview.gesture.FolioViewGestureDetector;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * The <code>JavascriptEventToViewerGesture$$InjectAdapter</code> class
 * is the Compiler-generated class que hace el
 * manejo de las dependencias de Dagger.
 */
public final class JavascriptEventToViewerGesture$$InjectAdapter extends Binding<JavascriptEventToViewerGesture>
    implements MembersInjector<JavascriptEventToViewerGesture> {
  private Binding<FolioViewGestureDetector> _centralGestureDetector;

  public JavascriptEventToViewerGesture$$InjectAdapter() {
    // The provide key is null and the class does not implement Provider, so this binding only
    // injects into instances created elsewhere, as the constructor that takes a web view requires.
    super(null, "members/air.com.joongang.jsunday.A2013.webview.JavascriptEventToViewerGesture", false,
        JavascriptEventToViewerGesture.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker theLinker) {
    _centralGestureDetector = (Binding<FolioViewGestureDetector>) theLinker.requestBinding(
        "air.com.joongang.jsunday.A2013.folioview.gesture.FolioViewGestureDetector",
        JavascriptEventToViewerGesture.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> theGetBindings, Set<Binding<?>> theInjectBindings) {
    theInjectBindings.add(_centralGestureDetector);
  }

  @Override
  public void injectMembers(JavascriptEventToViewerGesture theObject) {
    theObject._centralGestureDetector = _centralGestureDetector.get();
  }

}
