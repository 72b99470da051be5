/*
 * Dagger binding that supplies the singleton AuthenticationHandlerFactory and fills its
 * LibraryModel field. The linker calls attach first to resolve the LibraryModel binding, and
 * getDependencies then reports that binding as a members dependency. Only after attach can get or
 * injectMembers run, because both read the resolved binding.
 */
package air.com.joongang.jsunday.A2013.auth;

import air.com.joongang.jsunday.A2013.library.model.LibraryModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AuthenticationHandlerFactory$$InjectAdapter
    extends Binding<air.com.joongang.jsunday.A2013.auth.AuthenticationHandlerFactory>
    implements MembersInjector<air.com.joongang.jsunday.A2013.auth.AuthenticationHandlerFactory>,
    Provider<air.com.joongang.jsunday.A2013.auth.AuthenticationHandlerFactory>
{
    private Binding<air.com.joongang.jsunday.A2013.library.model.LibraryModel> _libraryModel;

    public AuthenticationHandlerFactory$$InjectAdapter()
    {
        // Passes the provide key, the members key used for field-only injection, true to mark the
        // binding as singleton, and the class that requires it.
        super("air.com.joongang.jsunday.A2013.auth.AuthenticationHandlerFactory",
            "members/air.com.joongang.jsunday.A2013.auth.AuthenticationHandlerFactory", true,
            AuthenticationHandlerFactory.class
        );
    }

    @Override
    public void attach(Linker linker)
    {
        _libraryModel = (Binding<LibraryModel>)linker.requestBinding(
            "air.com.joongang.jsunday.A2013.library.model.LibraryModel",
            AuthenticationHandlerFactory.class
        );
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
            // Listed as a members dependency rather than a get dependency, because the factory
            // receives it through a field after its no-arg constructor has run.
            injectMembersBindings.add(_libraryModel);
    }

    /**
     * @return a new instance of AuthenticationHandlerFactory, complete with the dependencies injected.
     */
    @Override
    public AuthenticationHandlerFactory get()
    {
        AuthenticationHandlerFactory result = new AuthenticationHandlerFactory();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(AuthenticationHandlerFactory object)
    {
            object._libraryModel = this._libraryModel.get();
    }
}
