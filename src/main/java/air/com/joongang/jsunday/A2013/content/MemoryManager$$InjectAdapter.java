package air.com.joongang.jsunday.A2013.content;

import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.utils.DeviceUtils;
import air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<MemoryManager>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * Injecting MemoryManager.class members.
 * Providing MemoryManager.class instances.
 */
public final class MemoryManager$$InjectAdapter extends Binding<MemoryManager>
    implements MembersInjector<MemoryManager>, Provider<MemoryManager> {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<SignalFactory> _signalFactory;

  public MemoryManager$$InjectAdapter() {
    super("air.com.joongang.jsunday.A2013.content.MemoryManager", "members/air.com.joongang.jsunday.A2013.content.MemoryManager", true, MemoryManager.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    // SignalFactory is a constructor dependency, the other two are field dependencies.
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.signal.SignalFactory", MemoryManager.class);
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.DeviceUtils", MemoryManager.class);
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils", MemoryManager.class);
  }

  /**
   * Used internally retrieve a list of dependencies for the {@code @Inject}
   * constructor and the instance's fields and methods.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The constructor parameter goes in getBindings, the fields in injectMembersBindings.
    getBindings.add(_signalFactory);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_threadUtils);
  }

  /**
   * Returns a fully injected instance of MemoryManager.
   *
   * Injectee instance will be fully constructed and items annotated
   * with @Inject will be injected into the methods and members.
   */
  @Override public MemoryManager get() {
    // The constructor injects itself from the application graph and reads _deviceUtils, so that
    // graph must exist before this runs.
    MemoryManager result = new MemoryManager(_signalFactory.get());
    injectMembers(result);
    return result;
  }

  /**
   * Injects any @Inject annotated fields and methods in the provided
   * instance of MemoryManager. Does not inject the
   * super class.
   */
  @Override public void injectMembers(MemoryManager object) {
    // Fields are set again after construction, replacing what the constructor injected.
    object._deviceUtils = _deviceUtils.get();
    object._threadUtils = _threadUtils.get();
  }
}
