/*
 * Supplies PreviewCachingStrategyFactory instances to the Dagger object graph. attach resolves the
 * FolioPreviewProvider binding through the linker. get then builds the factory with its
 * no-argument constructor and fills the provider field through injectMembers. attach must run
 * before get or injectMembers, since both read the binding it stores.
 */
package air.com.joongang.jsunday.A2013.library;

import air.com.joongang.jsunday.A2013.library.preview.FolioPreviewProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing a factory strategy used to create {@link
 * PreviewCachingStrategy} objects.
 */
public final class PreviewCachingStrategyFactory$$InjectAdapter extends Binding<PreviewCachingStrategyFactory> implements MembersInjector<PreviewCachingStrategyFactory>, Provider<PreviewCachingStrategyFactory> {
  private Binding<FolioPreviewProvider> _folioPreviewProvider;

  public PreviewCachingStrategyFactory$$InjectAdapter() {
    // Registers both the provide key and the members key for the class. The true flag asks for one
    // shared instance, matching @Singleton on PreviewCachingStrategyFactory.
    super("air.com.joongang.jsunday.A2013.library.PreviewCachingStrategyFactory", "members/air.com.joongang.jsunday.A2013.library.PreviewCachingStrategyFactory", true, PreviewCachingStrategyFactory.class);
  }

  @Override
  public void attach(Linker linker) {
    _folioPreviewProvider = (Binding<FolioPreviewProvider>) linker.requestBinding("air.com.joongang.jsunday.A2013.library.preview.FolioPreviewProvider", PreviewCachingStrategyFactory.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The provider is used only for field injection, never for construction, so it goes into the
    // members set and getBindings stays empty.
    injectMembersBindings.add(_folioPreviewProvider);
  }

  @Override
  public PreviewCachingStrategyFactory get() {
    PreviewCachingStrategyFactory result = new PreviewCachingStrategyFactory();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PreviewCachingStrategyFactory object) {
    object._folioPreviewProvider = _folioPreviewProvider.get();
  }
}
