/*
 * Dagger members injector for CrossfadeView: attach resolves the ThreadUtils binding through the
 * linker, getDependencies reports it as a members dependency, and injectMembers copies its value
 * into the view's package-visible field, so attach must run before injectMembers.
 */
package air.com.joongang.jsunday.A2013.content;

import air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class CrossfadeView$$InjectAdapter extends Binding<CrossfadeView> implements MembersInjector<CrossfadeView>
{
	private Binding<ThreadUtils> _threadUtils;

	public CrossfadeView$$InjectAdapter()
	{
		// The null provide key means this binding only fills fields of an existing CrossfadeView
		// and never constructs one.
		super(null, "members/air.com.joongang.jsunday.A2013.content.CrossfadeView", false, CrossfadeView.class);
	}

	@Override
	public void attach(Linker linker)
	{
		_threadUtils = (Binding<ThreadUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils", CrossfadeView.class);
	}

	@Override
	public void getDependencies(Set<Binding<?>> bindings, Set<Binding<?>> membersBindings)
	{
		membersBindings.add(_threadUtils);
	}

	@Override
	public void injectMembers(CrossfadeView object)
	{
		object._threadUtils = _threadUtils.get();
	}

}
