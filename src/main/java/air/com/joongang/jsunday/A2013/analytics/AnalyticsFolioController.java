package air.com.joongang.jsunday.A2013.analytics;

import air.com.joongang.jsunday.A2013.content.HtmlAssetView;
import air.com.joongang.jsunday.A2013.content.IContent;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.folioview.controller.FolioViewUtils;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.model.ScrollPosition;

import java.util.BitSet;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AnalyticsFolioController {
  
  @Inject
  TrackerService _trackerService;
  @Inject
  FolioViewUtils _folioViewUtils;
  
  /**
   * -1 means no article or screen is current, so the first update always counts as new.
   */
  private int _currentStackIndex = -1;
  private int _currentScreenIndex = -1;
  private Article _currentArticle = null;
  private BitSet _pagesViewedForCurrentArticle = null;
  /**
   * MAX_VALUE stands for an unknown page count, so end of article is never reached.
   */
  private int _currentArticleNumberOfPages = Integer.MAX_VALUE;
  private HtmlAssetView _htmlView = null;
  private int _htmlViewHeight = 0;
  private String _folioId = null;
  
  private void clearCurrentPosition() {
    _folioId = null;
    _currentStackIndex = -1;
    _currentScreenIndex = -1;
    _currentArticle = null;
    _pagesViewedForCurrentArticle = null;
    _currentArticleNumberOfPages = Integer.MAX_VALUE;
    _htmlViewHeight = 0;
    if(_htmlView != null) {
      // Detached before dropping the view so it stops calling back into this controller.
      _htmlView.detachAnalyticsContentTracker();
    }
    _htmlView = null;
  }
  
  private void updateFolioInformation(Folio folio) {
    //Update the current folio information if this is a new folio
    if((_folioId == null) || !_folioId.equals(folio.getId()))
    {
      clearCurrentPosition();
      
      _folioId = folio.getId();
      _trackerService.setFolio(
          _folioId, 
          folio.getIssueId(), 
          PurchaseType.getPurchaseType(folio.getDownloadEntitlementType()), 
          folio.getSubscriberId(), 
          folio.getSubscriberType(), 
          folio.getSupportedOrientations()
      );
    }
  }
  
  public void updateAnalyticsContentInformation(Article article, boolean htmlArticle, IContent content) {
    Folio folio = article.getFolio();
    updateFolioInformation(folio);
    
    int articleIndex = article.getIndex();
    
    //If the article being displayed is not the focus article, ignore any updates.
    if(articleIndex != folio.getScrollPosition().getFocusIndex()) {
      return;
    }
    
    // Compares by index only, so an article at the same index in a new folio is still new because
    // clearCurrentPosition reset it to -1.
    boolean haveFocusedOnNewArticle = (_currentStackIndex != articleIndex);
    
    if(haveFocusedOnNewArticle) {
      updateArticleInformation(articleIndex, htmlArticle, content, article, folio);
    }
    
    updatePageInformation(haveFocusedOnNewArticle, htmlArticle, folio);
  }
  
  private void updateArticleInformation(int articleIndex, boolean htmlArticle, IContent content, Article article, Folio folio) {
    if(_htmlView != null) {
      _htmlView.detachAnalyticsContentTracker();
    }
    
    _trackerService.setArticleInformation(
        article.getTitle(), 
        article.isAdvertisement(), 
        articleIndex, 
        _folioViewUtils.getCurrentArticleLayoutPolicy(article)
    );

    _currentStackIndex = articleIndex;
    _currentArticle = article;
    
    if(htmlArticle) {
      processHtmlArticle(content);
    }    
    else {
      _htmlView = null;
      _currentArticleNumberOfPages = _folioViewUtils.getCurrentArticleNumberOfPages(_currentArticle);
    }

    // Shared with the article, so marks persist with it; null disables page tracking with an error
    // log.
    _pagesViewedForCurrentArticle = _currentArticle.getPagesViewed();
    if (_pagesViewedForCurrentArticle == null) {
      DpsLog.e(DpsLogCategory.ANALYTICS, "[Get Pages Viewed] Pages viewed bitset is null!");
    }
  }
  
  private void processHtmlArticle(IContent content) {
    if (content instanceof HtmlAssetView) {
      _htmlView = (HtmlAssetView)content;
      int contentHeight = _htmlView.getContentHeight();
      _htmlViewHeight = _htmlView.getHeight();
      
      
      //Determine how many pages exist on the current webview
      if((contentHeight > 0) && (_htmlViewHeight > 0)) {
        // Pages round up, e.g. 2500 px content in a 1000 px view gives 3 pages.
        _currentArticleNumberOfPages = (int) Math.ceil((double)contentHeight / (double)_htmlViewHeight);
      }
      else {
        //If content height is unknown then set the number of pages to an arbitrarily high number because 
        //we do not know the number of pages
        _currentArticleNumberOfPages = Integer.MAX_VALUE; 
        _htmlViewHeight = 0;
      }
      
      //Attach ourselves to the htmlView for listening for changes to the content
      _htmlView.setAnalyticsContentTracker(AnalyticsFolioController.this, !(contentHeight > 0));
        
    }
    else {
      DpsLog.e(DpsLogCategory.ANALYTICS, "Article %d expected to be an HTML article, but the content was not HtmlAssetView!", _currentStackIndex);
      _htmlView = null;
    }
  }
  
  public void htmlContentHeightUpdated(int contentHeight, int htmlViewHeight) {
    _htmlViewHeight = htmlViewHeight;
    
    //Re-calculate how many pages exist on the current webview
    _currentArticleNumberOfPages = (int) Math.ceil((double)contentHeight / (double)_htmlViewHeight);
    
    //Mark the current page being viewed and check if the end of the article has been reached in case the page height has grown.
    markPageViewedForHtmlContent(_htmlView.getScrollY());
  }

  public void markPageViewedForHtmlContent(int htmlContentScrollY) {
    if(_htmlViewHeight == 0) {
      //Unknown content height, cannot calculate the current page.  Ignore.
      return;
    }

    //Convert the scroll Y-Position (which is measured in pixels) to a page node
    float pageNumberFraction = (float)htmlContentScrollY / (float)_htmlViewHeight;
    // Rounds to the nearest page, e.g. scrollY 1600 with view height 1000 marks page 2.
    int pageNumber = Math.round(pageNumberFraction); 
    
    //Page numbers past the last page are ignored.
    if(pageNumber <= (_currentArticleNumberOfPages - 1)) {
      markPageViewed(pageNumber);
      
      //If it is the last page, mark the last page's viewed property just before fully scrolling down to
      //have the last page marked as viewed and for the end of article to be considered "reached".
      if((pageNumberFraction > pageNumber) && (Math.ceil(pageNumberFraction) == _currentArticleNumberOfPages - 1))
        markPageViewed(_currentArticleNumberOfPages - 1);
    }
  }
  
  private void updatePageInformation(boolean haveFocusedOnNewArticle, boolean htmlArticle, Folio folio) {
    boolean articleScrolledSmoothly = _folioViewUtils.isCurrentArticleSmoothscrolling(_currentArticle);
    ScrollPosition scrollPosition = _currentArticle.getScrollPosition();
    // Smooth-scrolling articles count as one screen, index 0.
    int zeroIndexedScreenNumber = articleScrolledSmoothly ? 0 : scrollPosition.getFocusIndex();
    
    // Content views are sent only on a new article or a screen change, not on every scroll update.
    if(haveFocusedOnNewArticle || (_currentScreenIndex != zeroIndexedScreenNumber)) {
      _trackerService.trackFolioContentView(zeroIndexedScreenNumber);

      _currentScreenIndex = zeroIndexedScreenNumber;
    }
    
    if(!htmlArticle) {
      //Mark the current page as being seen 
      markPageViewed(scrollPosition.getFocusIndex());
      
      //If it is the last page, mark the last page's viewed property just before fully scrolling down to
      //have the last page marked as viewed and for the end of article to be considered "reached".
      if(articleScrolledSmoothly && (scrollPosition.getLastIndex() == _currentArticleNumberOfPages - 1)) {
        markPageViewed(_currentArticleNumberOfPages - 1);
      }
    }
    else if(_htmlView != null) {
      int htmlContentScrollY = _htmlView.getScrollY();
      
      markPageViewedForHtmlContent(htmlContentScrollY);
    }
  }
  
  private void markPageViewed(int zeroIndexedPageNumber) {
    if (_pagesViewedForCurrentArticle == null) {
      DpsLog.e(DpsLogCategory.ANALYTICS, "Pages viewed bitset is null!");
    }
    else if(!_pagesViewedForCurrentArticle.get(zeroIndexedPageNumber)) {
      _pagesViewedForCurrentArticle.set(zeroIndexedPageNumber);
      
      //Record that the article's pages viewed have been modified
      _currentArticle.pagesViewedWasModified();
      
      trackEndOfArticleIfNecessary();
    }
  }
  
  private void trackEndOfArticleIfNecessary() {
    // Track "end of article" once every page of the current article has been viewed.
    if (_pagesViewedForCurrentArticle == null) {
      DpsLog.e(DpsLogCategory.ANALYTICS, "[End of Article] Pages viewed bitset is null!");
    }
    else if (_pagesViewedForCurrentArticle.nextClearBit(0) >= _currentArticleNumberOfPages) {
      _trackerService.trackFolioEndOfArticleReached();
    }
  }
  
  public void notifyOfRemovingFolio() {
    //The current position is no longer valid as the folio view is being exited.      
    if(!_trackerService.isFolioActivityRecreatedDueToChangingConfiguration()) {
      DpsLog.d(DpsLogCategory.ANALYTICS, "Clearing current article information as folio view is exited.");
      clearCurrentPosition();
    }
  }
}
