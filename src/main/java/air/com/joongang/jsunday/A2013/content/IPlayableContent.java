package air.com.joongang.jsunday.A2013.content;

import air.com.joongang.jsunday.A2013.content.delegates.IPlayable;

/**
 * This interface provides a mechanism for setting up controls for playable content.
 */
public interface IPlayableContent
{
	/**
	 * Returns the delegate that controls playback of this content.
	 */
	IPlayable getPlayDelegate();
}
