/*
 * Fills the injected fields of a DpsWebViewGestureListener that already exists; the null provide
 * key means the graph cannot construct one itself. Besides TrackerService, it links the members
 * binding of OnGestureListener.SimpleOnGestureListener so that fields declared on the superclass
 * are injected too.
 */
package air.com.joongang.jsunday.A2013.webview;

import air.com.joongang.jsunday.A2013.analytics.TrackerService;
import air.com.joongang.jsunday.A2013.folioview.gesture.OnGestureListener;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Dagger Adapter that can inject DpsWebViewGestureListener members.
 */
public final class DpsWebViewGestureListener$$InjectAdapter extends Binding<DpsWebViewGestureListener> implements MembersInjector<DpsWebViewGestureListener> {
	private Binding<TrackerService> _trackerService;
	private Binding<OnGestureListener.SimpleOnGestureListener> supertype;

	public DpsWebViewGestureListener$$InjectAdapter() {
		super(null, "members/air.com.joongang.jsunday.A2013.webview.DpsWebViewGestureListener", false, DpsWebViewGestureListener.class);
	}

	@Override
	public void attach(Linker linker) {
		_trackerService = (Binding<TrackerService>) linker.requestBinding("air.com.joongang.jsunday.A2013.analytics.TrackerService", DpsWebViewGestureListener.class);
		// The members/ key asks for field injection of the parent type rather than a provider of
		// it.
		supertype = (Binding<OnGestureListener.SimpleOnGestureListener>) linker.requestBinding("members/air.com.joongang.jsunday.A2013.folioview.gesture.OnGestureListener$SimpleOnGestureListener", DpsWebViewGestureListener.class, false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> set, Set<Binding<?>> set2) {
		set2.add(_trackerService);
		set2.add(supertype);
	}

	@Override
	public void injectMembers(DpsWebViewGestureListener object) {
		object._trackerService = _trackerService.get();
		// The field on this class is set first, then the superclass binding fills whatever the
		// parent class declares for injection.
		supertype.injectMembers(object);
	}
}
