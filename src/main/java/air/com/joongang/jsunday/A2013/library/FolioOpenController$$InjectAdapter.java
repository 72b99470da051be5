/*
 * Binding that both builds and fills FolioOpenController. get() calls the no-argument constructor
 * and then injectMembers, which copies the settings service from the binding resolved in attach.
 * The constructor registers a provide key as well as a members key, and the true flag marks the
 * binding as a singleton, matching the class's @Singleton annotation.
 */
package air.com.joongang.jsunday.A2013.library;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger generated binding stub.
 * Used to avoid reflection for member injection.
 */
public final class FolioOpenController$$InjectAdapter extends Binding<air.com.joongang.jsunday.A2013.library.FolioOpenController> implements MembersInjector<air.com.joongang.jsunday.A2013.library.FolioOpenController>, Provider<air.com.joongang.jsunday.A2013.library.FolioOpenController> {
    private Binding<air.com.joongang.jsunday.A2013.configuration.SettingsService> _settingsService;

    public FolioOpenController$$InjectAdapter() {
        super("air.com.joongang.jsunday.A2013.library.FolioOpenController", "members/air.com.joongang.jsunday.A2013.library.FolioOpenController", true, air.com.joongang.jsunday.A2013.library.FolioOpenController.class);
    }

    @Override
    public void attach(Linker linker) {
        // Both get and injectMembers dereference _settingsService, so attach has to run first.
        _settingsService = (Binding<air.com.joongang.jsunday.A2013.configuration.SettingsService>)linker.requestBinding("air.com.joongang.jsunday.A2013.configuration.SettingsService", air.com.joongang.jsunday.A2013.library.FolioOpenController.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // The settings service is listed only as a members dependency, because the constructor
        // takes no arguments.
        injectMembersBindings.add(_settingsService);
    }

    @Override
    public air.com.joongang.jsunday.A2013.library.FolioOpenController get() {
        // The field is set only after construction, so the controller's constructor must not use
        // _settingsService.
        air.com.joongang.jsunday.A2013.library.FolioOpenController result = new air.com.joongang.jsunday.A2013.library.FolioOpenController();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(air.com.joongang.jsunday.A2013.library.FolioOpenController object) {
        object._settingsService = _settingsService.get();
    }

}
