/*
 * Supplies ContentFactory instances to the Dagger object graph and fills their fields. attach
 * looks up one binding per dependency by its fully qualified class name, and getDependencies
 * reports those seven bindings to the graph. get builds a bare instance and hands it to
 * injectMembers, which copies each binding's value into the matching field. attach has to run
 * before get or injectMembers, because the binding fields stay null until it does.
 */
package air.com.joongang.jsunday.A2013.content;

import air.com.joongang.jsunday.A2013.folioview.controller.FolioViewUtils;
import air.com.joongang.jsunday.A2013.folioview.model.FolioViewModel;
import air.com.joongang.jsunday.A2013.image.BitmapFactory;
import air.com.joongang.jsunday.A2013.pdf.PdfManager;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.utils.ActivityLifecycleService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/** 
* A {@code Binding<ContentFactory>} implementation which satisfies
* Dagger's infrastructure requirements including:
*
* <ul>
* <li>Implementing Provider&lt;ContentFactory&gt; for JIT bindings.
* <li>Reporting as a valid implementation of Binding&lt;ContentFactory&gt;
* for reflective type lookups.
* <li>Linking against dependent bindings.
* </ul>
*/
public final class ContentFactory$$InjectAdapter extends Binding<ContentFactory> implements MembersInjector<ContentFactory>, Provider<ContentFactory> {
  /**
   * Each field holds the linked binding for the ContentFactory field of the same name. All of them
   * are null until attach runs.
   */
  private Binding<RendererFactory> _rendererFactory;
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<BitmapFactory> _bitmapFactory;
  private Binding<PdfManager> _pdfManager;
  private Binding<FolioViewModel> _folioViewModel;
  private Binding<SignalFactory> _signalFactory;
  private Binding<ActivityLifecycleService> _activityLifecycleService;

  public ContentFactory$$InjectAdapter() {
    // The provider key is the class's full name, and the members key is the same name with a
    // "members/" prefix. The true flag marks the binding as a singleton, which matches the
    // @Singleton annotation on ContentFactory.
    super("air.com.joongang.jsunday.A2013.content.ContentFactory", "members/air.com.joongang.jsunday.A2013.content.ContentFactory", true, ContentFactory.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each lookup key is a dependency's fully qualified class name, and ContentFactory.class is
    // passed as the requester of every binding. The unchecked cast relies on the key naming
    // exactly the type the field expects.
    _rendererFactory = (Binding<RendererFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.content.RendererFactory", ContentFactory.class);
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.folioview.controller.FolioViewUtils", ContentFactory.class);
    _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.image.BitmapFactory", ContentFactory.class);
    _pdfManager = (Binding<PdfManager>) linker.requestBinding("air.com.joongang.jsunday.A2013.pdf.PdfManager", ContentFactory.class);
    _folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("air.com.joongang.jsunday.A2013.folioview.model.FolioViewModel", ContentFactory.class);
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.signal.SignalFactory", ContentFactory.class);
    _activityLifecycleService = (Binding<ActivityLifecycleService>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.ActivityLifecycleService", ContentFactory.class);
  }

  /**
   * Returns the binding's member dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All seven go into injectMembersBindings and none into getBindings, because ContentFactory is
    // built through a no-argument constructor and gets every dependency by field injection.
    injectMembersBindings.add(_rendererFactory);
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(_bitmapFactory);
    injectMembersBindings.add(_pdfManager);
    injectMembersBindings.add(_folioViewModel);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_activityLifecycleService);
  }

  /**
   * Returns a fully-injected instance of this binding.
   */
  @Override
  public ContentFactory get() {
    // The constructor takes nothing, so every injected field is still null while it runs and is
    // only set by the next call.
    ContentFactory result = new ContentFactory();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any member fields on the given instance
   * using the member injections declared by this binding.
   */
  @Override
  public void injectMembers(ContentFactory object) {
    // Each value comes from its binding's get(). Whether that value is shared or fresh depends on
    // the scope of that dependency's binding, not on this adapter.
    object._rendererFactory = _rendererFactory.get();
    object._folioViewUtils = _folioViewUtils.get();
    object._bitmapFactory = _bitmapFactory.get();
    object._pdfManager = _pdfManager.get();
    object._folioViewModel = _folioViewModel.get();
    object._signalFactory = _signalFactory.get();
    object._activityLifecycleService = _activityLifecycleService.get();
  }
}
