package air.com.joongang.jsunday.A2013.content.overlays.web;

import air.com.joongang.jsunday.A2013.content.delegates.ContentLifecycleDelegateFactory;
import air.com.joongang.jsunday.A2013.webview.DpsAbstractWebView;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for members of WebOverlayView. Dagger uses this to inject dependencies into these
 * types.
 */
public final class WebOverlayView$$InjectAdapter extends Binding<WebOverlayView>
         implements
            MembersInjector<WebOverlayView>
{
   private Binding<ContentLifecycleDelegateFactory> _contentLifecycleDelegateFactory;
   private Binding<DpsAbstractWebView> supertype;

   public WebOverlayView$$InjectAdapter()
   {
      // Members-only binding: the provide key is null and the members key names this class, so
      // Dagger can inject fields but cannot construct instances.
      super(null, "members/air.com.joongang.jsunday.A2013.content.overlays.web.WebOverlayView", false,
               WebOverlayView.class);
   }

   /**
    * Used internally by Dagger to bind this type to a Linker. You shouldn't need to invoke this
    * method.
    */
   @Override
   public void attach(final Linker linker)
   {
      _contentLifecycleDelegateFactory =
               (Binding<ContentLifecycleDelegateFactory>) linker
                        .requestBinding("air.com.joongang.jsunday.A2013.content.delegates.ContentLifecycleDelegateFactory",
                                 WebOverlayView.class);
      // Requests the superclass members binding so inherited @Inject fields of DpsAbstractWebView
      // are also filled.
      supertype =
               (Binding<DpsAbstractWebView>) linker.requestBinding(
                        "members/air.com.joongang.jsunday.A2013.webview.DpsAbstractWebView", WebOverlayView.class,
                        false, true);
   }

   /**
    * Used internally by Dagger to retrieve dependencies of this binding. You shouldn't need to
    * invoke this method.
    */
   @Override
   public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings)
   {
      // Both bindings are member dependencies. Nothing is added to getBindings because there is no
      // constructor injection.
      injectMembersBindings.add(_contentLifecycleDelegateFactory);
      injectMembersBindings.add(supertype);
   }

   /**
    * Used internally by Dagger to inject members into a WebOverlayView instance. You shouldn't need
    * to invoke this method.
    */
   @Override
   public void injectMembers(final WebOverlayView object)
   {
      // This class's own field is set first, then injection is passed to the superclass binding.
      object._contentLifecycleDelegateFactory = _contentLifecycleDelegateFactory.get();
      supertype.injectMembers(object);
   }
}
