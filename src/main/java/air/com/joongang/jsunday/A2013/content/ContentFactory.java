/*
 * Builds the displayable content for one folio tile, choosing the kind of view from the runtime
 * type of the tile's content asset. Raster and PDF content become a CrossfadeView made of
 * AssetViews layered over an optional background, and HTML content becomes a standalone
 * HtmlAssetView. The tile's browse thumbnail is used as the background only when it is a
 * RasterAsset. Renderers come from the injected RendererFactory, and every view receives the
 * shared SignalFactory.
 */
package air.com.joongang.jsunday.A2013.content;

import air.com.joongang.jsunday.A2013.content.LoadPriority.ContentType;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.foliomodel.HtmlAsset;
import air.com.joongang.jsunday.A2013.foliomodel.PdfAsset;
import air.com.joongang.jsunday.A2013.foliomodel.RasterAsset;
import air.com.joongang.jsunday.A2013.foliomodel.Tile;
import air.com.joongang.jsunday.A2013.folioview.controller.FolioViewUtils;
import air.com.joongang.jsunday.A2013.folioview.model.FolioViewModel;
import air.com.joongang.jsunday.A2013.image.BitmapFactory;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.pdf.PdfManager;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.utils.ActivityLifecycleService;

import android.content.Context;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Marked as a singleton, so one instance and its injected collaborators are shared by every caller
 * in the graph.
 */
@Singleton
public class ContentFactory {
	
	@Inject RendererFactory _rendererFactory;
	@Inject FolioViewUtils _folioViewUtils;
	@Inject BitmapFactory _bitmapFactory;
	@Inject PdfManager _pdfManager;
	@Inject FolioViewModel _folioViewModel;
	@Inject SignalFactory _signalFactory;
	@Inject ActivityLifecycleService _activityLifecycleService;
	
	@Inject public ContentFactory() {}
	
	/**
	 * Returns null when the tile is null or when its content is none of the three handled asset
	 * types.
	 */
	public IContent contentForTile(Article article, Tile tile, Context context) {
		IContent content = null;
		
		if(tile == null)
			return null;
		
		RasterAsset thumbnail = null;
		// A thumbnail of any other type is dropped, so the content is built without a background
		// view.
		if(tile.browseThumbnail instanceof RasterAsset)
			thumbnail = (RasterAsset) tile.browseThumbnail;
		
		if(tile.content instanceof RasterAsset) {
			content = contentForRasterAsset(article, (RasterAsset)tile.content, thumbnail, context);
			
		} else if (tile.content instanceof PdfAsset) {
			content = contentForPdfAsset(article, (PdfAsset)tile.content, thumbnail, context);
			
		} else if (tile.content instanceof HtmlAsset) {
			content = contentForHtmlAsset(article, (HtmlAsset)tile.content, thumbnail, context);
		}
		
		return content;
	}
	
	private CrossfadeView contentForRasterAsset(Article article, RasterAsset asset, RasterAsset background, Context context) {
		AssetView backgroundView = null;
		if(background != null) {
		    backgroundView = new AssetView(context, background, _rendererFactory.rendererForAsset(article, background),
			ContentType.TILE_BACKGROUND, _signalFactory);
		}
		
		AssetView foregroundView = new AssetView(context, asset, _rendererFactory.rendererForAsset(article, asset),
			    ContentType.TILE_FOREGROUND, _signalFactory);
		
		// The viewport slot is null because a raster tile builds no separate viewport view. The
		// PDF case passes one here.
		return new CrossfadeView(context, ContentType.TILE_BACKGROUND, backgroundView, foregroundView,
			null, _signalFactory, -1);
	}
	
	
	/**
	 * As in the raster case, the background is optional: a tile with no raster thumbnail gets
	 * no background view.
	 */
	private CrossfadeView contentForPdfAsset(Article article, PdfAsset asset, RasterAsset background, Context context) {
		// The ternary logs the text "null" when there is no background, so logging never
		// dereferences a missing thumbnail.
		DpsLog.d(DpsLogCategory.FOLIO_VIEW, "%s -- %s", asset.uri.toString(), background != null ? background.uri.toString() : "null");
		AssetView backgroundView = null;
		if(background != null) {
			backgroundView = new AssetView(context, background, _rendererFactory.rendererForAsset(article, background), 
				ContentType.TILE_BACKGROUND, _signalFactory);
		}
		// The foreground and viewport views wrap the same PDF asset. Their renderers differ only
		// in the last flag passed to rendererForPdfAsset, false here and true for the viewport.
		AssetView foregroundView = new AssetView(context, asset, _rendererFactory.rendererForPdfAsset(article, asset, false, false), 
				ContentType.TILE_FOREGROUND, _signalFactory);
		AssetView viewportView = new AssetView(context, asset, _rendererFactory.rendererForPdfAsset(article, asset, false, true), 
				ContentType.TILE_VIEWPORT, _signalFactory);
		
		return new CrossfadeView(context, ContentType.TILE_BACKGROUND, backgroundView, foregroundView,
				viewportView, _signalFactory, -1);
	}
	
	
	/**
	 * The background thumbnail is accepted but not used, so HTML tiles get no crossfade layering.
	 */
	private IContent contentForHtmlAsset(Article article, HtmlAsset asset, RasterAsset background, Context context) {
		DpsLog.v(DpsLogCategory.HTML, "contentForHtmlAsset");
		// getAndResetNamedAnchor is called on every HTML build, so building content also calls
		// into the article. The article's trusted-content flag is passed through to the view.
		return new HtmlAssetView(context, asset, ContentType.TILE_FOREGROUND, 
				article.getAndResetNamedAnchor(), article.isTrustedContent(), _signalFactory, _activityLifecycleService);
	}
}
