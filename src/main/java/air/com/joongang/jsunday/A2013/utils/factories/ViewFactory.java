/*
 * Creates scroll, article and folio drawer views for a context. Two of them are inflated from
 * layouts, and the article view is built in code.
 */
package air.com.joongang.jsunday.A2013.utils.factories;

import air.com.joongang.jsunday.A2013.R;
import air.com.joongang.jsunday.A2013.folioview.toc.TocListView;
import air.com.joongang.jsunday.A2013.folioview.view.ArticleView;
import air.com.joongang.jsunday.A2013.folioview.view.FolioDrawerLayout;
import air.com.joongang.jsunday.A2013.folioview.view.ScrollView2D;

import android.content.Context;
import android.view.LayoutInflater;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ViewFactory {
	
	@Inject
	public ViewFactory() {}
	
	public ScrollView2D createScrollView(Context context)
	{
		// Inflating with a null root ignores the layout root's layout_ attributes. The cast fails
		// if the root is another view type.
		return (ScrollView2D)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.scroll_view_2d, null);
	}
	
	public ArticleView createArticleView(Context context)
	{
		return new ArticleView(context);
	}
	
	public FolioDrawerLayout createFolioView(Context context)
	{
		FolioDrawerLayout layout = (FolioDrawerLayout)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.folio_drawer_layout, null);
		TocListView toc = (TocListView)layout.findViewById(R.id.folio_toc_list_view);
		// Hands the TocListView inside the layout a reference to the drawer layout that contains
		// it.
		toc.setDrawerLayout(layout);
		
		return layout;
	}
	
}
