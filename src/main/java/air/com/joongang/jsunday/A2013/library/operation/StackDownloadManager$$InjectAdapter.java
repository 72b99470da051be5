/*
 * Dagger adapter that builds and injects StackDownloadManager. attach asks the Linker for one
 * binding per dependency, and getDependencies reports them split into constructor and field needs.
 * get creates the manager with the Context and then fills its six injected fields. attach must run
 * before get or injectMembers, because both read the binding fields it sets.
 */
package air.com.joongang.jsunday.A2013.library.operation;

import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.image.BitmapFactory;
import air.com.joongang.jsunday.A2013.library.FolioOpenController;
import air.com.joongang.jsunday.A2013.library.preview.FolioPreviewProvider;
import air.com.joongang.jsunday.A2013.utils.NotificationHelper;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing a type that can be injected or provided.
 */
public final class StackDownloadManager$$InjectAdapter extends Binding<StackDownloadManager> implements Provider<StackDownloadManager>, MembersInjector<StackDownloadManager> {
  /**
   * The only binding passed to the constructor; the other six fields feed injectMembers.
   */
  private Binding<Context> contextBinding;
  private Binding<BackgroundExecutor> executorBinding;
  private Binding<FolioOpenController> folioOpenControllerBinding;
  private Binding<NotificationHelper> notificationHelperBinding;
  private Binding<FolioPreviewProvider> folioPreviewProviderBinding;
  private Binding<BitmapFactory> bitmapFactoryBinding;
  private Binding<SettingsService> settingsServiceBinding;

  public StackDownloadManager$$InjectAdapter() {
    // The arguments are the provider key, the members-injection key, a false singleton flag and
    // the class; get below builds a new manager on every call.
    super("air.com.joongang.jsunday.A2013.library.operation.StackDownloadManager", "members/air.com.joongang.jsunday.A2013.library.operation.StackDownloadManager", false, StackDownloadManager.class);
  }

  /**
   * Used internally to link bindings/providers together.
   */
  @Override
  public void attach(Linker linker) {
    // Each dependency is requested by its fully qualified type name, with StackDownloadManager
    // named as the type that requires it.
    contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", StackDownloadManager.class);
    executorBinding = (Binding<BackgroundExecutor>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor", StackDownloadManager.class);
    folioOpenControllerBinding = (Binding<FolioOpenController>) linker.requestBinding("air.com.joongang.jsunday.A2013.library.FolioOpenController", StackDownloadManager.class);
    notificationHelperBinding = (Binding<NotificationHelper>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.NotificationHelper", StackDownloadManager.class);
    folioPreviewProviderBinding = (Binding<FolioPreviewProvider>) linker.requestBinding("air.com.joongang.jsunday.A2013.library.preview.FolioPreviewProvider", StackDownloadManager.class);
    bitmapFactoryBinding = (Binding<BitmapFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.image.BitmapFactory", StackDownloadManager.class);
    settingsServiceBinding = (Binding<SettingsService>) linker.requestBinding("air.com.joongang.jsunday.A2013.configuration.SettingsService", StackDownloadManager.class);
  }

  /**
   * Registers any library dependencies that are needed to inject the specified type.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Context goes into getBindings because the constructor consumes it; the rest go into
    // injectMembersBindings to match the field assignments in injectMembers.
    getBindings.add(contextBinding);
    injectMembersBindings.add(executorBinding);
    injectMembersBindings.add(folioOpenControllerBinding);
    injectMembersBindings.add(notificationHelperBinding);
    injectMembersBindings.add(folioPreviewProviderBinding);
    injectMembersBindings.add(bitmapFactoryBinding);
    injectMembersBindings.add(settingsServiceBinding);
  }

  /**
   * Returns a provided instance.
   */
  @Override
  public StackDownloadManager get() {
    // The constructor itself calls the application graph's inject on the new object, and
    // injectMembers then assigns the same six fields again.
    StackDownloadManager result = new StackDownloadManager(contextBinding.get());
    injectMembers(result);
    return result;
  }

  /**
   * Injects any member fields annotated with {@code @Inject}.
   */
  @Override
  public void injectMembers(StackDownloadManager object) {
    // Writes the manager's package-private fields directly, so this adapter must stay in the same
    // package as the class it injects.
    object._executor = executorBinding.get();
    object._folioOpenController = folioOpenControllerBinding.get();
    object._notificationHelper = notificationHelperBinding.get();
    object._folioPreviewProvider = folioPreviewProviderBinding.get();
    object._bitmapFactory = bitmapFactoryBinding.get();
    object._settingsService = settingsServiceBinding.get();
  }
}
