package air.com.joongang.jsunday.A2013.content.overlays;

import air.com.joongang.jsunday.A2013.content.IContent;
import air.com.joongang.jsunday.A2013.foliomodel.Overlay;
import air.com.joongang.jsunday.A2013.model.Article;

/**
 * An interface that marks a class as being a type of overlay view and provides
 * convenient methods to access the overlay represented by the view.
 */
public interface IOverlayView extends IContent
{
    /**
     * Gets the Overlay object that was used to construct the view.
     *
     * @return overlay the overlay object.
     */
    public Overlay getData();

    /**
     * Gets the Article object that was used to construct the view.
     *
     * @return article the article object.
     */
    public Article getArticle();
}
