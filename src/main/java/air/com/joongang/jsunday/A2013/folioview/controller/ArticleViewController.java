/*
 * Controls one article page in a folio view. It owns an ArticleView container that shows a
 * placeholder ArticleInfoView until the article manifest loads, then swaps in a content controller
 * built by ViewControllerFactory. A handler on the article's changed signal watches for
 * "isArticleManifestLoaded". When it sees it, it builds or refreshes the content on the UI thread
 * and tells MemoryManager that the lifecycle windows are invalid. Visibility, lifecycle,
 * window-size and memory calls are forwarded to the content controller once one exists.
 * removeContentAndDisableController and enableController detach and reattach the signal handler.
 */
package air.com.joongang.jsunday.A2013.folioview.controller;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.R;
import air.com.joongang.jsunday.A2013.content.MemoryManager;
import air.com.joongang.jsunday.A2013.content.delegates.IContentLifecycle;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.foliomodel.Dimension;
import air.com.joongang.jsunday.A2013.foliomodel.LayoutType;
import air.com.joongang.jsunday.A2013.folioview.view.ArticleInfoView;
import air.com.joongang.jsunday.A2013.folioview.view.ArticleView;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.model.PropertyChange;
import air.com.joongang.jsunday.A2013.model.ScrollPosition;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils;
import air.com.joongang.jsunday.A2013.utils.factories.ViewFactory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

import javax.inject.Inject;

public class ArticleViewController {

	@Inject ViewControllerFactory _controllerFactory;
	@Inject ViewFactory _viewFactory;
	@Inject FolioViewUtils _folioViewUtils;
	@Inject ThreadUtils _threadUtils;
	@Inject MemoryManager _memoryManager;
	@Inject NavigationController _navController;
	
	private Article _article = null;
	private int _index = -1;
	private Context _context = null;
	private ArticleContentViewController _contentController = null;
	/**
	 * Integer.MAX_VALUE is only a default; the constructor always overwrites it with the caller's
	 * distance.
	 */
	private int _distanceFromFocusArticle = Integer.MAX_VALUE;
	private boolean _visibleToUser = false;
	private Dimension _scaleHtmlArticlesToFillDimension = null;
	/**
	 * getWindowSize returns this instance, but updateWindowSize works on the instance passed in
	 * and never touches this one.
	 */
	private WindowSize _windowSize = new WindowSize();
	private float _scale = 1;
	private final ArticleView _articleView;
	
	private ArticleInfoView _articleInfoView;
	
	ArticleViewController(Article article, int index, Context context, int distanceFromFocusArticle, 
			boolean visibleToUser, float scale, Dimension scaleHtmlArticlesToFillDimension) {
		if (article == null || context == null)
		{
			throw new IllegalArgumentException("Article and Context must not be null");
		}
		
		// Injection must come first, because _viewFactory is used below to create the view.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_article = article;
		_index = index;
		_context = context;
		_scale = scale;
		_scaleHtmlArticlesToFillDimension = scaleHtmlArticlesToFillDimension;
		_distanceFromFocusArticle = distanceFromFocusArticle;
		_visibleToUser = visibleToUser;
		// The container must exist before initContentViews, which adds child views to it.
		_articleView = _viewFactory.createArticleView(_context);
		initContentViews(); // Make content visible
	}
	
	private void initContentViews() { // Initialize/visualize for entering the viewport
		// The loaded flag is read before the handler is attached. If the manifest finishes loading
		// in the gap, the signal is missed, and the second check below shows the content anyway.
		boolean articleManifestLoaded = _article.isArticleManifestLoaded();
		if (articleManifestLoaded)
		{
			displayArticleContent();
		}
		
		// This runs only when a right-binding folio's article is still at its beginning. The reset
		// then picks the LAST boundary for horizontal layouts.
		if (ScrollPosition.BEGINNING.equals(_article.getScrollPosition()) && _article.getFolio().isRightBinding())
		{
			resetRightBindingPositionToBeginning();
		}
		
		addSignalHandlers();
		
		if (!articleManifestLoaded && _article.isArticleManifestLoaded()) // Just loaded article
		{
			displayArticleContent();
		}
		
		// This block shares the monitor with displayArticleContent. The placeholder is added only
		// if no content controller exists at that moment, and a later displayArticleContent
		// removes it again.
		synchronized (this)
		{
			if (!_article.isArticleManifestLoaded() && _contentController == null) {
				// Placeholder info view until the manifest is loaded
				LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				_articleInfoView = (ArticleInfoView) inflater.inflate(R.layout.article_info_view, null);
		        _articleInfoView.setArticle(_article);
		        _articleView.addView(_articleInfoView);
			}
		}
	}
	
	private void addSignalHandlers() {
		_article.getChangedSignal().add(_changeHandler);
	}
	
	private void removeSignalHandlers() {
		_article.getChangedSignal().remove(_changeHandler);
	}
	
	// EVENT HANDLERS
	
	private void resetRightBindingPositionToBeginning() {
		// The result is LAST only when the folio is right-binding and the current layout is
		// HORIZONTAL; otherwise it is FIRST.
		_navController.setArticlePosition(_article, _article.getFolio().isRightBinding() && _folioViewUtils.getCurrentArticleLayoutPolicy(_article) == LayoutType.HORIZONTAL ? NavigationController.ArticleBoundary.LAST : NavigationController.ArticleBoundary.FIRST);
	}
	
	private final Runnable _updateArticleContentRunnable = new Runnable() {
		@Override
		public void run() {
			displayArticleContent();
			_memoryManager.onLifecycleWindowsInvalidated();
		}
	};
	
	/**
	 * The handler scans the batch of changes but acts only on the first "isArticleManifestLoaded"
	 * entry and ignores the rest.
	 */
	private final Signal.Handler<List<PropertyChange<Article>>> _changeHandler = new Signal.Handler<List<PropertyChange<Article>>>() {
		@Override
		public void onDispatch(List<PropertyChange<Article>> messages) {
			for (PropertyChange<Article> message : messages)
			{
				if (message.getPropertyName().equals("isArticleManifestLoaded"))
				{
					DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "Article (%s) manifest is loaded", message.getChangedObject());
					
					if (ScrollPosition.BEGINNING.equals(_article.getScrollPosition()) && _article.getFolio().isRightBinding())
					{
						resetRightBindingPositionToBeginning(); // Adjust position before updating contents
					}
					
					// Only the view work is posted to the UI thread through ThreadUtils. The
					// position reset above runs on the dispatching thread.
					_threadUtils.runOnUiThread(_updateArticleContentRunnable);
					break; // handled the only property
				}
			}
		}
	};
	
	// HELPER METHODS
	
	void displayArticleContent() {
		// There are three cases: an existing controller is refreshed; with no controller and tiles
		// available, a controller is created; otherwise nothing happens and the placeholder stays.
		if (_contentController != null)
		{
			_contentController.updateContent();
		} else if (_folioViewUtils.getCurrentArticleTiles(_article) != null) {
			synchronized (this) {
				// The placeholder is torn down before the content view goes in, so the container
				// holds only the content view.
				if (_articleInfoView != null) {
					_articleView.removeAllViews();
					_articleInfoView.removeContent();
					_articleInfoView = null;
				}
				
				_contentController = _controllerFactory.createArticleContentController(_article, _context,
						_distanceFromFocusArticle, _visibleToUser, _scale, _scaleHtmlArticlesToFillDimension);
				View view = _contentController.getView();
				_articleView.addView(view);
			}
		}
	}
	
	public Article getArticle() {
		return _article;
	}
	
	// Lifecycle
	
	public void removeContentAndDisableController() {
		removeSignalHandlers(); // Stop listening for article changes
		
		if (_contentController != null)
		{
			// Disable additional stuff if exist
			_contentController.removeContentAndDisableController();
		}
	}
	
	public void enableController() {
		addSignalHandlers(); // Start listening for article changes
		displayArticleContent(); // Visualize user with anything if available
		
		if (_contentController != null)
		{
			// Enable additional stuff if exist
			_contentController.enableController();
		}
	}
	
	/**
	 * The values are stored even without a content controller, because displayArticleContent
	 * passes them on when it creates one later.
	 */
	void setDistanceFromFocusArticle(int distanceFromFocus, boolean visibleToUser) {
		_distanceFromFocusArticle = distanceFromFocus;
		_visibleToUser = visibleToUser;
		if (_contentController != null)
		{
			_contentController.setDistanceFromFocusArticle(distanceFromFocus, visibleToUser);
		} else if (_articleInfoView != null) {
			_articleInfoView.setDistanceFromFocusArticle(distanceFromFocus);
		}
	}
	
	/** Must NOT initiate loading or purging any data */
	void setImmediateVisibility(boolean visibleToUser) {
		// The call is forwarded only when the value actually changes, so repeated calls with the
		// same value do nothing.
		if (_visibleToUser != visibleToUser)
		{
			_visibleToUser = visibleToUser;
			if (_contentController != null)
			{
				_contentController.setImmediateVisibility(visibleToUser);
			}
		}
	}
	
	int getIndex() {
		return _index;
	}
	
	// ********************* SUB-COMPONENTS MANAGEMENT *********************
	
	// LifeCycle
	
	/** Called before every lifecycle update for the session */
	void onLifecycleUpdateStarting() {
		if (_contentController != null) {
			_contentController.onLifecycleUpdateStarting();
		}
	}
	
	void updateWindowSize(WindowSize windowSize) {
		if (_contentController == null) {
			// With no content controller, this calls consumeVerticalSlice on the shared size
			// instead of delegating.
			windowSize.consumeVerticalSlice();
		} else {
			_contentController.updateWindowSize(windowSize);
		}
	}
	
	WindowSize getWindowSize() {
		return _windowSize;
	}
	
	boolean addMemoryEstimate(WindowLocation location) {
		// An article without a content controller counts as success (true); otherwise the
		// controller's answer is returned.
		return _contentController == null || _contentController.addMemoryEstimate(location);
	}
	
	void setContentLifecycle(WindowLocation location, IContentLifecycle.LifecycleState lifecycle) {
		if (_contentController != null)
		{
			_contentController.setContentLifecycle(location, lifecycle);
		}
	}

	public void setArticleScaleToDefault() {
		if (_contentController != null)
			_contentController.setContentScaleToDefault();
	}
	
	public View getView() {
		return _articleView;
	}
}
