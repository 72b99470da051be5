/*
 * Dagger binding that builds SdcardBrowserActivity and fills its injected fields. attach asks the
 * Linker for the TrackerService and FolioOpenController bindings and for the members binding of
 * DpsActivity. getDependencies reports all three as members-injection dependencies. injectMembers
 * sets the two fields and then hands the object to the DpsActivity binding so the superclass
 * fields are filled too. attach must run before get or injectMembers, because the binding fields
 * stay null until then.
 */
package air.com.joongang.jsunday.A2013.placeholder;

import air.com.joongang.jsunday.A2013.analytics.TrackerService;
import air.com.joongang.jsunday.A2013.library.FolioOpenController;
import air.com.joongang.jsunday.A2013.utils.DpsActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SdcardBrowserActivity$$InjectAdapter extends
		Binding<SdcardBrowserActivity> implements
		MembersInjector<SdcardBrowserActivity>,
		Provider<SdcardBrowserActivity> {
	private Binding<TrackerService> _trackerService;
	private Binding<FolioOpenController> _folioOpenController;
	private Binding<DpsActivity> supertype;

	public SdcardBrowserActivity$$InjectAdapter() {
		// The first key serves provide requests and the "members/" key serves field injection.
		// false marks the binding as not a singleton.
		super(
				"air.com.joongang.jsunday.A2013.placeholder.SdcardBrowserActivity",
				"members/air.com.joongang.jsunday.A2013.placeholder.SdcardBrowserActivity",
				false, SdcardBrowserActivity.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		_trackerService = (Binding<TrackerService>) linker
				.requestBinding(
						"air.com.joongang.jsunday.A2013.analytics.TrackerService",
						SdcardBrowserActivity.class);
		_folioOpenController = (Binding<FolioOpenController>) linker
				.requestBinding(
						"air.com.joongang.jsunday.A2013.library.FolioOpenController",
						SdcardBrowserActivity.class);
		// This uses the members key, so DpsActivity's own field injection is reused instead of
		// being repeated here.
		supertype = (Binding<DpsActivity>) linker.requestBinding(
				"members/air.com.joongang.jsunday.A2013.utils.DpsActivity",
				SdcardBrowserActivity.class, false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings,
			Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_trackerService);
		injectMembersBindings.add(_folioOpenController);
		injectMembersBindings.add(supertype);
	}

	@Override
	public SdcardBrowserActivity get() {
		SdcardBrowserActivity result = new SdcardBrowserActivity();
		// A new instance is filled exactly as injection into an existing object would fill it.
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(SdcardBrowserActivity object) {
		object._trackerService = _trackerService.get();
		object._folioOpenController = _folioOpenController.get();
		// The subclass fields are set first, and the superclass fields after them.
		supertype.injectMembers(object);
	}

}
