/*
 * Builds the reader's controllers with plain constructor calls, so each call returns a new
 * instance. As a singleton it holds the injected settings service, signal factory and view
 * utilities, and it passes these only to the HUD controller and the back-stack manager; folio,
 * article and content controllers get nothing but the caller's arguments.
 */
package air.com.joongang.jsunday.A2013.folioview.controller;

import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.foliomodel.Dimension;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;

import android.app.Activity;
import android.content.Context;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates the reader's controllers.
 */
@Singleton
public class ViewControllerFactory
{
	@Inject
	SettingsService _settingsService;
	@Inject
	SignalFactory _signalFactory;
	@Inject
	FolioViewUtils _folioViewUtils;

	@Inject
	public ViewControllerFactory()
	{
	}

	public FolioViewController createFolioController(Folio folio, Context context)
	{
		return new FolioViewController(folio, context);
	}

	/**
	 * The last argument is the size HTML articles are scaled to fill, or null when they keep the
	 * folio's size.
	 */
	public ArticleViewController createArticleController(Article article, int index, Context context, int distanceFromFocusArticle,
		boolean visibleToUser, float scale, Dimension scaleHtmlArticlesToFillDimension)
	{
		return new ArticleViewController(article, index, context, distanceFromFocusArticle, visibleToUser, scale, scaleHtmlArticlesToFillDimension);
	}

	public ArticleContentViewController createArticleContentController(Article article, Context context, int distanceFromFocusArticle,
		boolean visibleToUser, float scale, Dimension scaleHtmlArticlesToFillDimension)
	{
		// Unlike the article controller, the content controller takes no index; the other
		// arguments keep the same order.
		return new ArticleContentViewController(article, context, distanceFromFocusArticle, visibleToUser, scale, scaleHtmlArticlesToFillDimension);
	}

	public HudViewController createHudController(Activity activity)
	{
		return new HudViewController(activity, _settingsService);
	}

	public FolioBackStackManager createBackStackManager(Folio folio)
	{
		// The manager gets this singleton's own signal factory and view utilities, so every
		// manager shares those objects.
		return new FolioBackStackManager(folio, _signalFactory, _folioViewUtils);
	}
}
