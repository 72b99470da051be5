/*
 * Parses a folio's articles one at a time on the operation's thread, ordering them so the focused
 * article and its neighbours come first. doWork builds a priority queue from the folio's articles
 * and then loops, polling it and running an ArticleParse for each article whose manifest is not
 * loaded. Articles that are not yet installed are set aside with a change handler. The handler
 * puts them back in the queue once they are installed, or once their running PartDownload is
 * removed, and wakes the loop through _lock. Scroll-position changes set _needToReprioritize,
 * which makes the loop rebuild the queue around the new focus index. Each parsed article is
 * reported as a Progress.
 */
package air.com.joongang.jsunday.A2013.library.operation;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.model.PropertyChange;
import air.com.joongang.jsunday.A2013.model.ScrollPosition;
import air.com.joongang.jsunday.A2013.signal.ChangeSignalMessage;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.signal.collection.SignalingList;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.PriorityBlockingQueue;

import javax.inject.Inject;

public class FolioParse extends Operation<FolioParse.Progress> {
   private final Folio _folio;
   
   /**
    * Monitor that guards replacing _articleQueue and updating the focus index and reprioritize
    * flag. The parse loop waits on it, and the install handlers, cancel and suspend notify it.
    */
   private final Object _lock = new Object();

   /**
    * Written by the scroll handler on the signalling thread and read by the parse loop, so it is
    * volatile as well as updated under _lock.
    */
   private volatile int _currentArticleIndex;

   /**
    * Set by the scroll handler and cleared by the parse loop, always under _lock.
    */
   private boolean _needToReprioritize = false;
   
   @Inject
   OperationFactory _operationFactory;
   
   /**
    * Stays null until doWork builds it. Reprioritizing swaps in a new queue instead of reordering
    * in place, so the handlers add to it under _lock to reach whichever instance is current.
    */
   PriorityBlockingQueue<Article> _articleQueue = null;
   
   /**
    * Articles that were polled before they were installed and now have _changeHandler attached. It
    * is a synchronized set because handler threads remove entries while the loop tests isEmpty.
    * The loop keeps running while it is non-empty, even when the queue is empty.
    */
   private Set<Article> _needToBeInstalled = Collections.synchronizedSet(new HashSet<Article>());
   
   private final Signal.Handler<ChangeSignalMessage<ScrollPosition>> _folioChangeHandler = 
         new Signal.Handler<ChangeSignalMessage<ScrollPosition>>() {
      @Override
      public void onDispatch(final ChangeSignalMessage<ScrollPosition> message)
      {
         final int newArticleIndex = message.getNewValue().getFocusIndex();
         
         synchronized (_lock) {
            // Only a real change of focus raises the flag, so repeated events for the same index
            // never rebuild the queue.
            if (_currentArticleIndex != newArticleIndex) {
               _currentArticleIndex = newArticleIndex;
               _needToReprioritize = true;
            }
         }
      }
   };
   
   private final Signal.Handler<List<PropertyChange<Article>>> _changeHandler = 
         new Signal.Handler<List<PropertyChange<Article>>>() {
      @Override
      public void onDispatch(final List<PropertyChange<Article>> changes)
      {
         for (final PropertyChange<Article> change : changes)
         {
            // Only isInstalled changes matter here; every other property change is ignored.
            if (change.getPropertyName().equals("isInstalled"))
            {
               final Article changedObject = change.getChangedObject();
               if (changedObject.isInstalled())
               {
                  // While a state-changing operation (cast to PartDownload) is still attached,
                  // queueing waits for that operation's removal signal. addOnce means each removal
                  // triggers the handler a single time, and the change handler stays attached in
                  // the meantime.
                  if (changedObject.getCurrentStateChangingOperation() != null) {
                     ((PartDownload)changedObject.getCurrentStateChangingOperation()).
                     getRemovedSignal().addOnce(_partDownloadDoneHandler);   
                  }
                  else {
                     synchronized (_lock) {
                        _articleQueue.add(changedObject);
                        // Detaching here stops a later isInstalled change from adding the same
                        // article a second time.
                        removeSignalHandler(changedObject);
                        
                        // Wake up the parse loop waiting for an article to become ready
                        // to be parsed.
                        _lock.notify();
                     }
                  }
               }
            }
         }
      }
   };
   
   private Signal.Handler<Operation<PartDownload.Progress>> _partDownloadDoneHandler = 
         new Signal.Handler<Operation<PartDownload.Progress>>() {
      @Override
      public void onDispatch(final Operation<PartDownload.Progress> operation)
      {
         // The finished download's owner is the article it was fetching.
         final Article owner = (Article)operation.getOwner();
         // If the article is still not installed, nothing is queued, and the article stays in
         // _needToBeInstalled with its change handler attached.
         if (owner.isInstalled()) {
            synchronized (_lock) {
               _articleQueue.add(owner);
               removeSignalHandler(owner);
               
               _lock.notify();
            }
         }
      }
   };

//
// Constructors
//
   
   public FolioParse(final Folio folio, final int currentArticleIndex)
   {
      super(false);
      
      _isPausable = false;
      _isCancelable = true;
      _isDeterminate = true;
      _folio = folio;
      // Kept unclamped here; buildPrioritizedArticleList clamps it into the article range.
      _currentArticleIndex = currentArticleIndex;
      
      setOwner(_folio);
   }

//
// Methods
//
   
   /**
    * Returns the ID of the folio being parsed.
    * @return The ID of the folio being parsed.
    */
   public String getFolioId()
   {
      return _folio.getId();
   }
   
   @Override
   public void doWork() throws Throwable
   {
      // Read once and reused for the initial ordering and for every reprioritization.
      final boolean isRightToLeft = _folio.isRightBinding();
      
      synchronized(_lock) {
         _articleQueue = FolioParse.buildPrioritizedArticleList(_folio.getArticles(), _currentArticleIndex, isRightToLeft);
      }
      
      // Null means the folio has no articles, so doWork returns normally without registering any
      // handler.
      if (_articleQueue == null) {
         DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "Folio parse with no articles is meaningless. Aborting.");
         return;
      }
      
      try {
         // Listen for scroll position changes so the article queue can be reprioritized.
         _folio.getScrollPositionChangedSignal().add(_folioChangeHandler);
         
         DpsLog.d(DpsLogCategory.FOLIO_PROCESSING,
                  "LazyFolios: Starting parse of %d articles, current article index = %d", 
                  _articleQueue.size(), _currentArticleIndex);
         
         // True right after a wait. If a reprioritize request is pending at that point, the flag
         // is cleared and the loop restarts without rebuilding the queue. A queue of one or zero
         // articles is never rebuilt either, since there is nothing to reorder.
         boolean justWaited = false;

         // The loop ends only when the queue is empty and no polled article is still waiting to be
         // installed.
         while (!_articleQueue.isEmpty() || !_needToBeInstalled.isEmpty())
         {
            checkForInterruption(true);
            
            synchronized (_lock) {
               if (_needToReprioritize) {
                  _needToReprioritize = false;
                  
                  if (justWaited || _articleQueue.size() <= 1) {
                     continue;
                  }

                  DpsLog.d(DpsLogCategory.FOLIO_PROCESSING,
                           "LazyFolios: Reprioritizing parse of %d articles, current article index = %d", 
                           _articleQueue.size(), _currentArticleIndex);
                  
                  // The current article has changed; reorder the remaining articles around it.
                  _articleQueue = reprioritizeArticleList(_articleQueue, _currentArticleIndex, isRightToLeft);
               }
            }
         
            // poll does not block. It returns null when every remaining article is parked in
            // _needToBeInstalled.
            final Article article = _articleQueue.poll();
            if (article == null) {
               synchronized (_lock) {
                  // The while guard covers spurious wakeups. The loop sleeps until an install
                  // handler adds an article and notifies, or until the state is no longer ACTIVE
                  // after cancel or suspend notifies.
                  while (_articleQueue.size() == 0 && getState().equals(OperationState.ACTIVE)) {
                     _lock.wait();
                  }
                  justWaited = true;
                  
                  // Resume the loop in order to check for a reprioritization
                  continue;
               }
            }

            justWaited = false;

            // Articles whose manifest is already loaded are dropped without parsing or a progress
            // update.
            if (!article.isArticleManifestLoaded()) {
               if (article.isInstalled() && article.isNewStateChangingOperationAllowed()) {
                  parseArticle(article);
               }
               else {
                  // The handler is attached before the second check, so an install that lands in
                  // between is not missed. The re-check catches an install that finished before
                  // the handler was attached.
                  addSignalHandler(article);

                  if (article.isInstalled() && article.isNewStateChangingOperationAllowed()) {
                     removeSignalHandler(article);
                     parseArticle(article);
                  }
               }
            }
         }
      }
      catch (Throwable t)
      {
         // Both cases are only logged; every throwable, including ArticleParse failures, is
         // rethrown unchanged.
         if (t instanceof CancellationException) {
            DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "FolioParse operation cancelled.");
         }
         else if (t instanceof SuspensionException) {
            DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "FolioParse operation suspended.");
         }
         
         throw t;
      }
      finally
      {
         _folio.getScrollPositionChangedSignal().remove(_folioChangeHandler);
         
         // Detaches the change handler from articles still waiting, so installs that arrive after
         // doWork ends no longer touch the queue.
         synchronized (_lock) {
            for (final Article article : _needToBeInstalled) {
               article.getChangedSignal().remove(_changeHandler);
            }
            _needToBeInstalled.clear();
         }
      }
      
      DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "LazyFolios: All done.");
   }

   @Override
   public boolean cancel()
   {
      final boolean wasCancelled = super.cancel();
      
      // Wakes a loop blocked in _lock.wait so it re-checks the operation state instead of sleeping
      // until an article arrives.
      if (wasCancelled) {
          synchronized (_lock) {
              _lock.notify();
          }
      }
      
      return wasCancelled;
   }
   
   @Override
   public boolean suspend()
   {
      final boolean wasSuspended = super.suspend();
      
      // Same wake-up as cancel, so a suspended loop leaves its wait.
      if (wasSuspended) {
          synchronized (_lock) {
              _lock.notify();
          }
      }
      
      return wasSuspended;
   }

   /**
    * Runs the ArticleParse synchronously on this thread. Any throwable it records is rethrown,
    * which ends doWork.
    */
   private void parseArticle(final Article article) throws Throwable
   {
      DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "LazyFolios: About to parse %d (%s)", 
               article.getIndex(), article.getId());
      
      final ArticleParse parse = _operationFactory.createArticleParse(article, 
                                                                      _folio.isRightBinding());
      
      parse.run();
      
      final Throwable t = parse.getThrowable();
      if (t != null) {
         throw t;
      }
      
      // Any mismatch between the folio's and the article's orientations aborts the whole folio
      // parse with an exception.
      if (_folio.getSupportedOrientations() != article.getOrientations()) {
         throw new IllegalStateException(
               "Folio contains articles that do not support all of the folio's orientations!");
      }
      
      // Progress is reported only after the parse succeeds and the orientation check passes.
      updateProgress(new Progress(article));
   }

   private void addSignalHandler(final Article article)
   {
      // addSignalHandler and removeSignalHandler keep the set and the subscription in step. The
      // finally block in doWork relies on the set to find every subscription left to remove.
      _needToBeInstalled.add(article);
      article.getChangedSignal().add(_changeHandler);
   }
   
   private void removeSignalHandler(final Article article)
   {
      _needToBeInstalled.remove(article);
      article.getChangedSignal().remove(_changeHandler);
   }
   
   /**
    * Returns a new priority queue of a folio's articles ordered around the current article
    * (clamped to the valid index range) by {@link WindowThenRemainderOrder}, taking into
    * account the folio's directionality.
    * <p>
    * For example, assuming a left binding folio with 11 articles and an initial article index
    * of 5, the order of articles would be [5, 6, 7, 8, 4, 3, 2, 9, 10, 1, 0]. At some point
    * the user navigates to article with index 8, and the article queue is reprioritized. The
    * new order would then be [8, 9, 10, 7, 6, 5, 4, 3, 2, 1, 0].
    * </p>
    * @param articles List of articles to parse
    * @param currentArticleIndex Index of the article that has focus
    * @param isRightToLeft Whether the folio's directionality is right-to-left. If false, it 
    *    is a left binding folio.
    * @return A priority queue where the highest priority articles are earlier in the queue order,
    *    or null if there are no articles.
    */
   static PriorityBlockingQueue<Article> buildPrioritizedArticleList(
         final SignalingList<Article> articles, final int currentArticleIndex,
         final boolean isRightToLeft)
   {
      final int size = articles.size();
      if (size < 1) {
         return null;
      }
      
      // Clamps the focus index into the article range: with 11 articles, 20 becomes 10 and -3
      // becomes 0.
      final int initialIndex = Math.max(0, Math.min(currentArticleIndex, size - 1));
      
      // Use a comparator to give precedence to articles that are within a range of the currently
      // selected article. Within that range, if RTL, it gives precedence to preceding articles
      // before subsequent ones. Otherwise, if LTR, it gives precedence to subsequent articles
      // before preceding ones.
      final WindowThenRemainderOrder comp = new WindowThenRemainderOrder(initialIndex, 
                                                                         isRightToLeft);
      // The size is only the initial capacity; the comparator alone decides the poll order.
      final PriorityBlockingQueue<Article> queue = 
            new PriorityBlockingQueue<Article>(size, comp);

      for (int ii = 0; ii < size; ii++)
      {
         queue.add(articles.get(ii));
      }
      
      return queue;
   }

   /**
    * Returns a new priority queue holding the given articles, ordered around the current
    * article by {@link WindowThenRemainderOrder}, taking into account the folio's
    * directionality. The given queue is drained.
    * <p>
    * For example, assuming a left binding folio with 11 articles and an initial article index
    * of 5, the order of articles would be [5, 6, 7, 8, 4, 3, 2, 9, 10, 1, 0]. At some point
    * the user navigates to article with index 8, and the article queue is reprioritized. The
    * new order would then be [8, 9, 10, 7, 6, 5, 4, 3, 2, 1, 0].
    * </p>
    * @param articles Priority queue of articles to be reprioritized
    * @param currentArticleIndex Index of the article that has focus
    * @param isRightToLeft Whether the folio's directionality is right-to-left. If false, it 
    *    is a left binding folio.
    * @return A priority queue where the highest priority articles are earlier in the queue order.
    */
   static PriorityBlockingQueue<Article> reprioritizeArticleList(
         final PriorityBlockingQueue<Article> articles, final int currentArticleIndex,
         final boolean isRightToLeft)
   {
      final int size = articles.size();
      // Unlike buildPrioritizedArticleList, the index is not clamped here. An out-of-range index
      // just means no article matches the first-place rule.
      final WindowThenRemainderOrder comp = new WindowThenRemainderOrder(currentArticleIndex,
                                                                         isRightToLeft);
      final PriorityBlockingQueue<Article> queue = 
            new PriorityBlockingQueue<Article>(size, comp);

      // drainTo moves every element into the new queue and leaves the old one empty. doWork then
      // replaces its reference with the returned queue.
      articles.drainTo(queue);
      
      return queue;
   }

   /**
    * Used by FolioParse operation to order a folio's articles before parsing them:
    * <ul>
    * <li>The article at the initial index comes first.</li>
    * <li>If the initial index is > 0, articles within three of the initial index appear
    * earlier in the queue order than those further away. Among them, subsequent articles
    * precede preceding ones for LTR folios, preceding articles precede subsequent ones for
    * RTL folios, and on the same side the closer article comes first.</li>
    * <li>For the remaining articles, subsequent articles precede preceding ones. On the same
    * side, the closer article comes first for LTR folios and the farther one for RTL folios.</li>
    * </ul>
    */
   private static final class WindowThenRemainderOrder implements Comparator<Article> {
      final int _initialArticleIndex;
      final boolean _isRightToLeft;
      
      /**
       * Constructs a new custom comparator for FolioParse operation that prioritizes ordering
       * articles within a range around an initial index. Articles outside the range are ordered
       * by distance to the initial index, though the ordering varies depending on whether the
       * folio has RTL or LTR directionality.
       * @param initialArticleIndex Index that determines what constitutes the range for in-range
       * article prioritization vs. out-of-range orderings.
       * @param isRightToLeft Whether the folio's directionality is right-to-left.
       */
      WindowThenRemainderOrder(final int initialArticleIndex, final boolean isRightToLeft) {
         _initialArticleIndex = initialArticleIndex;
         _isRightToLeft = isRightToLeft;
      }
      
      /**
       * Worked example for an RTL folio with 11 articles and initial index 5. Article 5 comes
       * first, then the window's preceding side 4, 3, 2, then its subsequent side 6, 7, 8. The
       * remaining subsequent articles follow farthest first (10, 9), then the remaining preceding
       * ones farthest first (0, 1). This gives [5, 4, 3, 2, 6, 7, 8, 10, 9, 0, 1].
       */
      @Override
      public int compare(final Article article1, final Article article2)
      {
         final int indexA = article1.getIndex();
         // Either argument at the initial index sorts ahead of the other, so the focused article
         // is always polled first.
         if (indexA == _initialArticleIndex)
         {
            return -1;
         }
         
         final int indexB = article2.getIndex();
         if (indexB == _initialArticleIndex)
         {
            return 1;
         }
         
         // When the initial index is 0, the window rule is skipped and every other article is
         // subsequent. The queue is then ascending for LTR and, for 11 articles, [0, 10, 9, ...,
         // 1] for RTL.
         final int diffA = Math.abs(indexA - _initialArticleIndex);
         final int diffB = Math.abs(indexB - _initialArticleIndex);

         final boolean isFollowingA = indexA > _initialArticleIndex;
         final boolean isFollowingB = indexB > _initialArticleIndex;
         
         // If we are not starting at the first article in the folio, then favor articles close
         // to the initial index over those farther away. This criteria is placed first as it should
         // be compared before the remaining rules.
         if (_initialArticleIndex > 0)
         {
            // The window spans three indices on each side. With initial index 5, comparing 2 (diff
            // 3) and 9 (diff 4) puts 2 first because only 2 is in the window.
            final boolean isCloseA = diffA <= 3;
            final boolean isCloseB = diffB <= 3;
            
            if (isCloseA)
            {
               if (isCloseB)
               {
                  // The articles lie on different sides of the initial index.
                  if (isFollowingA != isFollowingB)
                  {
                     if (_isRightToLeft)
                     {
                        // RTL: Preceding precedes subsequent
                        return isFollowingA ? 1 : -1;
                     }
                     
                     // LTR: Subsequent precedes preceding
                     return isFollowingA ? -1 : 1;
                  }
                  
                  // Same side inside the window: the closer article wins whatever the direction.
                  // With initial index 5, 6 comes before 8.
                  return diffA < diffB ? -1 : 1;
               }

               return -1;
            }
            else if (isCloseB)
            {
               return 1;
            }
         }
         
         // If first article is subsequent and second is preceding, first precedes second.
         if (isFollowingA && !isFollowingB)
         {
            // Outside the window, subsequent beats preceding in both directions. With initial
            // index 5, 9 comes before 1.
            return -1;
         } 

         // If first is preceding and second is subsequent, second precedes first.
         if (!isFollowingA && isFollowingB)
         {
            return 1;
         }

         // Both are either before the initial index, or after it:
         //
         // RTL:
         // If A is closer to the initial index than B, B precedes (return 1)
         // If B is closer to the initial index than A, A precedes (return -1)
         //
         // LTR:
         // If A is closer to the initial index than B, A precedes (return -1)
         // If B is closer to the initial index than A, B precedes (return 1)
         return _isRightToLeft ? (diffA < diffB ? 1 : -1) : (diffA < diffB ? -1 : 1);
      }
   }

   /**
    * A simple object that conveys FolioParse operation progress information: the article
    * that was just parsed.
    */
   public static final class Progress {
      /**
       * The article whose parse just completed, set once per successful parseArticle call.
       */
      private Article _article;
      
      Progress(final Article article) {
         _article = article;
      }
   }
}
