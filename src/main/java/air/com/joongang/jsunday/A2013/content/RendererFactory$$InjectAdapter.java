/*
 * Lets Dagger build and fill a RendererFactory. attach looks up one binding per dependency, and
 * getDependencies reports those bindings. get then calls the constructor with the executor and
 * assigns the five member fields. attach must run before get or injectMembers, because until then
 * every binding field is null.
 */
package air.com.joongang.jsunday.A2013.content;

import air.com.joongang.jsunday.A2013.folioview.controller.FolioViewUtils;
import air.com.joongang.jsunday.A2013.image.BitmapFactory;
import air.com.joongang.jsunday.A2013.pdf.PdfManager;
import air.com.joongang.jsunday.A2013.utils.FileUtils;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;
import air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Creates {@code InjectAdapter}s for injectable members and
 * constructor parameters.
 */
public final class RendererFactory$$InjectAdapter extends Binding<RendererFactory> implements MembersInjector<RendererFactory>, Provider<RendererFactory> {
  private Binding<BitmapFactory> bitmapFactoryBinding;
  private Binding<FileUtils> fileUtilsBinding;
  private Binding<FolioViewUtils> folioViewUtilsBinding;
  private Binding<PdfManager> pdfManagerBinding;
  private Binding<ThreadUtils> threadUtilsBinding;
  private Binding<BackgroundExecutor> executorBinding;

  public RendererFactory$$InjectAdapter() {
    // The first key provides the factory and the second injects its members. true marks the
    // binding as a singleton, which matches the @Singleton on RendererFactory.
    super(
        "air.com.joongang.jsunday.A2013.content.RendererFactory", "members/air.com.joongang.jsunday.A2013.content.RendererFactory", true, RendererFactory.class);
  }

  /**
   * Used internally to link bindings/providers together.
   */
  @Override public void attach(Linker linker) {
    // Each binding is requested by the fully qualified name of its type, with RendererFactory
    // passed as the class that needs it.
    executorBinding = (Binding<BackgroundExecutor>)
        linker.requestBinding("air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor", RendererFactory.class);
    pdfManagerBinding = (Binding<PdfManager>)
        linker.requestBinding("air.com.joongang.jsunday.A2013.pdf.PdfManager", RendererFactory.class);
    folioViewUtilsBinding = (Binding<FolioViewUtils>)
        linker.requestBinding("air.com.joongang.jsunday.A2013.folioview.controller.FolioViewUtils", RendererFactory.class);
    bitmapFactoryBinding = (Binding<BitmapFactory>)
        linker.requestBinding("air.com.joongang.jsunday.A2013.image.BitmapFactory", RendererFactory.class);
    threadUtilsBinding = (Binding<ThreadUtils>)
        linker.requestBinding("air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils", RendererFactory.class);
    fileUtilsBinding = (Binding<FileUtils>)
        linker.requestBinding("air.com.joongang.jsunday.A2013.utils.FileUtils", RendererFactory.class);
  }

  /**
   * Used internally to retrieve dependencies.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only the executor is a constructor argument, so it alone goes into the get set. The other
    // five are needed only to inject fields.
    getBindings.add(executorBinding);
    injectMembersBindings.add(pdfManagerBinding);
    injectMembersBindings.add(folioViewUtilsBinding);
    injectMembersBindings.add(bitmapFactoryBinding);
    injectMembersBindings.add(threadUtilsBinding);
    injectMembersBindings.add(fileUtilsBinding);
  }

  /**
   * Returns a fully-initialized instance of this class.
   */
  @Override public RendererFactory get() {
    // The constructor builds both schedulers from the executor, so the executor must be resolved
    // before construction. The remaining fields are set afterwards.
    RendererFactory result = new RendererFactory(executorBinding.get());
    injectMembers(result);
    return result;
  }

  /**
   * Injects any member fields down this type's supertype chain.
   */
  @Override public void injectMembers(RendererFactory object) {
    // Direct assignment works because the injected fields in RendererFactory are package-private
    // and this adapter is in the same package.
    object._pdfManager = pdfManagerBinding.get();
    object._folioViewUtils = folioViewUtilsBinding.get();
    object._bitmapFactory = bitmapFactoryBinding.get();
    object._threadUtils = threadUtilsBinding.get();
    object._fileUtils = fileUtilsBinding.get();
  }
}
