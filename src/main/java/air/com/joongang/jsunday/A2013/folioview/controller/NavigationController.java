package air.com.joongang.jsunday.A2013.folioview.controller;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.WebViewActivity;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.foliomodel.Dimension;
import air.com.joongang.jsunday.A2013.foliomodel.LayoutType;
import air.com.joongang.jsunday.A2013.folioview.model.FolioViewModel;
import air.com.joongang.jsunday.A2013.library.FolioOpenController;
import air.com.joongang.jsunday.A2013.library.model.LibraryModel;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.model.ScrollPosition;
import air.com.joongang.jsunday.A2013.utils.ExternalIntentHandler;
import air.com.joongang.jsunday.A2013.utils.UriUtils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Moves the reader: sets the folio's position (the article in view) and the articles' positions
 * (the page in view), which the views follow, and follows links.
 * <p>
 * Links: {@code navto://<article id>} opens an article of the current folio at its start,
 * {@code navto://<article id>#<page>} at a page (from 0, in reading order), and {@code navto://<article id>#<name>}
 * at a named anchor of an HTML article. {@code goto://<folio id or product id>[/<article id>][#...]}
 * opens a viewable folio of the library, at an article if one is named. Web and file links meant
 * for the app open in its browser, other links in the activity the system finds for them.
 */
@Singleton
public class NavigationController
{
	public enum ArticleBoundary
	{
		FIRST,
		LAST
	}

	public enum SetFolioPositionOptions
	{
		RESET_ARTICLE_POSITION
	}

	@Inject
	FolioViewModel _folioViewModel;
	@Inject
	FolioViewUtils _folioViewUtils;
	@Inject
	LibraryModel _libraryModel;
	@Inject
	FolioOpenController _folioOpenController;
	@Inject
	ExternalIntentHandler _externalIntentHandler;

	@Inject
	public NavigationController()
	{
	}

	/**
	 * Brings the article into view; it shows at its own current position.
	 */
	public void setFolioPosition(Article article)
	{
		setFolioPosition(article, null);
	}

	/**
	 * Brings the article into view; with RESET_ARTICLE_POSITION it shows from its beginning.
	 */
	public void setFolioPosition(Article article, SetFolioPositionOptions options)
	{
		Folio folio = article.getFolio();
		// The reset runs before the folio check below, so an article not found in its folio still
		// gets its position reset.
		if (options == SetFolioPositionOptions.RESET_ARTICLE_POSITION)
			setArticlePosition(article, beginningOf(article));

		int index = folio.getArticles().indexOf(article);
		if (index < 0)
		{
			DpsLog.w(DpsLogCategory.FOLIO_CONTROLLER, "Article %s is not in folio %s", article.getId(), folio.getId());
			return;
		}

		// Articles sit side by side, one folio width each: a width of 768 and index 3 give an
		// offset of 2304.
		int offset = _folioViewUtils.getCurrentFolioDimensions(folio).width * index;
		folio.setScrollPosition(new ScrollPosition(offset, index, index, index), this, false);
	}

	/**
	 * Puts the article at its first or last page.
	 */
	public void setArticlePosition(Article article, ArticleBoundary boundary)
	{
		// The floor of one keeps the last page at 0, not -1, when the page count is 0.
		int pages = Math.max(1, _folioViewUtils.getCurrentArticleNumberOfPages(article));
		setArticlePage(article, boundary == ArticleBoundary.FIRST ? 0 : pages - 1);
	}

	/**
	 * Follows a navto link within the current folio.
	 */
	public void handleNavToUri(Uri uri)
	{
		Folio folio = _folioViewModel.getCurrentFolio();
		if (folio == null)
		{
			DpsLog.w(DpsLogCategory.HYPERLINKS, "Ignoring %s: no folio is open", uri);
			return;
		}

		Article article = findArticle(folio, uri.getAuthority());
		if (article == null)
		{
			DpsLog.w(DpsLogCategory.HYPERLINKS, "Ignoring %s: folio %s has no such article", uri, folio.getId());
			return;
		}
		navigateTo(article, uri.getFragment());
	}

	/**
	 * Follows a goto link to a folio of the library, which must be viewable.
	 */
	public void handleGoToUri(Uri uri)
	{
		Folio target = null;
		String folioKey = uri.getAuthority();
		// The key may be a folio id or a product id; the first folio in the library's iteration
		// order that matches wins.
		for (Folio folio : _libraryModel.getFolios().values())
		{
			if (folioKey != null && (folioKey.equals(folio.getId()) || folioKey.equals(folio.getProductId())))
			{
				target = folio;
				break;
			}
		}
		if (target == null || !target.isViewable())
		{
			DpsLog.w(DpsLogCategory.HYPERLINKS, "Ignoring %s: no viewable folio %s in the library", uri, folioKey);
			return;
		}

		List<String> segments = uri.getPathSegments();
		// Only the first path segment names the article. With no segment, or an unknown id, the
		// folio opens at its own position.
		Article article = segments.isEmpty() ? null : findArticle(target, segments.get(0));
		// The article's position is set on the target folio before the folio is opened.
		if (article != null)
			navigateTo(article, uri.getFragment());

		if (target != _folioViewModel.getCurrentFolio())
			_folioOpenController.openFolio(target);
	}

	/**
	 * Follows a link: navto and goto links move the reader; web and file links meant for the app
	 * open in its browser, other links in the activity the system finds for them.
	 */
	public void handleUri(Uri uri, boolean openInApp)
	{
		String scheme = uri.getScheme();
		// A link without a scheme matches neither branch and falls through to the external
		// handler.
		if ("navto".equalsIgnoreCase(scheme))
		{
			handleNavToUri(uri);
			return;
		}
		if ("goto".equalsIgnoreCase(scheme))
		{
			handleGoToUri(uri);
			return;
		}

		Activity activity = MainApplication.getCurrentActivity();
		// Opening in the app needs an activity and a web or file link; everything else goes to the
		// external handler.
		if (openInApp && activity != null && (UriUtils.isHttpUri(uri) || UriUtils.isFileUri(uri)))
		{
			DpsLog.d(DpsLogCategory.HYPERLINKS, "Opening %s in the app", uri);
			Intent intent = new Intent(activity, WebViewActivity.class);
			intent.putExtra("url", uri.toString());
			activity.startActivity(intent);
			return;
		}

		Folio folio = _folioViewModel.getCurrentFolio();
		_externalIntentHandler.handleUriWithAnalytics(uri, folio != null ? folio.getId() : null, null);
	}

	/**
	 * The fragment names a page (a number) or an anchor; without one the article opens at its
	 * beginning.
	 */
	private void navigateTo(Article article, String fragment)
	{
		Integer page = null;
		if (fragment != null)
		{
			try
			{
				// Signed numbers such as "-2" parse too; the clamp below turns them into page 0.
				// Any other text is taken as an anchor name, and the article then opens at its
				// beginning.
				page = Integer.valueOf(fragment);
			}
			catch (NumberFormatException e)
			{
				article.setNamedAnchor(fragment);
			}
		}

		if (page != null)
		{
			int pages = Math.max(1, _folioViewUtils.getCurrentArticleNumberOfPages(article));
			// The page is clamped into range: with 5 pages, "#9" gives page 4.
			page = Math.max(0, Math.min(pages - 1, page));
			// Pages of horizontal articles of right-bound folios are counted from the right.
			setArticlePage(article, beginningOf(article) == ArticleBoundary.LAST ? pages - 1 - page : page);
			// Without the reset option, the page just set is kept.
			setFolioPosition(article);
		}
		else
		{
			setFolioPosition(article, SetFolioPositionOptions.RESET_ARTICLE_POSITION);
		}
	}

	private void setArticlePage(Article article, int page)
	{
		Dimension dimension = _folioViewUtils.getCurrentFolioDimensions(article.getFolio());
		int pageSize = isHorizontal(article) ? dimension.width : dimension.height;
		// Vertical articles page by height: a height of 1024 and page 2 give 2048.
		article.setScrollPosition(new ScrollPosition(pageSize * page, page, page, page), this, false);
	}

	/**
	 * Horizontal articles of right-bound folios begin at their last (rightmost) page.
	 */
	private ArticleBoundary beginningOf(Article article)
	{
		return article.getFolio().isRightBinding() && isHorizontal(article) ? ArticleBoundary.LAST : ArticleBoundary.FIRST;
	}

	private boolean isHorizontal(Article article)
	{
		return _folioViewUtils.getCurrentArticleLayoutPolicy(article) == LayoutType.HORIZONTAL;
	}

	private static Article findArticle(Folio folio, String id)
	{
		if (id == null)
			return null;
		for (Article article : folio.getArticles())
		{
			if (id.equals(article.getId()))
				return article;
		}
		return null;
	}
}
