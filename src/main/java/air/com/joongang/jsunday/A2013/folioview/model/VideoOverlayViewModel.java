/*
 * Keeps the playback state for one video overlay: the seek position, the playing flag and the
 * position where playback finished. Seek time and the playing flag are written under the write
 * lock and read under the read lock. Their setters can then dispatch a signal to listeners.
 */
package air.com.joongang.jsunday.A2013.folioview.model;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.analytics.overlays.VideoOverlayTracker;
import air.com.joongang.jsunday.A2013.content.overlays.CustomVideoView;
import air.com.joongang.jsunday.A2013.foliomodel.VideoOverlay;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;

public class VideoOverlayViewModel extends ContentViewModel<VideoOverlay>
{
	public VideoOverlayViewModel(VideoOverlay videoOverlay, final Article article)
	{
		super(videoOverlay, article);
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_tracker = new VideoOverlayTracker(videoOverlay, article);
	}
	
	public SignalFactory.SignalImpl<CustomVideoView> getSeekTimeChangedSignal()
	{
		return _seekTimeChangedSignal;
	}
	
	public void setSeekTime(final int seekTime, CustomVideoView videoView, final DispatchChange change)
	{
		_writeLock.lock();
		try
		{
			_seekTime = seekTime;	
		}
		finally
		{
			_writeLock.unlock();
		}
		
		// The signal fires only after the lock is released, so listeners run without holding it;
		// with NO the value changes silently.
		if (change == DispatchChange.YES)
		{
			_seekTimeChangedSignal.dispatch(videoView);
		}
	}
	
	public int getSeekTime()
	{
		_readLock.lock();
		try
		{
			return _seekTime;
		}
		finally
		{
			_readLock.unlock();
		}
	}
	
	public SignalFactory.SignalImpl<Object> getIsPlayingChangedSignal()
	{
		return _isPlayingChangedSignal;
	}
	
	public void setPlaying(boolean playing, Object originator, DispatchChange change)
	{
		_writeLock.lock();
		try
		{
			_isPlaying = playing;
		}
		finally
		{
			_writeLock.unlock();
		}

		if (change == DispatchChange.YES)
		{
			// Listeners receive the originator object rather than the new value, which they read
			// through isPlaying.
			_isPlayingChangedSignal.dispatch(originator);
		}
	}
	
	public boolean isPlaying()
	{
		_readLock.lock();
		try
		{
			return _isPlaying;
		}
		finally
		{
			_readLock.unlock();
		}
	}
	
	public void setFinishedSeekTime(final int finishedSeekTime)
	{
		// This value starts at -1 until it is set, and it is not guarded by the lock.
		_finishedPlayingSeekTime = finishedSeekTime;
	}
	
	public int getFinishedSeekTime()
	{
		return _finishedPlayingSeekTime;
	}

	public void reset()
	{
		_writeLock.lock();
		try
		{
			// reset clears both values under the write lock but dispatches no signal.
			_isPlaying = false;
			_seekTime = 0;
		}
		finally
		{
			_writeLock.unlock();
		}
	}
	
	public VideoOverlayTracker getTracker()
	{
		return _tracker;
	}
	
	private int _seekTime = 0;
	private boolean _isPlaying = false;
	private int _finishedPlayingSeekTime = -1;
	/**
	 * These initializers run after the base constructor has injected _signalFactory, so the
	 * factory is non-null here.
	 */
	private final SignalFactory.SignalImpl<CustomVideoView> _seekTimeChangedSignal = _signalFactory.createSignal();
	private final SignalFactory.SignalImpl<Object> _isPlayingChangedSignal = _signalFactory.createSignal();
	private VideoOverlayTracker _tracker;
}
