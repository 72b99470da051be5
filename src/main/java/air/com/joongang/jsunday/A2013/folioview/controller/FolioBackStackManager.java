/*
 * Keeps a bounded back stack of reading positions for one folio. Each entry pairs a folio scroll
 * position with an article scroll position. The constructor subscribes to the folio's scroll
 * changes and to each article's changed signal. When a manifest is loaded, horizontal-layout
 * articles also get their scroll signal watched. Scroll changes not sent by this manager trigger
 * saveCurrentReadingPosition, which compares the current positions against the top entry and
 * pushes a new one when the focus or page moved enough. goBackToLastSavedLocation pops the top
 * entry and applies the one below, passing itself as sender so its own handlers skip the echoed
 * signals.
 */
package air.com.joongang.jsunday.A2013.folioview.controller;

import air.com.joongang.jsunday.A2013.foliomodel.Dimension;
import air.com.joongang.jsunday.A2013.foliomodel.LayoutType;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.model.PropertyChange;
import air.com.joongang.jsunday.A2013.model.ScrollPosition;
import air.com.joongang.jsunday.A2013.signal.ChangeSignalMessage;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;

import java.util.List;
import java.util.Stack;

public class FolioBackStackManager {
	
	/**
	 * This is a sentinel compared by identity in goBackToLastSavedLocation, meaning no article
	 * position was recorded.
	 */
	private static final ScrollPosition DEFAULT_ARTICLE_POSITION = new ScrollPosition(-1, -1, -1, -1);
	private Folio _folio = null;
	private Stack<ReadingPosition> _readingPositions = new Stack<ReadingPosition>();
	
	private final SignalFactory.SignalImpl<Void> _newPositionSavedSignal;
	private final SignalFactory.SignalImpl<Void> _navigatedBackSignal;
	private class ReadingPosition {
		public ScrollPosition folioPosition;
		public ScrollPosition articlePosition;
		
		{
			folioPosition = ScrollPosition.BEGINNING;
			articlePosition = DEFAULT_ARTICLE_POSITION;
		}
	}
	
	// This manager should be created per-folio
	FolioViewUtils _folioViewUtils;
	FolioBackStackManager(Folio folio, SignalFactory signalFactory, FolioViewUtils folioViewUtils) {
		if (folio == null)
		{
			throw new IllegalArgumentException("Null Folio passed into FolioBackStackManager");
		}
		
		 _folioViewUtils = folioViewUtils;
		 _newPositionSavedSignal = signalFactory.createSignal();
		 _navigatedBackSignal = signalFactory.createSignal();
		_folio = folio;
		_folio.getScrollPositionChangedSignal().add(_folioPositionChangedHandler);
		for (Article article : _folio.getArticles())
		{
			article.getChangedSignal().add(_changeHandler);
			if (article.isArticleManifestLoaded())
			{
				// Articles whose manifest is already loaded are handled now, because their load
				// signal will not fire again.
				parsedArticle(article);
			}
		}
	}
	
	private final Signal.Handler<ChangeSignalMessage<ScrollPosition>> _folioPositionChangedHandler = new Signal.Handler<ChangeSignalMessage<ScrollPosition>>() {
		@Override
		public void onDispatch(ChangeSignalMessage<ScrollPosition> message)
		{
			// The sender check stops goBackToLastSavedLocation's own setScrollPosition calls from
			// pushing a new entry.
			if (message.getSender() != FolioBackStackManager.this)
			{
				saveCurrentReadingPosition();
			}
		}
	};
	
	private final Signal.Handler<ChangeSignalMessage<ScrollPosition>> _horizontalArticlePositionChangedHandler = new Signal.Handler<ChangeSignalMessage<ScrollPosition>>() {
		@Override
		public void onDispatch(ChangeSignalMessage<ScrollPosition> message)
		{
			if (message.getSender() != FolioBackStackManager.this)
			{
				saveCurrentReadingPosition();
			}
		}
	};
	
	private final Signal.Handler<List<PropertyChange<Article>>> _changeHandler = new Signal.Handler<List<PropertyChange<Article>>>() {
		@Override
		public void onDispatch(List<PropertyChange<Article>> messages)
		{
			for (PropertyChange<Article> message : messages)
			{
				if (message.getPropertyName().equals("isArticleManifestLoaded"))
				{
					parsedArticle(message.getChangedObject());
					break; // Handled the only needed property
				}
			}
		}
	};
	
	private void parsedArticle(Article article)
	{
		if (_folioViewUtils.getCurrentArticleLayoutPolicy(article)== LayoutType.HORIZONTAL)
		{
			article.getScrollPositionChangedSignal().add(_horizontalArticlePositionChangedHandler);
		}
		
		// Save position if article at currently focus index
		if (_folio.getArticles().indexOf(article) == _folio.getScrollPosition().getFocusIndex())
		{
			saveCurrentReadingPosition();
		}
	}
	
	// Position intrinsics
	
	private void saveReadingPosition(ReadingPosition position)
	{
		_readingPositions.push(position);
		// The stack is capped at 26 entries. Index 0 is the bottom of the Stack, so the 27th push
		// drops the oldest entry.
		if (_readingPositions.size() > 26)
		{
			_readingPositions.remove(0); // Drop the oldest position
		}
		// The signal fires only once going back is possible, which needs two or more entries.
		if (canGoToPreviousReadingPosition())
		{
			_newPositionSavedSignal.dispatch(null);
		}
	}
	
	private void saveCurrentReadingPosition()
	{
		ReadingPosition position;
		boolean shouldSave;
		// On an empty stack, the first entry is seeded from the current folio position and always
		// saved, unless a later check clears the flag. Its focus index then equals the current
		// one, so the branch at 470 is skipped.
		if (_readingPositions.isEmpty())
		{
			position = new ReadingPosition();
			position.folioPosition = _folio.getScrollPosition();
			shouldSave = true;
		}
		else
		{
			// The top entry is only read here; a new object is built for any push.
			position = _readingPositions.peek();
			shouldSave = false;
		}
		
		ScrollPosition oldSp = position.folioPosition;
		int oldFocusIndex = oldSp.getFocusIndex();
		int newFocusIndex = _folio.getScrollPosition().getFocusIndex();
		ReadingPosition newPosition = new ReadingPosition();
		newPosition.folioPosition = oldSp;
		
		Dimension dimension = _folioViewUtils.getCurrentFolioDimensions(_folio);
		if ((_folio.isRightBinding() && ScrollPosition.BEGINNING.equals(oldSp)))
		{
			shouldSave = false; // Avoid double/wrong position saving
		} else if (newFocusIndex != oldFocusIndex) {
			// The offset is page width times index. For example, width 768 and focus 3 give offset
			// 2304, with first, last and focus indices all set to 3.
			int offset = dimension.width * newFocusIndex;
			newPosition.folioPosition = new ScrollPosition(offset, newFocusIndex, newFocusIndex, newFocusIndex);
			shouldSave = true;
		}

		Article article = _folio.getArticles().get(newFocusIndex);
		LayoutType portraitLayoutPolicy = article.getPortraitLayoutPolicy();
		if (portraitLayoutPolicy != null)
		{
			if (portraitLayoutPolicy == LayoutType.HORIZONTAL)
			{
				// Save article position only if previous article position index is different
				int oldArticleFirstIndex = position.articlePosition.getFirstIndex();
				ScrollPosition currentSp = article.getScrollPosition();
				int currentFirstIndex = currentSp.getFirstIndex();
				int currentLastIndex = currentSp.getLastIndex();
				
				if (_folio.isRightBinding() && ScrollPosition.BEGINNING.equals(currentSp))
				{
					// In right-binding mode the default position is the beginning, so it isn't saved
					shouldSave = false;
				} else if (currentFirstIndex < oldArticleFirstIndex && currentLastIndex < oldArticleFirstIndex) {
					int offset = dimension.width * currentLastIndex;
					newPosition.articlePosition = new ScrollPosition(offset, currentLastIndex, currentLastIndex, currentLastIndex);
					shouldSave = true;
				} else if (currentFirstIndex > oldArticleFirstIndex && currentLastIndex > oldArticleFirstIndex) {
					int offset = dimension.width * currentFirstIndex;
					newPosition.articlePosition = new ScrollPosition(offset, currentFirstIndex, currentFirstIndex, currentFirstIndex);
					shouldSave = true;
				} else {
					// The current position overlaps the saved index, so it is copied as is and
					// shouldSave keeps the folio comparison's result.
					newPosition.articlePosition = currentSp;
				}
			}
		}
		else
		{
			// A null portrait layout policy cancels the save even when the folio focus changed.
			shouldSave = false;
		}
		
		if (shouldSave)
		{
			saveReadingPosition(newPosition);
		}
	}
	
	public void goBackToLastSavedLocation()
	{
		if (canGoToPreviousReadingPosition())
		{
			// The top entry is the current position. It is popped, and the one beneath becomes the
			// target.
			_readingPositions.pop();
			ReadingPosition position = _readingPositions.peek();
			
			// This is an identity comparison with the sentinel, so only a recorded article
			// position is restored.
			if (position.articlePosition != DEFAULT_ARTICLE_POSITION)
			{
				Article article = _folio.getArticles().get(position.folioPosition.getFocusIndex());
				// The article and the folio are both set with this manager as sender, so the
				// handlers above skip the changes they cause.
				article.setScrollPosition(position.articlePosition, this, true);
			}
			
			_folio.setScrollPosition(position.folioPosition, this, true);
			_navigatedBackSignal.dispatch(null);
		}
	}
	
	public boolean canGoToPreviousReadingPosition()
	{
		// Going back needs at least two entries, because the top one stands for where the reader
		// is now.
		return _readingPositions.size() >= 2;
	}
	
	public Signal<Void> getNewPositionSavedSignal() {
		return _newPositionSavedSignal;
	}
	
	public SignalFactory.SignalImpl<Void> getNavigatedBackSignal() {
		return _navigatedBackSignal;
	}
}
