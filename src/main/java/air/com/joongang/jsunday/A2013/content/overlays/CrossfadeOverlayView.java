/*
 * A CrossfadeView that holds up to three content items and also carries the article and overlay
 * model it was built for, so it can serve as an overlay view.
 */
package air.com.joongang.jsunday.A2013.content.overlays;

import air.com.joongang.jsunday.A2013.content.CrossfadeView;
import air.com.joongang.jsunday.A2013.content.IContent;
import air.com.joongang.jsunday.A2013.content.LoadPriority;
import air.com.joongang.jsunday.A2013.foliomodel.Overlay;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;

import android.content.Context;

public class CrossfadeOverlayView extends CrossfadeView implements IOverlayView {
	private final Article _article;
	private final Overlay _overlay;

	public CrossfadeOverlayView(Context context, LoadPriority.ContentType type,
			IContent firstContent, IContent secondContent, IContent thirdContent,
			SignalFactory signalFactory, Article article, Overlay overlay, int crossfadeDuration) {
		// All crossfade behaviour comes from the superclass; afterwards only the two references
		// are stored for getData and getArticle.
		super(context, type, firstContent, secondContent, thirdContent, signalFactory, crossfadeDuration);
		_article = article;
		_overlay = overlay;
	}

	@Override
	public Overlay getData() {
		return _overlay;
	}

	@Override
	public Article getArticle() {
		return _article;
	}

}
