/*
 * Lets the dependency graph create BackgroundAudioService and fill its two injected fields.
 * attach() looks up the MediaPlaybackManager and OverlayFactory bindings by key, getDependencies()
 * reports them as member-injection dependencies, and injectMembers() copies their values into the
 * service. attach() must run before get() or injectMembers(), since both read the bindings it
 * sets.
 */
package air.com.joongang.jsunday.A2013.content.overlays;

import air.com.joongang.jsunday.A2013.content.MediaPlaybackManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class BackgroundAudioService$$InjectAdapter extends Binding<BackgroundAudioService> implements Provider<BackgroundAudioService>, MembersInjector<BackgroundAudioService> {

    private Binding<MediaPlaybackManager> _mediaPlaybackManager;
    private Binding<OverlayFactory> _overlayFactory;

    public BackgroundAudioService$$InjectAdapter() {
        // The first key lets the graph provide new instances. The second names member injection,
        // which onCreate uses through inject(this) because Android itself constructs the service.
        super("air.com.joongang.jsunday.A2013.content.overlays.BackgroundAudioService", "members/air.com.joongang.jsunday.A2013.content.overlays.BackgroundAudioService", false, BackgroundAudioService.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        _mediaPlaybackManager = (Binding<MediaPlaybackManager>) linker.requestBinding("air.com.joongang.jsunday.A2013.content.MediaPlaybackManager", BackgroundAudioService.class);
        _overlayFactory = (Binding<OverlayFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.content.overlays.OverlayFactory", BackgroundAudioService.class);
    }

    /**
     * Adds the member injection dependencies to the given sets.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_mediaPlaybackManager);
        injectMembersBindings.add(_overlayFactory);
    }

    /**
     * Returns the fully injected instance.
     */
    @Override
    public BackgroundAudioService get() {
        BackgroundAudioService result = new BackgroundAudioService();
        injectMembers(result);
        return result;
    }

    /**
     * Injects members on {@code object}.
     */
    @Override
    public void injectMembers(BackgroundAudioService object) {
        // Writes the fields directly, which works because the service declares them without
        // private.
        object._mediaPlaybackManager = _mediaPlaybackManager.get();
        object._overlayFactory = _overlayFactory.get();
    }

}
