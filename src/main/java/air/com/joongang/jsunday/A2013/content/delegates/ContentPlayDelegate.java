/*
 * Keeps the play state and volume for an IPlayableContent without driving any media itself. play,
 * pause and reset each move the state and tell the single listener about the content and its new
 * state. They return true only when the state actually changed. Volume is checked against the 0 to
 * 1 range and stored.
 */
package air.com.joongang.jsunday.A2013.content.delegates;

import air.com.joongang.jsunday.A2013.content.IPlayableContent;

public class ContentPlayDelegate implements IPlayable {

	/**
	 * Only one listener is held. Setting a new one replaces the old one, and null turns
	 * notifications off.
	 */
	private OnPlayStateChangedListener _listener;

	private float _volume = 1.0f;
	private PlayState _state = PlayState.RESET;
	
	private final IPlayableContent _playable;
		
	// -----------------------------------------------------
    // Setup
    // -----------------------------------------------------
	
	public ContentPlayDelegate(IPlayableContent playable) {
		_playable = playable;
	}

	// -----------------------------------------------------
    // Methods
    // -----------------------------------------------------
	
	@Override
	public boolean play() {
		boolean changed = false;
		// Works from both RESET and PAUSED. Calling it while already PLAYING returns false and
		// sends no callback.
		if (_state != PlayState.PLAYING) {
			_state = PlayState.PLAYING;
			if (_listener != null) {
				_listener.onPlayStateChange(_playable, PlayState.PLAYING);
			}
			changed = true;
		}
		return changed;
	}
	
	@Override
	public boolean pause() {
		boolean changed = false;
		// Pause applies only from PLAYING, so pausing a reset item changes nothing and returns
		// false.
		if (_state == PlayState.PLAYING) {
			_state = PlayState.PAUSED;
			if (_listener != null) {
				_listener.onPlayStateChange(_playable, PlayState.PAUSED);
			}
			changed = true;
		}
		return changed;
	}
		
	@Override
	public boolean reset() {
		boolean changed = false;
		if (_state != PlayState.RESET) {
			_state = PlayState.RESET;
			if (_listener != null) {
				_listener.onPlayStateChange(_playable, PlayState.RESET);
			}
			changed = true;
		}
		return changed;
	}
	
	@Override
	public void release() {		
		if (_state == PlayState.PLAYING) {
		}
	}
	
	@Override
	public PlayState getPlayState() {		
		return _state;
	}

	@Override
	public void setOnPlayStateChangedListener(OnPlayStateChangedListener listener) {
		_listener = listener;
	}

	@Override
	public boolean changeVolume(float volume) {
		// Example: 1.5 throws; 0.5 is stored and returns true; a second 0.5 returns false.
		if (volume < 0.f || volume > 1.f) {
			throw new IllegalArgumentException("Volume must fall within the range of 0 and 1 inclusive.");
		}
		boolean changed = false;
		if (_volume != volume) {
			_volume = volume;
			changed = true;
		}
		return changed;
	}

	@Override
	public float getVolume() {
		return _volume;
	}
}
