/*
 * Dagger binding that fills the five injected fields of a ContentImpl. The linker first calls
 * attach, which resolves each dependency by its type-name key. getDependencies then reports all of
 * them as members-injection dependencies, so the graph can check them. injectMembers copies each
 * resolved instance into the object's package-private fields. The adapter only injects fields, so
 * the ContentImpl instance must be built elsewhere.
 */
package air.com.joongang.jsunday.A2013.model;

import air.com.joongang.jsunday.A2013.persistence.PersistenceManager;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.utils.FileUtils;
import air.com.joongang.jsunday.A2013.utils.StorageUtils;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

@SuppressWarnings("all")
public final class ContentImpl$$InjectAdapter extends Binding<ContentImpl> implements MembersInjector<ContentImpl> {
  private Binding<PersistenceManager> _persistenceManager;
  private Binding<SignalFactory> _signalFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<FileUtils> _fileUtils;
  private Binding<StorageUtils> _storageUtils;

  public ContentImpl$$InjectAdapter() {
    // The provide key is null and only the members key is given, so this binding can fill fields
    // but cannot create instances; false marks it as not a singleton.
    super(null, "members/air.com.joongang.jsunday.A2013.model.ContentImpl", false, ContentImpl.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key is the fully qualified type name, and ContentImpl.class is passed as the class that
    // requires the binding.
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("air.com.joongang.jsunday.A2013.persistence.PersistenceManager", ContentImpl.class);
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.signal.SignalFactory", ContentImpl.class);
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor", ContentImpl.class);
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.FileUtils", ContentImpl.class);
    _storageUtils = (Binding<StorageUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.StorageUtils", ContentImpl.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_persistenceManager);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_storageUtils);
  }

  @Override
  public void injectMembers(ContentImpl object) {
    // Depends on attach having run first; before that, every binding field is still null.
    object._persistenceManager = _persistenceManager.get();
    object._signalFactory = _signalFactory.get();
    object._executor = _executor.get();
    object._fileUtils = _fileUtils.get();
    object._storageUtils = _storageUtils.get();
  }
}
