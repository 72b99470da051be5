/*
 * Provides the injection service with its dependencies: get() builds it by passing a
 * BackgroundExecutor to its constructor and then assigns its ActivityLifecycleService field.
 * attach must run before get or injectMembers, because both bindings stay null until the linker
 * supplies them.
 */
package air.com.joongang.jsunday.A2013.content.overlays.binding;

import air.com.joongang.jsunday.A2013.utils.ActivityLifecycleService;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.MembersInjector 'public class XXX extends Binding<XXX> implements Provider<XXX>, MembersInjector<XXX> '} suitable for
 * field and method injections.
 *
 */
public final class OverlayBindingActionService$$InjectAdapter extends Binding<OverlayBindingActionService>  implements Provider<OverlayBindingActionService>, MembersInjector<OverlayBindingActionService>{
  /**
   * Needed for construction; it is read in get() before the instance exists.
   */
  private Binding<BackgroundExecutor> executorBinding;
  /**
   * Needed only for field injection; it is read in injectMembers.
   */
  private Binding<ActivityLifecycleService> activityLifecycleServiceBinding;
  public OverlayBindingActionService$$InjectAdapter() {
    super("air.com.joongang.jsunday.A2013.content.overlays.binding.OverlayBindingActionService", "members/air.com.joongang.jsunday.A2013.content.overlays.binding.OverlayBindingActionService", true, OverlayBindingActionService.class);
  }
  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")  public void attach(Linker linker) {
    executorBinding = (Binding<BackgroundExecutor>)linker.requestBinding("air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor", OverlayBindingActionService.class);
    activityLifecycleServiceBinding = (Binding<ActivityLifecycleService>)linker.requestBinding("air.com.joongang.jsunday.A2013.utils.ActivityLifecycleService", OverlayBindingActionService.class);
  }
  /**
   * Used internally retrieve dependencies .
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    // The executor goes into the get set because the constructor needs it, while the lifecycle
    // service only fills a field after construction and so belongs to the members set.
    getBindings.add(executorBinding);
    injectMembersBindings.add(activityLifecycleServiceBinding);
  }
  @Override
  public OverlayBindingActionService get() {
    OverlayBindingActionService result = new OverlayBindingActionService(executorBinding.get());
    // The constructor also asks the application graph to inject itself, so by the time this runs
    // the field may already hold a value; this assigns it again.
    injectMembers(result);
    return result;
  }
  @Override
  public void injectMembers(OverlayBindingActionService object) {
    object._activityLifecycleService = activityLifecycleServiceBinding.get();
  }
}
