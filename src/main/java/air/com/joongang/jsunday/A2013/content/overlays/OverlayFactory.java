/*
 * Turns an overlay model from an article into the matching overlay view and injects the shared
 * services each view needs. contentForOverlay tests the model's runtime type in a fixed order and
 * hands it to a view constructor or to a private builder. Image overlays are built from up to
 * three stacked layers. Hyperlink overlays are rewritten as synthetic button overlays, and
 * multi-state overlays get this factory back so they can create their state views through
 * createStateView. All collaborators arrive through field injection by the adapter, so the factory
 * can only be used after injectMembers has run on it.
 */
package air.com.joongang.jsunday.A2013.content.overlays;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.analytics.overlays.OverlayTracker;
import air.com.joongang.jsunday.A2013.content.LoadPriority;
import air.com.joongang.jsunday.A2013.content.MediaPlaybackManager;
import air.com.joongang.jsunday.A2013.content.RendererFactory;
import air.com.joongang.jsunday.A2013.content.overlays.binding.OverlayBindingActionService;
import air.com.joongang.jsunday.A2013.content.overlays.web.WebOverlayView;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.foliomodel.Asset;
import air.com.joongang.jsunday.A2013.foliomodel.AudioOverlay;
import air.com.joongang.jsunday.A2013.foliomodel.ButtonOverlay;
import air.com.joongang.jsunday.A2013.foliomodel.Dimension;
import air.com.joongang.jsunday.A2013.foliomodel.HyperlinkOverlay;
import air.com.joongang.jsunday.A2013.foliomodel.ImageOverlay;
import air.com.joongang.jsunday.A2013.foliomodel.ImagePanOverlay;
import air.com.joongang.jsunday.A2013.foliomodel.ImageSequenceOverlay;
import air.com.joongang.jsunday.A2013.foliomodel.MultiStateOverlay;
import air.com.joongang.jsunday.A2013.foliomodel.OnEventOverlayBinding;
import air.com.joongang.jsunday.A2013.foliomodel.OpenLinkAction;
import air.com.joongang.jsunday.A2013.foliomodel.Overlay;
import air.com.joongang.jsunday.A2013.foliomodel.PdfAsset;
import air.com.joongang.jsunday.A2013.foliomodel.RasterAsset;
import air.com.joongang.jsunday.A2013.foliomodel.ScrollableFrameOverlay;
import air.com.joongang.jsunday.A2013.foliomodel.VideoOverlay;
import air.com.joongang.jsunday.A2013.foliomodel.WebviewOverlay;
import air.com.joongang.jsunday.A2013.folioview.controller.FolioViewUtils;
import air.com.joongang.jsunday.A2013.folioview.model.FolioViewModel;
import air.com.joongang.jsunday.A2013.folioview.model.VideoOverlayViewModel;
import air.com.joongang.jsunday.A2013.image.BitmapFactory;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.model.Orientation;
import air.com.joongang.jsunday.A2013.pdf.PdfManager;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.utils.ActivityLifecycleService;
import air.com.joongang.jsunday.A2013.utils.BitmapUtils;
import air.com.joongang.jsunday.A2013.utils.MediaUtils;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;
import air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Public factory for creating the content for overlays.
 */
@Singleton
public class OverlayFactory
{
	/**
	 * The first matching instanceof test wins, so a model that passed more than one test would
	 * take the earlier branch. A model type not tested here, and a null data, fall through to
	 * return null. Callers must handle a null view.
	 */
	public IOverlayView contentForOverlay(Context context, Article parent, Overlay data, IOverlayDataStore dataStore, Orientation orientation)
	{
		if(data instanceof ImageOverlay)
		{
			return contentForImageOverlay(context, parent, (ImageOverlay)data, orientation);
		}
		else if(data instanceof HyperlinkOverlay)
		{
			return contentForHyperlinkOverlay(context, parent, (HyperlinkOverlay)data, dataStore, orientation);
		}
		else if(data instanceof MultiStateOverlay)
		{
			return contentForContainerOverlay(context, parent, (MultiStateOverlay)data, dataStore, orientation);
		}
		else if(data instanceof ButtonOverlay)
		{
			return contentForButtonOverlay(context, parent, (ButtonOverlay)data, dataStore, orientation);
		}
		else if (data instanceof WebviewOverlay)
		{
			// The web view gets the data store and the lifecycle service but no orientation,
			// unlike most of the other branches.
			return new WebOverlayView(context, parent, (WebviewOverlay)data, dataStore, _activityLifecycleService, _signalFactory);
		}
		else if (data instanceof VideoOverlay)
		{
			// The video view is built from the view model that FolioViewModel holds for this
			// overlay and article, not from the raw overlay data. The cast assumes that getOverlay
			// returns a VideoOverlayViewModel for video data.
			VideoOverlayViewModel viewModel = (VideoOverlayViewModel)_folioViewModel.getOverlay(data, parent);
			return new VideoOverlayView(context, parent, viewModel, orientation, _bindingService, _activityLifecycleService, _signalFactory);
		}
		else if (data instanceof ScrollableFrameOverlay)
		{
			return new ScrollableFrameOverlayView(context, parent, (ScrollableFrameOverlay)data, orientation, _signalFactory);
		}
		else if (data instanceof ImageSequenceOverlay)
		{
			return new ImageSequenceOverlayView(parent, (ImageSequenceOverlay) data, context, orientation, _bitmapUtils, _activityLifecycleService);
		}
		else if (data instanceof ImagePanOverlay)
		{
			return new ImagePanOverlayView(context, parent, (ImagePanOverlay)data, orientation, _signalFactory);
		}
		else if (data instanceof AudioOverlay)
		{
			return new AudioOverlayView(context, parent, (AudioOverlay)data, orientation, _bindingService, _executor, _activityLifecycleService, _threadUtils, _mediaUtils, _mediaManager, _bitmapFactory, _bitmapUtils, _signalFactory);
		}

		return null;
	}

	private IOverlayView contentForImageOverlay(Context context, Article parent, ImageOverlay data, Orientation orientation)
	{
		final Asset asset;
		final Asset thumbnail;

		// Any orientation other than PORTRAIT selects the landscape assets and bounds, both here
		// and in contentForHyperlinkOverlay.
		if (orientation == Orientation.PORTRAIT)
		{
			asset = data.portraitAsset;
			thumbnail = data.portraitPdfThumbnail;
		}
		else
		{
			asset = data.landscapeAsset;
			thumbnail = data.landscapePdfThumbnail;
		}

		// An image overlay with no asset for the current orientation produces no view at all, even
		// when it has a thumbnail.
		if (asset == null)
		{
			DpsLog.w(DpsLogCategory.OVERLAYS, "OverlayFactory.contentForImageOverlay asset is NULL for %s", orientation);
			return null;
		}

		// A PDF asset changes the renderers chosen below and also adds a third layer, the viewport
		// layer.
		final boolean isPdfAsset = asset instanceof PdfAsset;

		ImageOverlayView thumbnailView = null;
		ImageOverlayView viewportView = null;
		IOverlayView fullImageView = null;

		// For a PDF asset the background layer renders the thumbnail itself. For a raster asset it
		// is given the thumbnail as its asset but is rendered from the full asset's renderer.
		if (thumbnail != null)
		{
			//
			// This "thumbnailView" is a low-res version of the full asset,
			// loaded as the overlay background.
			//
			thumbnailView = new ImageOverlayView(context, parent, data, thumbnail, orientation,
			                                     isPdfAsset ? _rendererFactory.rendererForAsset(parent, thumbnail)
			                                                : _rendererFactory.rendererForAsset(parent, asset),
			                                     LoadPriority.ContentType.OVERLAY_BACKGROUND, _signalFactory, !isPdfAsset);
		}

		//
		// This "fullImageView" is the full version of the asset; PDF assets
		// get a PDF renderer.
		//
		fullImageView = new ImageOverlayView(context, parent, data, asset, orientation,
		                                     isPdfAsset ? _rendererFactory.rendererForPdfAsset(parent, (PdfAsset) asset, true, false)
		                                                : _rendererFactory.rendererForAsset(parent, asset),
		                                     LoadPriority.ContentType.OVERLAY, _signalFactory, !isPdfAsset);

		// -- viewport --

		if (isPdfAsset)
		{
			//
			// The "viewportView" is another rendering of the PDF asset, loaded
			// with the viewport content priority.
			//
			PdfAsset pdfAsset = (PdfAsset) asset;
			// This layer shows the same asset as fullImageView but uses a different PDF renderer
			// and the OVERLAY_VIEWPORT priority. Its last argument is always false, because this
			// branch only runs for PDF assets.
			viewportView = new ImageOverlayView(context, parent, data, asset, orientation,
			                                    _rendererFactory.rendererForPdfAsset(parent, pdfAsset, true, true),
			                                    LoadPriority.ContentType.OVERLAY_VIEWPORT, _signalFactory, !isPdfAsset);
		}

		//
		// When there is more than one layer, CrossfadeOverlayView
		// crossfades between the layers that have content being displayed.
		//
		if (viewportView != null || thumbnailView != null)
		{
			// A PDF asset always ends up wrapped here, because it has a viewport layer. A raster
			// asset is wrapped only when it has a thumbnail, and a raster asset without a
			// thumbnail is returned as the bare full-image view. The missing layers are passed to
			// the wrapper as null.
			fullImageView = new CrossfadeOverlayView(context, LoadPriority.ContentType.OVERLAY,
			                                         thumbnailView, fullImageView, viewportView,
			                                         _signalFactory, parent, data, -1);
		}

		// The description goes on the view that is returned, so when layers are used it lands on
		// the crossfade wrapper, not on an inner layer.
		if(null != data.contentDescriptionForAutomation)
		{
			fullImageView.getView().setContentDescription(data.contentDescriptionForAutomation);
		}

		return fullImageView;
	}

	private ButtonOverlayView contentForHyperlinkOverlay(Context context, Article parent, HyperlinkOverlay data, IOverlayDataStore dataStore, Orientation orientation)
	{
		Rect bounds;

		if (orientation == Orientation.PORTRAIT)
		{
			bounds = data.portraitBounds;
		}
		else
		{
			bounds = data.landscapeBounds;
		}

		// Only the bounds for the current orientation are checked, so a hyperlink with bounds in
		// just one orientation gives no view in the other.
		if (bounds == null)
		{
			return null;
		}

		// The synthetic button copies both orientations' bounds and has one click binding that
		// opens data.uri with the hyperlink's confirmation and in-app flags.
		ButtonOverlay button = new ButtonOverlay(data.id);
		button.portraitBounds = data.portraitBounds;
		button.landscapeBounds = data.landscapeBounds;
		button.contentDescriptionForAutomation = data.contentDescriptionForAutomation;

		OnEventOverlayBinding binding = new OnEventOverlayBinding(OnEventOverlayBinding.Type.CLICK);
		binding.action = new OpenLinkAction(data.uri, data.requestNavigationConfirmation, data.openInApplication);

		button.bindings.add(binding);

		if (data.upStateAssetUri != null)
		{
			// Both orientations share one asset sized from the current orientation's bounds. For
			// example, bounds of 200 by 50 give Dimension(200, 50) for portrait and landscape
			// alike.
			button.portraitNormalAsset = button.landscapeNormalAsset = new RasterAsset(data.upStateAssetUri, new Dimension(bounds.width(), bounds.height()));
		}

		if (data.downStateAssetUri != null)
		{
			button.portraitDownAsset = button.landscapeDownAsset = new RasterAsset(data.downStateAssetUri, new Dimension(bounds.width(), bounds.height()));
		}

		ButtonOverlayView buttonView = contentForButtonOverlay(context, parent, button, dataStore, orientation);
		// The hyperlink's button view has its own tracking turned off.
		buttonView.getTracker().setOwnTrackingEnabled(false);
		return buttonView;
	}

	private ButtonOverlayView contentForButtonOverlay(Context context, Article parent, ButtonOverlay data,
	                                                  IOverlayDataStore dataStore, Orientation orientation)
	{
		return new ButtonOverlayView(parent,
		                             data,
		                             dataStore,
		                             context,
		                             orientation,
		                             _bindingService,
		                             _rendererFactory,
		                             _signalFactory,
		                             _threadUtils,
		                             _bitmapUtils);
	}

	private MultiStateOverlayView contentForContainerOverlay(Context context, Article parent, MultiStateOverlay data,
	                                                         IOverlayDataStore dataStore, Orientation orientation)
	{
		// The factory passes itself so the multi-state view can build its state views through
		// createStateView. A new PlaySlideshowTaskFactory is made for each multi-state view.
		return new MultiStateOverlayView(parent,
		                                 data,
		                                 dataStore,
		                                 context,
		                                 orientation,
		                                 this,
		                                 _activityLifecycleService,
		                                 new MultiStateOverlayView.PlaySlideshowTaskFactory(),
		                                 _signalFactory,
		                                 _threadUtils,
		                                 _bindingService);
	}

	/**
	 * The factory passes itself to StateView as well, and the caller's tracker is forwarded.
	 */
	StateView createStateView(Context context, Article parent, MultiStateOverlay.State data, IOverlayDataStore dataStore,
	                          Orientation orientation, OverlayTracker tracker)
	{
		return new StateView(context,
		                     parent,
		                     data,
		                     dataStore,
		                     orientation,
		                     this,
		                     _folioViewUtils,
		                     _threadUtils,
		                     tracker,
		                     _signalFactory);
	}

	/**
	 * The package name comes from the application context, not from a caller's context.
	 */
	RemoteViews getViewForAudioNotification()
	{
		// Layout resource of the audio notification
		return new RemoteViews(MainApplication.getAppContext().getPackageName(), 2130903054);
	}

	NotificationCompat.Builder getBuilderForAudioNotification(Context context)
	{
		return new NotificationCompat.Builder(context);
	}

	@Inject
	ActivityLifecycleService _activityLifecycleService;

	@Inject
	OverlayBindingActionService _bindingService;

	@Inject
	RendererFactory _rendererFactory;

	@Inject
	BitmapFactory _bitmapFactory;

	@Inject
	BackgroundExecutor _executor;

	@Inject
	PdfManager _pdfManager;

	@Inject
	FolioViewModel _folioViewModel;

	@Inject
	FolioViewUtils _folioViewUtils;

	@Inject
	ThreadUtils _threadUtils;

	@Inject
	SignalFactory _signalFactory;

	@Inject
	BitmapUtils _bitmapUtils;

	@Inject
	MediaPlaybackManager _mediaManager;

	@Inject
	MediaUtils _mediaUtils;
}
