package air.com.joongang.jsunday.A2013.content.overlays.binding;

import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.MembersInjector} implementation that injects the members of
 * OverlayActionTasks.ParallelActionTask via a {@code Binding}.
 */
public final class OverlayActionTasks$ParallelActionTask$$InjectAdapter extends Binding<OverlayActionTasks.ParallelActionTask> implements MembersInjector<OverlayActionTasks.ParallelActionTask> {
  private Binding<BackgroundExecutor> _backgroundExecutor;

  public OverlayActionTasks$ParallelActionTask$$InjectAdapter() {
    // Members-only binding key built from the binary nested-class name of ParallelActionTask.
    super(null, "members/air.com.joongang.jsunday.A2013.content.overlays.binding.OverlayActionTasks$ParallelActionTask", false, OverlayActionTasks.ParallelActionTask.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // Requested by fully qualified type name, with the task class given as the one asking for it.
    _backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor", OverlayActionTasks.ParallelActionTask.class);
  }

  /**
   * Invoked to retrieve the direct dependencies of a binding.  It uses
   * the linking information established via attach() to return the
   * dependencies.  The caller can then call the dependency's getDependencies
   * method and recursively walk the tree.
   */
  @Override
  public void getDependencies(Set<Binding<?>> injectableBindings, Set<Binding<?>> dependencies) {
    dependencies.add(_backgroundExecutor);
  }

  /**
   * Injects any {@code @Inject} members on {@code object}.
   */
  @Override
  public void injectMembers(OverlayActionTasks.ParallelActionTask object) {
    // Sets the executor that runActions submits children to; it must be set before run is called.
    object._backgroundExecutor = _backgroundExecutor.get();
  }
}
