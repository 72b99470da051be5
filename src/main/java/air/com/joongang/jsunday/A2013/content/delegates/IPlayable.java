package air.com.joongang.jsunday.A2013.content.delegates;

import air.com.joongang.jsunday.A2013.content.IPlayableContent;

public interface IPlayable {

	/**
	 * RESET is the starting state of a new play delegate.
	 */
	public enum PlayState {
		RESET,
		PLAYING,
		PAUSED;
	}
	
	public interface OnPlayStateChangedListener {
		
		void onPlayStateChange(IPlayableContent content, PlayState state);
		
	}
	
	boolean play();
	boolean pause();
	boolean reset();
	void release();
	
	PlayState getPlayState();
	
	void setOnPlayStateChangedListener(OnPlayStateChangedListener listener);
	
	/**
	 * Set the playback volume level in the range of 0 and 1 inclusive.
	 * 
	 * @param volume New volume level
	 * @return True if the volume changed, false if it is the same.
	 */
	boolean changeVolume(final float volume);
	float getVolume();
}
