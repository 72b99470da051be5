package air.com.joongang.jsunday.A2013.folioview.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * One article's place in the folio: it holds the article's content, or a placeholder until the
 * content is known.
 */
public class ArticleView extends FrameLayout
{
	/**
	 * Only this code constructor exists, so the view cannot be inflated from XML.
	 */
	public ArticleView(Context context)
	{
		super(context);
	}
}
