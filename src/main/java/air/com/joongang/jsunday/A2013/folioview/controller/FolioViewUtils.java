/*
 * Decides which orientation applies to a folio or article, then picks the matching portrait or
 * landscape data from the model: overlay bounds, tiles, page counts, layout policy, smooth
 * scrolling and dimensions. Every article-level choice goes through getArticleOrientation, which
 * defers to the article's folio, so one rule decides all of them. The static DeviceUtils must be
 * injected before a folio that supports both orientations is queried, because that is the only
 * case that reads the device.
 */
package air.com.joongang.jsunday.A2013.folioview.controller;

import air.com.joongang.jsunday.A2013.foliomodel.Dimension;
import air.com.joongang.jsunday.A2013.foliomodel.HtmlAsset;
import air.com.joongang.jsunday.A2013.foliomodel.LayoutType;
import air.com.joongang.jsunday.A2013.foliomodel.Overlay;
import air.com.joongang.jsunday.A2013.foliomodel.SupportedOrientations;
import air.com.joongang.jsunday.A2013.foliomodel.TargetDimension;
import air.com.joongang.jsunday.A2013.foliomodel.Tile;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.model.Orientation;
import air.com.joongang.jsunday.A2013.utils.DeviceUtils;

import android.graphics.Rect;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FolioViewUtils
{
	/**
	 * The field is static and set by the static injection, so all instances share one device
	 * source; it is null until that injection runs.
	 */
	@Inject
	static DeviceUtils _deviceUtils;
	
	@Inject
	public FolioViewUtils()
	{
		
	}
	
	/**
	 * Returns the current orientation mode for the folio.
	 */
	public Orientation getCurrentFolioOrientation(Folio folio)
	{
		// Portrait is returned for every supported-orientations value other than BOTH and
		// LANDSCAPE_ONLY.
		Orientation orientation = Orientation.PORTRAIT;		
		if (folio.getSupportedOrientations() == SupportedOrientations.BOTH)
		{
			// This is the only branch where the device's live orientation matters.
			orientation = _deviceUtils.getCurrentOrientation();
		}
		else if (folio.getSupportedOrientations() == SupportedOrientations.LANDSCAPE_ONLY)
		{
			orientation = Orientation.LANDSCAPE;
		}
		
		return orientation;
	}
	
	public Rect getCurrentOverlayBounds(Overlay overlay, Orientation orientation)
	{
		// Any orientation other than PORTRAIT picks the landscape bounds.
		return (orientation == Orientation.PORTRAIT) 
				? overlay.portraitBounds : overlay.landscapeBounds;
	}
	
	public Rect getCurrentOverlayBounds(Overlay overlay, Article article)
	{
		Orientation orientation = getArticleOrientation(article);
		return getCurrentOverlayBounds(overlay, orientation);
	}
	
	public Orientation getArticleOrientation(Article article)
	{
		// An article never decides its own orientation; it always follows the owning folio's
		// setting.
		return getCurrentFolioOrientation(article.getFolio());
	}
	
	public boolean articleIsPortrait(Article article)
	{
		return getArticleOrientation(article) == Orientation.PORTRAIT;
	}
	
	/**
	 * Returns the dimension of the folio in the current orientation mode.
	 */
	public Dimension getCurrentFolioDimensions(Folio folio)
	{
		TargetDimension dims = folio.getTargetDimensions();
		Dimension dimensions;
		if (getCurrentFolioOrientation(folio) == Orientation.PORTRAIT)
		{			
			// Portrait passes the narrow value first and the wide value second, and landscape
			// swaps them. For example, narrow 768 and wide 1024 give (768, 1024) in portrait and
			// (1024, 768) in landscape.
			dimensions = new Dimension(dims.narrowDimension, dims.wideDimension); 
		}
		else
		{
			dimensions = new Dimension(dims.wideDimension, dims.narrowDimension);
		}
		
		return dimensions;
	}
	
	public List<Tile> getCurrentArticleTiles(Article article)
	{
		return articleIsPortrait(article) 
				? article.getPortraitTiles() : article.getLandscapeTiles();
	}
	
	/**
	 * Returns the number of pages in the current orientation of the article.
	 */
	public int getCurrentArticleNumberOfPages(Article article)
	{
		int pages;
		if (articleIsPortrait(article))
		{
			// A stored count of -1 falls back to the tile count, so -1 with 12 portrait tiles
			// gives 12. If the tile list is null, -1 is returned as is.
			pages = article.getPortraitPages();
			// swap out with the number of tiles in this article
			if (pages == -1)
			{
				List<Tile> tiles = article.getPortraitTiles();
				if (tiles != null)
				{
					pages = tiles.size();
				}
			}
		}
		else
		{
			// Landscape uses the same -1 fallback, reading the landscape tiles.
			pages = article.getLandscapePages();
			// swap out with the number of tiles in this article
			if (pages == -1)
			{
				List<Tile> tiles = article.getLandscapeTiles();
				if (tiles != null)
				{
					pages = tiles.size();
				}
			}
		}
		
		return pages;
	}
	
	public LayoutType getCurrentArticleLayoutPolicy(Article article)
	{
		return articleIsPortrait(article)
				? article.getPortraitLayoutPolicy()
				: article.getLandscapeLayoutPolicy();
	}
	
	public boolean isCurrentArticleSmoothscrolling(Article article)
	{
		return articleIsPortrait(article)
				? article.isPortraitSmoothscrolling()
				: article.isLandscapeSmoothscrolling();
	}
	
	/**
	 * Returns the dimension of the article in the current orientation mode.
	 */
	public Dimension getCurrentArticleDimensions(Article article)
	{
		TargetDimension dims = article.getTargetDimensions();
		Dimension dimensions;
		if (articleIsPortrait(article))
		{			
			// This is the same narrow/wide swap as for the folio, but it uses the article's own
			// target dimensions while the orientation still comes from the folio.
			dimensions = new Dimension(dims.narrowDimension, dims.wideDimension); 
		}
		else
		{
			dimensions = new Dimension(dims.wideDimension, dims.narrowDimension);
		}
		
		return dimensions;
	}
	
	/**
	 * Determines if the article contains HTML5.
	 */
	public boolean isCurrentArticleHTML(Article article)
	{
		// Only tiles of the current orientation are checked. The first tile whose content is an
		// HtmlAsset returns true, and a null or empty list gives false.
		List<Tile> tiles = getCurrentArticleTiles(article);
		if (tiles != null)
		{
			for (Tile tile : tiles)
			{
				if (tile.content instanceof HtmlAsset)
				{
					return true;
				}
			}
		}
		
		return false;
	}
}
