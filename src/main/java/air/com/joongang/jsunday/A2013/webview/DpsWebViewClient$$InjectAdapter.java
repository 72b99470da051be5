/*
 * Supplies DpsWebViewClient to the Dagger graph: attach looks up the bindings for NetworkUtils and
 * NavigationController, getDependencies reports them as member-injection needs, and get builds the
 * client and then fills its two fields. The false flag means each request gets a new client rather
 * than a shared one. attach has to run before get or injectMembers, since both read the bindings
 * it stores.
 */
package air.com.joongang.jsunday.A2013.webview;

import air.com.joongang.jsunday.A2013.folioview.controller.NavigationController;
import air.com.joongang.jsunday.A2013.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger Adapter that can inject DpsWebViewClient members.
 */
public final class DpsWebViewClient$$InjectAdapter extends Binding<DpsWebViewClient> implements Provider<DpsWebViewClient>, MembersInjector<DpsWebViewClient> {
	private Binding<NetworkUtils> _networkUtils;
	private Binding<NavigationController> _navigationController;

	public DpsWebViewClient$$InjectAdapter() {
		super("air.com.joongang.jsunday.A2013.webview.DpsWebViewClient", "members/air.com.joongang.jsunday.A2013.webview.DpsWebViewClient", false, DpsWebViewClient.class);
	}

	@Override
	public void attach(Linker linker) {
		_networkUtils = (Binding<NetworkUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.NetworkUtils", DpsWebViewClient.class);
		_navigationController = (Binding<NavigationController>) linker.requestBinding("air.com.joongang.jsunday.A2013.folioview.controller.NavigationController", DpsWebViewClient.class);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_networkUtils);
		injectMembersBindings.add(_navigationController);
	}

	@Override
	public DpsWebViewClient get() {
		DpsWebViewClient result = new DpsWebViewClient();
		// Fields are filled after construction, so the DpsWebViewClient constructor cannot see
		// either dependency.
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(DpsWebViewClient object) {
		object._networkUtils = _networkUtils.get();
		object._navigationController = _navigationController.get();
	}
}
