/*
 * Dagger members binding for SignIn: it fills the fields of a SignIn made elsewhere but cannot
 * construct one. attach looks up the AuthenticationProvider and LibraryModel bindings plus the
 * members binding of Operation. injectMembers sets both fields and then lets the Operation binding
 * fill the inherited ones.
 */
package air.com.joongang.jsunday.A2013.library.operation;

import air.com.joongang.jsunday.A2013.auth.AuthenticationProvider;
import air.com.joongang.jsunday.A2013.library.model.LibraryModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link air.com.joongang.jsunday.A2013.library.operation.SignIn}
 * 
 */
public final class SignIn$$InjectAdapter extends Binding<SignIn>
	implements
		MembersInjector<SignIn>
{
	private Binding<AuthenticationProvider> _authenticationProvider;
	private Binding<LibraryModel> _libraryModel;
	private Binding<Operation> supertype;

	public SignIn$$InjectAdapter()
	{
		// The provide key is null and the class doesn't implement Provider, since SignIn's
		// constructor takes arguments and carries no @Inject, so callers must construct it
		// themselves.
		super(null, "members/air.com.joongang.jsunday.A2013.library.operation.SignIn", false,
				SignIn.class);
	}

	@Override
	public void attach(Linker linker)
	{
		_authenticationProvider = (Binding<AuthenticationProvider>) linker
				.requestBinding("air.com.joongang.jsunday.A2013.auth.AuthenticationProvider",
						SignIn.class);
		_libraryModel = (Binding<LibraryModel>) linker.requestBinding(
				"air.com.joongang.jsunday.A2013.library.model.LibraryModel", SignIn.class);
		// Requested as a library binding that need not have injections of its own; it only fills
		// the fields SignIn inherits from Operation.
		supertype = (Binding<Operation>) linker.requestBinding(
				"members/air.com.joongang.jsunday.A2013.library.operation.Operation", SignIn.class,
				false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> injectedBindings, Set<Binding<?>> dependencies)
	{
		dependencies.add(_authenticationProvider);
		dependencies.add(_libraryModel);
		dependencies.add(supertype);
	}

	@Override
	public void injectMembers(SignIn object)
	{
		// The two SignIn fields are set before the inherited ones are injected.
		object._authenticationProvider = _authenticationProvider.get();
		object._libraryModel = _libraryModel.get();
		supertype.injectMembers(object);
	}

}
