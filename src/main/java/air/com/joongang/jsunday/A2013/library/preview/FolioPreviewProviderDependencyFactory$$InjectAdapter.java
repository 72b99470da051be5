/*
 * Dagger binding that builds FolioPreviewProviderDependencyFactory in two stages. The six
 * constructor arguments are resolved and passed in first. The _helper field is then set by
 * injectMembers. attach must run before get or injectMembers, because both read the bindings it
 * stores.
 */
package air.com.joongang.jsunday.A2013.library.preview;

import air.com.joongang.jsunday.A2013.distribution.DistributionService;
import air.com.joongang.jsunday.A2013.image.BitmapFactory;
import air.com.joongang.jsunday.A2013.persistence.ApplicationOpenHelper;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.utils.FileUtils;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;
import air.com.joongang.jsunday.A2013.utils.factories.StreamFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link air.com.joongang.jsunday.A2013.library.preview.FolioPreviewProviderDependencyFactory}
 */
public final class FolioPreviewProviderDependencyFactory$$InjectAdapter
    extends Binding<FolioPreviewProviderDependencyFactory>
    implements MembersInjector<FolioPreviewProviderDependencyFactory>, Provider<FolioPreviewProviderDependencyFactory>{

  private Binding<SignalFactory> signalFactory;
  private Binding<BackgroundExecutor> executor;
  private Binding<FileUtils> fileUtils;
  private Binding<BitmapFactory> bitmapFactory;
  private Binding<StreamFactory> streamFactory;
  private Binding<DistributionService> distributionService;
  private Binding<ApplicationOpenHelper> helper;

  public FolioPreviewProviderDependencyFactory$$InjectAdapter() {
    // Provide key and members key name the same class; the true flag marks the binding as
    // singleton-scoped.
    super("air.com.joongang.jsunday.A2013.library.preview.FolioPreviewProviderDependencyFactory", "members/air.com.joongang.jsunday.A2013.library.preview.FolioPreviewProviderDependencyFactory", true, FolioPreviewProviderDependencyFactory.class);
  }

  @Override
  public void attach(Linker linker) {
    // Resolves all seven bindings by fully qualified type name, with the factory class as the
    // requester.
    signalFactory = (Binding<SignalFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.signal.SignalFactory", FolioPreviewProviderDependencyFactory.class);
    executor = (Binding<BackgroundExecutor>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor", FolioPreviewProviderDependencyFactory.class);
    fileUtils = (Binding<FileUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.FileUtils", FolioPreviewProviderDependencyFactory.class);
    bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.image.BitmapFactory", FolioPreviewProviderDependencyFactory.class);
    streamFactory = (Binding<StreamFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.factories.StreamFactory", FolioPreviewProviderDependencyFactory.class);
    distributionService = (Binding<DistributionService>) linker.requestBinding("air.com.joongang.jsunday.A2013.distribution.DistributionService", FolioPreviewProviderDependencyFactory.class);
    helper = (Binding<ApplicationOpenHelper>) linker.requestBinding("air.com.joongang.jsunday.A2013.persistence.ApplicationOpenHelper", FolioPreviewProviderDependencyFactory.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The six constructor arguments are reported in getBindings, while the helper goes into
    // injectMembersBindings because it is only ever set on a field.
    getBindings.add(signalFactory);
    getBindings.add(executor);
    getBindings.add(fileUtils);
    getBindings.add(bitmapFactory);
    getBindings.add(streamFactory);
    getBindings.add(distributionService);
    injectMembersBindings.add(helper);
  }

  @Override
  public FolioPreviewProviderDependencyFactory get() {
    // Arguments are passed in the constructor's order: signal factory, executor, file utils,
    // bitmap factory, stream factory, distribution service.
    FolioPreviewProviderDependencyFactory result = new FolioPreviewProviderDependencyFactory(signalFactory.get(), executor.get(), fileUtils.get(), bitmapFactory.get(), streamFactory.get(), distributionService.get());
    // Field injection happens after construction, so _helper is still null inside the constructor;
    // createDiskCache needs it and must not run before this point.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FolioPreviewProviderDependencyFactory object) {
    // Assigns the helper straight into the package-visible field; nothing else is injected.
    object._helper = helper.get();
  }

}
