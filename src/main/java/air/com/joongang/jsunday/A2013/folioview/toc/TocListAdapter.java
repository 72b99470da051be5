package air.com.joongang.jsunday.A2013.folioview.toc;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.model.PropertyChange;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.signal.collection.SignalingList;
import air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * A data adapter for the {@link TocListView}.
 */
public class TocListAdapter extends BaseAdapter {

  public TocListAdapter(Context context, SignalingList<Article> articles, boolean isRightBinding) {
    if (context == null) {
      throw new IllegalArgumentException("Expected a non-null context.");
    }

    if (articles == null) {
      throw new IllegalArgumentException("Expected a non-null list of articles.");
    }

    // Injection must run before updateFilteredArticles below, since any later list change posts
    // through _threadUtils.
    MainApplication.getApplication().getApplicationGraph().inject(this);

    _articles = articles;
    _layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    _isRightBinding = isRightBinding;

    // All three list signals share one handler, so adds, removes and reorders each trigger a full
    // rebuild of the filtered list on the UI thread.
    articles.getAddSignal().add(_articleListChangeHandler);
    articles.getRemoveSignal().add(_articleListChangeHandler);
    articles.getReorderSignal().add(_articleListChangeHandler);

    // Builds the initial filtered list and subscribes to every current article's change signal.
    updateFilteredArticles();
  }

  /**
   * This must be called on the UI thread when the adapter is no longer needed.
   */
  public void onDestroy() {
    // Removes both kinds of subscription made by this adapter; without this, the articles keep a
    // reference to the adapter and keep posting rebuilds.
    _articles.getAddSignal().remove(_articleListChangeHandler);
    _articles.getRemoveSignal().remove(_articleListChangeHandler);
    _articles.getReorderSignal().remove(_articleListChangeHandler);

    // Copies into an array so the loop does not iterate the live signaling list directly.
    Article[] articles = new Article[_articles.size()];
    _articles.toArray(articles);

    for (Article article: articles) {
      article.getChangedSignal().remove(_articleChangeHandler);
    }
  }

  /**
   * This must be called on the UI thread.
   *
   * @see android.widget.Adapter#getCount()
   */
  @Override
  public int getCount() {
    return _filteredArticles.size();
  }

  /**
   * This must be called on the UI thread.
   *
   * @param position The position of the item in the data set.
   *
   * @see android.widget.Adapter#getItem(int)
   */
  @Override
  public Object getItem(int position) {
    // Bounds are checked against the filtered list, not the full article list; an empty list
    // rejects every position.
    if ((position < 0) || (position > _filteredArticles.size() - 1)) {
      throw new IllegalArgumentException("Requested item that doesn't exist!");
    }

    return _filteredArticles.get(position);
  }

  /**
   * This must be called on the UI thread.
   *
   * @param position The position of the item in the data set.
   *
   * @see android.widget.Adapter#getItemId(int)
   */
  @Override
  public long getItemId(int position) {
    if ((position < 0) || (position > _filteredArticles.size() - 1)) {
      throw new IllegalArgumentException("Requested id for item that doesn't exist!");
    }

    // For now, just return the position as the id.
    return position;
  }

  /**
   * This must be called on the UI thread.
   *
   * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    TocListItemView view;

    if (convertView != null) {
      view = (TocListItemView) convertView;
    } else {
      // The convertView cast assumes every row in this list is a TocListItemView.
      view = (TocListItemView) _layoutInflater.inflate(2130903061, parent, false);
    }

    // Position indexes the filtered, possibly reversed list, so it can differ from the article's
    // index in the folio.
    view.setArticle(_filteredArticles.get(position));

    return view;
  }

//////////////////////////////////////////////////////////////////////////////////////////////////
  // Private                                                                                      //
  //////////////////////////////////////////////////////////////////////////////////////////////////

  /* List of property names that if changed on the article, will result in a dataset change. */
  private static final String[] DATA_SET_CHANGE_PROPERTIES =
      new String[] {"title", "kicker", "tocThumbnail", "hideFromToc"};

  /**
   * Filled in by the injection call in the constructor, not by a constructor argument.
   */
  @Inject
  ThreadUtils _threadUtils;

  private final SignalingList<Article> _articles;
  private final boolean _isRightBinding;
  private final LayoutInflater _layoutInflater;

  /**
   * Filtered articles is a list of articles that removes articles marked as hidden from the toc.
   */
  private final List<Article> _filteredArticles = new ArrayList<Article>();

  /**
   * One shared runnable instance is posted for every change, which lets the thread utility treat
   * repeated posts as the same task.
   */
  private final Runnable _updateArticlesRunnable = new Runnable() {
    @Override
    public void run() {
      updateFilteredArticles();

      TocListAdapter.this.notifyDataSetChanged();
    }
  };

  private final Signal.Handler<List<Article>> _articleListChangeHandler = new Signal.Handler<List<Article>>() {
    @Override
    public void onDispatch(List<Article> articles) {
      // Rebuilds on the UI thread because _filteredArticles is read there by getCount and getView.
      _threadUtils.postOnUiThread(_updateArticlesRunnable, 0, true);
    }
  };

  /**
   * Only changes to the listed properties cause a rebuild; the first match posts once and stops
   * scanning the batch.
   */
  private final Signal.Handler<List<PropertyChange<Article>>> _articleChangeHandler =
      new Signal.Handler<List<PropertyChange<Article>>>() {
    @Override
    public void onDispatch(List<PropertyChange<Article>> changes) {
      for (PropertyChange<Article> change: changes) {
        String propertyName = change.getPropertyName();

        for (String property: DATA_SET_CHANGE_PROPERTIES) {
          if (property.equals(propertyName)) {
            _threadUtils.postOnUiThread(_updateArticlesRunnable, 0, true);
            return;
          }
        }
      }
    }
  };

  /**
   * Runs on every rebuild and adds the change handler to every article again, including ones
   * already subscribed.
   */
  private void updateFilteredArticles() {
    _filteredArticles.clear();

    Article[] articles = new Article[_articles.size()];
    _articles.toArray(articles);

    for (Article article: articles) {
      // Listen to every article so we don't miss our hidden from toc property changing.
      article.getChangedSignal().add(_articleChangeHandler);

      // Skip articles hidden from the toc.
      if (!article.hideFromToc()) {
        _filteredArticles.add(article);
      }
    }

    // For right-bound folios the filtered list is reversed, so position 0 holds the last visible
    // article.
    if (_isRightBinding) {
      // Reverse the list so articles are ordered correctly.
      Collections.reverse(_filteredArticles);
    }
  }
}
