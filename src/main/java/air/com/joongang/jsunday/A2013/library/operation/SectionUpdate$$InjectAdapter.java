/*
 * Dagger binding that builds SectionUpdate objects and fills their injected fields. attach has to
 * run first so that the FolioFactory binding and the members binding of BaseSectionDownload are
 * looked up. get calls the no-argument constructor and then injectMembers, which sets
 * _folioFactory before handing the object to the BaseSectionDownload binding for the inherited
 * fields.
 */
package air.com.joongang.jsunday.A2013.library.operation;

import air.com.joongang.jsunday.A2013.model.FolioFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link air.com.joongang.jsunday.A2013.library.operation.SectionUpdate}
 * 
 */
public final class SectionUpdate$$InjectAdapter extends Binding<SectionUpdate>
	implements
		MembersInjector<SectionUpdate>,
		Provider<SectionUpdate>
{
	private Binding<FolioFactory> _folioFactory;
	private Binding<BaseSectionDownload> supertype;

	/**
	 * The binding has both a provide key and a members key, is not a singleton, and names
	 * SectionUpdate as the class that requires it.
	 */
	public SectionUpdate$$InjectAdapter()
	{
		super("air.com.joongang.jsunday.A2013.library.operation.SectionUpdate",
				"members/air.com.joongang.jsunday.A2013.library.operation.SectionUpdate", false,
				SectionUpdate.class);
	}

	@Override
	public void attach(Linker linker)
	{
		_folioFactory = (Binding<FolioFactory>) linker.requestBinding(
				"air.com.joongang.jsunday.A2013.model.FolioFactory", SectionUpdate.class);
		// Requested as a library binding that need not have injections of its own; it only
		// supplies the inherited fields.
		supertype = (Binding<BaseSectionDownload>) linker
				.requestBinding(
						"members/air.com.joongang.jsunday.A2013.library.operation.BaseSectionDownload",
						SectionUpdate.class, false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> injectedBindings, Set<Binding<?>> dependencies)
	{
		dependencies.add(_folioFactory);
		dependencies.add(supertype);
	}

	@Override
	public SectionUpdate get()
	{
		SectionUpdate result = new SectionUpdate();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(SectionUpdate object)
	{
		object._folioFactory = _folioFactory.get();
		supertype.injectMembers(object);
	}

}
