/*
 * Fills the injected fields of FullscreenVideoActivity for the Dagger dependency-injection
 * library. attach looks up each binding by its string key, and getDependencies reports those
 * bindings to the graph. injectMembers then sets the two fields and hands the same object to the
 * superclass's members binding. attach must run before get or injectMembers, because the binding
 * fields stay null until then.
 */
package air.com.joongang.jsunday.A2013.content.overlays;

import air.com.joongang.jsunday.A2013.folioview.model.FolioViewModel;
import air.com.joongang.jsunday.A2013.utils.DeviceUtils;
import air.com.joongang.jsunday.A2013.utils.DpsActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for members/air.com.joongang.jsunday.A2013.content.overlays.FullscreenVideoActivity
 */
public final class FullscreenVideoActivity$$InjectAdapter extends Binding<FullscreenVideoActivity>
	implements MembersInjector<FullscreenVideoActivity>, Provider<FullscreenVideoActivity>
{

	private Binding<FolioViewModel> _folioViewModel;
	private Binding<DeviceUtils> _deviceUtils;
	private Binding<DpsActivity> supertype;

	public FullscreenVideoActivity$$InjectAdapter()
	{
		// Takes the provide key, the members key, the singleton flag and the class that needs the
		// binding; false means each get builds a new activity.
		super("air.com.joongang.jsunday.A2013.content.overlays.FullscreenVideoActivity", "members/air.com.joongang.jsunday.A2013.content.overlays.FullscreenVideoActivity", false, FullscreenVideoActivity.class);
	}

	/**
	 * Used internally to link bindings/providers together at run time
	 * according to their dependency graph.
	 */
	@Override
	public void attach(Linker linker)
	{
		_folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("air.com.joongang.jsunday.A2013.folioview.model.FolioViewModel", FullscreenVideoActivity.class);
		_deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.DeviceUtils", FullscreenVideoActivity.class);
		// The "members/" key with the two extra flags asks for DpsActivity's own field injector
		// rather than a provider, so the superclass's fields are linked as well.
		supertype = (Binding<DpsActivity>) linker.requestBinding("members/air.com.joongang.jsunday.A2013.utils.DpsActivity", FullscreenVideoActivity.class, false, true);
	}

	/**
	 * Used internally obtain dependency information, such as for cyclical
	 * graph detection.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		// All three bindings are member-injection dependencies and none are constructor
		// dependencies, because the activity is built with its no-argument constructor.
		injectMembersBindings.add(_folioViewModel);
		injectMembersBindings.add(_deviceUtils);
		injectMembersBindings.add(supertype);
	}

	@Override
	public FullscreenVideoActivity get()
	{
		FullscreenVideoActivity result = new FullscreenVideoActivity();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(FullscreenVideoActivity object)
	{
		object._folioViewModel = _folioViewModel.get();
		object._deviceUtils = _deviceUtils.get();
		// The superclass's fields are filled after this class's two fields.
		supertype.injectMembers(object);
	}

}
