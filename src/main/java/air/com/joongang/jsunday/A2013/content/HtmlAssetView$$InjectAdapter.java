/*
 * Dagger members injector for HtmlAssetView. attach requests three field bindings plus the members
 * binding of DpsAbstractWebView. getDependencies reports all four as members dependencies.
 * injectMembers sets the three fields and then hands the same object to the superclass binding.
 * attach must run first, since injectMembers reads the bindings it stores.
 */
package air.com.joongang.jsunday.A2013.content;

import air.com.joongang.jsunday.A2013.content.delegates.ContentLifecycleDelegateFactory;
import air.com.joongang.jsunday.A2013.utils.NetworkUtils;
import air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils;
import air.com.joongang.jsunday.A2013.webview.DpsAbstractWebView;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class HtmlAssetView$$InjectAdapter extends Binding<HtmlAssetView> implements MembersInjector<HtmlAssetView>
{
	private Binding<ContentLifecycleDelegateFactory> _contentLifecycleDelegateFactory;
	private Binding<NetworkUtils> _networkUtils;
	private Binding<ThreadUtils> _threadUtils;
	private Binding<DpsAbstractWebView> supertype;

	public HtmlAssetView$$InjectAdapter()
	{
		// The null provide key makes this a members-only binding that never creates an
		// HtmlAssetView.
		super(null, "members/air.com.joongang.jsunday.A2013.content.HtmlAssetView", false, HtmlAssetView.class);
	}

	@Override
	public void attach(Linker linker)
	{
		_contentLifecycleDelegateFactory = (Binding<ContentLifecycleDelegateFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.content.delegates.ContentLifecycleDelegateFactory", HtmlAssetView.class);
		_networkUtils = (Binding<NetworkUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.NetworkUtils", HtmlAssetView.class);
		_threadUtils = (Binding<ThreadUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils", HtmlAssetView.class);
		// Passing false for the must-have-injections flag lets the superclass binding resolve even
		// when DpsAbstractWebView declares no injected fields of its own.
		supertype = (Binding<DpsAbstractWebView>) linker.requestBinding("members/air.com.joongang.jsunday.A2013.webview.DpsAbstractWebView", HtmlAssetView.class, false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> bindings, Set<Binding<?>> membersBindings)
	{
		membersBindings.add(_contentLifecycleDelegateFactory);
		membersBindings.add(_networkUtils);
		membersBindings.add(_threadUtils);
		membersBindings.add(supertype);
	}

	@Override
	public void injectMembers(HtmlAssetView object)
	{
		object._contentLifecycleDelegateFactory = _contentLifecycleDelegateFactory.get();
		object._networkUtils = _networkUtils.get();
		object._threadUtils = _threadUtils.get();
		// This runs after the three assignments and chains injection up the hierarchy, so
		// inherited fields are filled as well.
		supertype.injectMembers(object);
	}

}
