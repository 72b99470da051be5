package air.com.joongang.jsunday.A2013.content;

import air.com.joongang.jsunday.A2013.utils.ActivityLifecycleService;
import air.com.joongang.jsunday.A2013.utils.MediaUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<MediaPlaybackManager>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * Injecting MediaPlaybackManager.class members.
 * Providing MediaPlaybackManager.class instances.
 */
public final class MediaPlaybackManager$$InjectAdapter extends Binding<MediaPlaybackManager>
    implements MembersInjector<MediaPlaybackManager>, Provider<MediaPlaybackManager> {
  /**
   * Both fields are members-injected after construction, so the constructor cannot rely on them
   * through this path.
   */
  private Binding<ActivityLifecycleService> _activityLifecycleService;
  private Binding<MediaUtils> _mediaUtils;

  public MediaPlaybackManager$$InjectAdapter() {
    // The trailing true marks the binding as a singleton, matching the @Singleton class.
    super("air.com.joongang.jsunday.A2013.content.MediaPlaybackManager", "members/air.com.joongang.jsunday.A2013.content.MediaPlaybackManager", true, MediaPlaybackManager.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    _activityLifecycleService = (Binding<ActivityLifecycleService>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.ActivityLifecycleService", MediaPlaybackManager.class);
    _mediaUtils = (Binding<MediaUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.MediaUtils", MediaPlaybackManager.class);
  }

  /**
   * Used internally retrieve a list of dependencies for the {@code @Inject}
   * constructor and the instance's fields and methods.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both dependencies are listed only as member bindings because the constructor takes no
    // arguments.
    injectMembersBindings.add(_activityLifecycleService);
    injectMembersBindings.add(_mediaUtils);
  }

  /**
   * Returns a fully injected instance of MediaPlaybackManager.
   *
   * Injectee instance will be fully constructed and items annotated
   * with @Inject will be injected into the methods and members.
   */
  @Override public MediaPlaybackManager get() {
    // The no-argument constructor also injects itself from the application graph when one exists,
    // so members may be set twice.
    MediaPlaybackManager result = new MediaPlaybackManager();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any @Inject annotated fields and methods in the provided
   * instance of MediaPlaybackManager. Does not inject the
   * super class.
   */
  @Override public void injectMembers(MediaPlaybackManager object) {
    object._activityLifecycleService = _activityLifecycleService.get();
    object._mediaUtils = _mediaUtils.get();
  }
}
