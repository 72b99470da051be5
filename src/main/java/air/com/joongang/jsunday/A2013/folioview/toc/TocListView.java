package air.com.joongang.jsunday.A2013.folioview.toc;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.folioview.controller.FolioViewUtils;
import air.com.joongang.jsunday.A2013.folioview.controller.NavigationController;
import air.com.joongang.jsunday.A2013.folioview.model.FolioViewModel;
import air.com.joongang.jsunday.A2013.folioview.view.FolioDrawerLayout;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.model.Folio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import javax.inject.Inject;

/**
 * Contents list view for folio.
 */
public class TocListView extends ListView {

  public TocListView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Inject dependent classes.
    MainApplication.getApplication().getApplicationGraph().inject(this);

    // Injection must come first, because the view model is read here.
    _folio = _viewModel.getCurrentFolio();
    if (_folio == null) {
      throw new IllegalStateException("Folio must be set before creating the ToC");
    }

    // The adapter shares the folio's live article list and binding direction.
    _adapter = new TocListAdapter(
        context, _folio.getArticles(), _folio.isRightBinding());

    setAdapter(_adapter);

    setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
        // Reads the article from the row view rather than from the position, since positions are
        // in filtered order.
        Article article = ((TocListItemView) itemView).getArticle();
        _navController.setFolioPosition(article, NavigationController.SetFolioPositionOptions.RESET_ARTICLE_POSITION);

        // Close drawer if available.
        if (_drawerLayout != null) {
          _drawerLayout.closeDrawers();
        }
      }
    });

    setContentDescription(getResources().getString(2131296347));
    setChoiceMode(ListView.CHOICE_MODE_SINGLE);

    // Highlights the folio's current focus as soon as the list is built.
    updateSelectedArticle(_folio.getScrollPosition().getFocusIndex());
  }

  public void setDrawerLayout(FolioDrawerLayout drawerLayout) {
    _drawerLayout = drawerLayout;

    _drawerLayout.setDrawerListener(new FolioDrawerLayout.DpsDrawerListener() {
      @Override
      public void onDrawerOpening(int gravity) {
        // Adjust the selection so user can see which item is active when the drawer opens.
        updateSelectedArticle(_folio.getScrollPosition().getFocusIndex());
      }

      @Override
      public void onDrawerStateChanged(int state) {
        switch (state) {
          case FolioDrawerLayout.STATE_DRAGGING:
            // Adjust the selection if the drawer is not yet visible.
            if (!_drawerLayout.isDrawerVisible(Gravity.LEFT)) {
              updateSelectedArticle(_folio.getScrollPosition().getFocusIndex());
            }
            break;
          default:
        }
      }
    });
  }

//////////////////////////////////////////////////////////////////////////////////////////////////
  // Private                                                                                      //
  //////////////////////////////////////////////////////////////////////////////////////////////////

  @Inject
  FolioViewModel _viewModel;

  @Inject
  NavigationController _navController;

  @Inject
  FolioViewUtils _folioViewUtils;

  /** The folio that the ToC is associated with. */
  private Folio _folio = null;

  private FolioDrawerLayout _drawerLayout = null;

  private final TocListAdapter _adapter;

  /**
   * Maps a focus index in the full article list to a row in the filtered list, stepping back past
   * ads and hidden articles. For focus 5 where articles 5 and 4 are ads, article 3 is selected.
   */
  private void updateSelectedArticle(int focusIndex) {
    Article[] articles = new Article[_folio.getArticles().size()];
    _folio.getArticles().toArray(articles);

    // Clamp the focus index to the valid range.
    int adjustedFocusIndex = Math.max(0, Math.min(articles.length - 1, focusIndex));

    // Update the selected index in the ListView.
    int count = _adapter.getCount();
    int selectedIndex = 0;
    Article activeArticle = articles[adjustedFocusIndex];

    // Find the selected article, if it is an ad or hidden, find an alternate article
    while((activeArticle.isAdvertisement()
        || activeArticle.hideFromToc())
        && adjustedFocusIndex > 0) {
      adjustedFocusIndex--;
      activeArticle = articles[adjustedFocusIndex];
    }

    String activeArticleId = activeArticle.getId();

    for (selectedIndex = 0; selectedIndex < count; selectedIndex++) {
      Article article = (Article) _adapter.getItem(selectedIndex);

      // Compares id references, not string contents, so matching depends on both sides returning
      // the same String instance.
      if (article.getId() == activeArticleId) {
        break;
      }
    }

    // If it wasn't found, select 0 explicitly.
    if (selectedIndex == count) {
      selectedIndex = 0;
    }

    // Checking the row drives setChecked on the item view, which sets the highlight color.
    setItemChecked(selectedIndex, true);
    setSelection(selectedIndex);
  }

  /**
   * This must be called on the UI thread.
   */
  public void onDestroy() {
    _adapter.onDestroy();
  }

}
