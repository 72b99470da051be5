/*
 * Holds shared viewing state for the open folio: the folio, its anchor scale, the orientation,
 * cached overlay view models and the fullscreen video overlay. setCurrentFolio informs the binding
 * service, drops scroll listeners and cached overlays when the folio changes, resets the scale and
 * dispatches a change message. Most accessors synchronize on the instance, while the overlay cache
 * uses its own map lock.
 */
package air.com.joongang.jsunday.A2013.folioview.model;

import air.com.joongang.jsunday.A2013.content.overlays.binding.OverlayBindingActionService;
import air.com.joongang.jsunday.A2013.foliomodel.Overlay;
import air.com.joongang.jsunday.A2013.foliomodel.SupportedOrientations;
import air.com.joongang.jsunday.A2013.foliomodel.VideoOverlay;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.model.Orientation;
import air.com.joongang.jsunday.A2013.signal.ChangeSignalMessage;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FolioViewModel
{	
	@Inject
	public FolioViewModel(final OverlayBindingActionService bindingService, final SignalFactory signalFactory)
	{
		_bindingService = bindingService;
		_currentFolioChangedSignal = signalFactory.createSignal();
	}
	
	public synchronized void setCurrentFolio(final Folio currentFolio)
	{
		_bindingService.setCurrentFolio(currentFolio);
		// The map lock is taken as well as the instance lock, because getOverlay holds only the
		// map lock.
		synchronized (_currentOverlays)
		{
			// If current folio != null and not equal to the folio we are assigning, then we need to remove everything associated with it.
			if (_currentFolio != null && _currentFolio != currentFolio)
			{
				_currentFolio.getScrollPositionChangedSignal().removeAll();
				for (final Article article: _currentFolio.getArticles())
				{
					article.getScrollPositionChangedSignal().removeAll();
				}
				// When the same folio is assigned again, the cache and the listeners are kept.
				_currentOverlays.clear();
			}
		}
		
		ChangeSignalMessage<Folio> msg = null;
		// This is a reference comparison: assigning the same folio again, or null twice, sends no
		// message.
		if (_currentFolio != currentFolio)
		{
			msg = new ChangeSignalMessage<Folio>(_currentFolio, currentFolio, this);
		}
		
		_currentFolio = currentFolio;
		
		// The scale resets to 1 on every call, even when the folio is unchanged.
		_currentFolioAnchorScale = 1f;
		if (msg != null)
		{
			// Dispatch comes after _currentFolio is updated, so listeners calling getCurrentFolio
			// on this thread see the new folio.
			_currentFolioChangedSignal .dispatch(msg);
		}
	}
	
	public synchronized Folio getCurrentFolio()
	{
		return _currentFolio;
	}
	
	public synchronized void setCurrentFolioAnchorScale(float scale)
	{
		_currentFolioAnchorScale = scale;
	}
	
	public synchronized float getCurrentFolioAnchorScale()
	{
		return _currentFolioAnchorScale;
	}
	
	public synchronized void setCurrentOrientation(Orientation orientation)
	{
		_currentOrientation = orientation;	
	}
	
	public synchronized Orientation getCurrentOrientation()
	{
		return _currentOrientation;
	}
	
	public ContentViewModel<?> getOverlay(final Overlay o, final Article article)
	{
		synchronized(_currentOverlays)
		{
			// Only VideoOverlay gets a view model, and any other overlay type returns null without
			// caching. Example: the first call for a video overlay creates and stores one view
			// model, and later calls return that same object until the folio changes.
			ContentViewModel<?> ovm = _currentOverlays.get(o);
			if (ovm == null)
			{
				if (o instanceof VideoOverlay)
				{
					ovm = new VideoOverlayViewModel((VideoOverlay) o, article);
					_currentOverlays.put(o, ovm);
				}
			}
			
			return ovm;
		}
	}

	public synchronized void setFullscreenVideoOverlay(VideoOverlayViewModel fullScreenVideo)
	{
		_fullscreenVideoOverlay = fullScreenVideo;
	}
	
	public synchronized VideoOverlayViewModel getFullscreenVideoOverlay()
	{
		return _fullscreenVideoOverlay;
	}

	public SupportedOrientations getOrientationToRequest()
	{
		// A current folio must be set before this is called.
		return _currentFolio.getSupportedOrientations();
	}
	
	public SignalFactory.SignalImpl<ChangeSignalMessage<Folio>> getCurrentFolioChangedSignal()
	{
		return _currentFolioChangedSignal;
	}

	private volatile Folio _currentFolio = null;
	private volatile float _currentFolioAnchorScale = 1f;
	private volatile Orientation _currentOrientation = null;
	private final Map<Overlay, ContentViewModel<?>> _currentOverlays = new HashMap<Overlay, ContentViewModel<?>>();
	private VideoOverlayViewModel _fullscreenVideoOverlay = null;
	private SignalFactory.SignalImpl<ChangeSignalMessage<Folio>> _currentFolioChangedSignal = null;
	private OverlayBindingActionService _bindingService;
}
