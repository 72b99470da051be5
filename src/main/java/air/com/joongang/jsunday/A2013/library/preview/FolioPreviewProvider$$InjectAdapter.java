/*
 * Dagger binding that builds a FolioPreviewProvider through its constructor. The linker calls
 * attach to resolve the three dependency bindings. getDependencies reports them as constructor
 * dependencies, and get combines their values into a new provider, so attach must run before get.
 */
package air.com.joongang.jsunday.A2013.library.preview;

import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link air.com.joongang.jsunday.A2013.library.preview.FolioPreviewProvider}
 */
public final class FolioPreviewProvider$$InjectAdapter
    extends Binding<FolioPreviewProvider>
    implements Provider<FolioPreviewProvider>{

  private Binding<FolioPreviewProviderDependencyFactory> dependencyFactory;
  private Binding<SignalFactory> signalFactory;
  private Binding<BackgroundExecutor> executor;

  public FolioPreviewProvider$$InjectAdapter() {
    // Passes the provide key and the members key for the class; the true flag marks the binding as
    // singleton-scoped.
    super("air.com.joongang.jsunday.A2013.library.preview.FolioPreviewProvider", "members/air.com.joongang.jsunday.A2013.library.preview.FolioPreviewProvider", true, FolioPreviewProvider.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each binding is looked up by the dependency's fully qualified name, with
    // FolioPreviewProvider.class as the requesting class.
    dependencyFactory = (Binding<FolioPreviewProviderDependencyFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.library.preview.FolioPreviewProviderDependencyFactory", FolioPreviewProvider.class);
    signalFactory = (Binding<SignalFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.signal.SignalFactory", FolioPreviewProvider.class);
    executor = (Binding<BackgroundExecutor>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor", FolioPreviewProvider.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three are constructor arguments, so they go into getBindings; injectMembersBindings
    // stays empty because the provider has no injected fields.
    getBindings.add(dependencyFactory);
    getBindings.add(signalFactory);
    getBindings.add(executor);
  }

  @Override
  public FolioPreviewProvider get() {
    // Builds a new instance from the current dependency values; this throws if attach has not set
    // the binding fields.
    FolioPreviewProvider result = new FolioPreviewProvider(dependencyFactory.get(), signalFactory.get(), executor.get());
    return result;
  }

}
