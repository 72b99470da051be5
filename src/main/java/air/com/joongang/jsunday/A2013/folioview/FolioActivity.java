package air.com.joongang.jsunday.A2013.folioview;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.R;
import air.com.joongang.jsunday.A2013.content.RendererFactory;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.foliomodel.SupportedOrientations;
import air.com.joongang.jsunday.A2013.foliomodel.parser.FolioReaderException;
import air.com.joongang.jsunday.A2013.foliomodel.parser.FolioXmlReader;
import air.com.joongang.jsunday.A2013.folioview.controller.FolioBackStackManager;
import air.com.joongang.jsunday.A2013.folioview.controller.FolioViewController;
import air.com.joongang.jsunday.A2013.folioview.controller.HudViewController;
import air.com.joongang.jsunday.A2013.folioview.controller.ViewControllerFactory;
import air.com.joongang.jsunday.A2013.folioview.gesture.FolioViewGestureDetector;
import air.com.joongang.jsunday.A2013.folioview.model.FolioViewModel;
import air.com.joongang.jsunday.A2013.folioview.view.FolioDrawerLayout;
import air.com.joongang.jsunday.A2013.library.model.LibraryModel;
import air.com.joongang.jsunday.A2013.library.operation.FolioParse;
import air.com.joongang.jsunday.A2013.library.operation.Operation;
import air.com.joongang.jsunday.A2013.library.operation.OperationFactory;
import air.com.joongang.jsunday.A2013.library.operation.OperationState;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.model.FolioFactory;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.utils.DpsActivity;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;
import air.com.joongang.jsunday.A2013.utils.factories.StreamFactory;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;

import javax.inject.Inject;

/**
 * The reader. It shows the library's folio whose id is the "folioId" extra, or the folio in the
 * folder whose Uri is the "folio_dir" extra (a Folio.xml listing the articles, each in the folder
 * named by its id), at the position it was left at. The articles' manifests are read while it is
 * open. A tap on the folio shows or hides the action bar, which has the table of contents and, once
 * links or the contents have moved the reader, a way back.
 */
public class FolioActivity extends DpsActivity
{
	private static final int MENU_CONTENTS = 1;
	private static final int MENU_BACK = 2;

	@Inject
	LibraryModel _libraryModel;
	@Inject
	FolioViewModel _folioViewModel;
	@Inject
	ViewControllerFactory _controllerFactory;
	@Inject
	OperationFactory _operationFactory;
	@Inject
	BackgroundExecutor _backgroundExecutor;
	@Inject
	FolioViewGestureDetector _centralGestureDetector;
	@Inject
	FolioXmlReader _folioXmlReader;
	@Inject
	FolioFactory _folioFactory;
	@Inject
	StreamFactory _streamFactory;
	@Inject
	RendererFactory _rendererFactory;

	private Folio _folio = null;
	private Uri _folioDir = null;
	private FolioViewController _folioController = null;
	private HudViewController _hudController = null;
	private FolioBackStackManager _backStackManager = null;
	private FolioParse _folioParse = null;

	private final Signal.Handler<Void> _backStackChangedHandler = new Signal.Handler<Void>()
	{
		@Override
		public void onDispatch(Void message)
		{
			invalidateOptionsMenu();
		}
	};

	/**
	 * An article whose manifest cannot be read stops the reading of the others; the reader says so.
	 */
	private final Signal.Handler<Operation<FolioParse.Progress>> _parseStateHandler = new Signal.Handler<Operation<FolioParse.Progress>>()
	{
		@Override
		public void onDispatch(Operation<FolioParse.Progress> operation)
		{
			if (operation.getState() == OperationState.FAILED)
			{
				DpsLog.e(DpsLogCategory.FOLIO_PROCESSING, operation.getThrowable(), "Reading the articles of folio %s failed", _folio.getId());
				// Toasts need the UI thread; runOnUiThread runs the toast at once if it is already
				// on it.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						Toast.makeText(FolioActivity.this, R.string.folio_parse_error, Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Injection comes first: loadFolio and everything after it use the injected fields.
		MainApplication.getApplication().getApplicationGraph().inject(this);

		_folio = loadFolio(getIntent());
		// When no folio is found the activity finishes with every controller still null;
		// toggleHud, the menu, back and onDestroy all allow for that.
		if (_folio == null)
		{
			Toast.makeText(this, R.string.folio_open_error, Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		// The table of contents reads the current folio as the views are made.
		_folioViewModel.setCurrentFolio(_folio);
		// The orientation is asked for after the current folio is set on the view model and before
		// any view is made.
		requestFolioOrientation();

		// The action bar is requested before the content is set.
		_hudController = _controllerFactory.createHudController(this);
		_hudController.initWithFolio(_folio);

		_folioController = _controllerFactory.createFolioController(_folio, this);
		setContentView(_folioController.getView());

		_backStackManager = _controllerFactory.createBackStackManager(_folio);
		// Saving a position or going back changes whether the back item shows; invalidating the
		// menu makes onPrepareOptionsMenu check again.
		_backStackManager.getNewPositionSavedSignal().add(_backStackChangedHandler);
		_backStackManager.getNavigatedBackSignal().add(_backStackChangedHandler);

		// This comes after the controllers exist so their views are in place as manifests arrive.
		parseArticles();
		_hudController.showHud();
	}

	/**
	 * A folio of the library by id, or one read from its folder; null if there is none.
	 */
	private Folio loadFolio(Intent intent)
	{
		String folioId = intent.getStringExtra("folioId");
		if (folioId != null)
		{
			// A folioId that is not in the library gives null; the folder extra is not tried then.
			Folio folio = _libraryModel.getFolios().get(folioId);
			if (folio == null)
				DpsLog.e(DpsLogCategory.ACTIVITY, "No folio %s in the library", folioId);
			return folio;
		}

		_folioDir = intent.getParcelableExtra("folio_dir");
		if (_folioDir == null)
		{
			DpsLog.e(DpsLogCategory.ACTIVITY, "No folio to open");
			return null;
		}

		File dir = new File(_folioDir.getPath());
		File[] files = dir.listFiles();
		// listFiles gives null for a missing or unreadable folder, which ends the loop as if it
		// were empty.
		for (int i = 0; files != null && i < files.length; i++)
		{
			// The name is matched ignoring case, and only the first match is tried; if it cannot
			// be read, the result is null.
			if (files[i].getName().equalsIgnoreCase("Folio.xml"))
			{
				try
				{
					return _folioFactory.createFolio(_folioXmlReader.readFolioXml(_streamFactory.createFileInputStream(files[i]), dir));
				}
				catch (FileNotFoundException e)
				{
					DpsLog.e(DpsLogCategory.ACTIVITY, e, "Cannot read %s", files[i]);
				}
				catch (FolioReaderException e)
				{
					DpsLog.e(DpsLogCategory.ACTIVITY, e, "Cannot read the folio in %s", dir);
				}
				return null;
			}
		}
		DpsLog.e(DpsLogCategory.ACTIVITY, "No Folio.xml in %s", dir);
		return null;
	}

	/**
	 * Folios for one orientation are shown in it; others stay in the orientation they open in.
	 */
	private void requestFolioOrientation()
	{
		SupportedOrientations orientations = _folioViewModel.getOrientationToRequest();
		if (orientations == SupportedOrientations.PORTRAIT_ONLY)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else if (orientations == SupportedOrientations.LANDSCAPE_ONLY)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Reads the manifests not yet read, the article in view first.
	 */
	private void parseArticles()
	{
		// With no articles, or all manifests read, no parse starts and _folioParse stays null.
		boolean allLoaded = true;
		for (Article article : _folio.getArticles())
			allLoaded &= article.isArticleManifestLoaded();
		if (allLoaded)
			return;

		// The focus index is passed so the article in view is read first.
		_folioParse = _operationFactory.createFolioParse(_folio, _folio.getScrollPosition().getFocusIndex());
		_folioParse.getStateChangeSignal().add(_parseStateHandler);
		try
		{
			_folioParse.start(_backgroundExecutor);
		}
		catch (Operation.DoubleStartException e)
		{
			DpsLog.e(DpsLogCategory.FOLIO_PROCESSING, e);
		}
	}

	/**
	 * The same folio again brings the reader to the front as it is; another folio replaces it.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		String folioId = intent.getStringExtra("folioId");
		Uri folioDir = intent.getParcelableExtra("folio_dir");
		// With an id, the folio is the same only if the ids match. Without one, an intent with no
		// folder, or the same folder, counts as the same folio and changes nothing.
		boolean sameFolio = folioId != null ? _folio != null && folioId.equals(_folio.getId()) : folioDir == null || folioDir.equals(_folioDir);
		if (!sameFolio)
		{
			// setIntent comes before recreate so that onCreate reads the new extras.
			setIntent(intent);
			recreate();
		}
	}

	/**
	 * Every touch also goes to the central gesture detector, which passes gestures to the
	 * overlays and web views under them.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// The detector sees every event, even ones a child consumes. Its result is ignored, and
		// normal dispatch always follows.
		_centralGestureDetector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	public void toggleHud()
	{
		if (_hudController == null)
			return;
		if (_hudController.hudIsVisible())
			_hudController.hideHud();
		else
			_hudController.showHud();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(Menu.NONE, MENU_CONTENTS, 0, R.string.folio_menu_contents).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(Menu.NONE, MENU_BACK, 1, R.string.folio_menu_back).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// With no back stack manager, which happens when onCreate stopped early, the back item
		// stays hidden.
		menu.findItem(MENU_BACK).setVisible(_backStackManager != null && _backStackManager.canGoToPreviousReadingPosition());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				return true;
			case MENU_CONTENTS:
				// The folio controller's view is a FolioDrawerLayout; the contents are its left
				// drawer.
				FolioDrawerLayout drawer = (FolioDrawerLayout) _folioController.getView();
				if (drawer.isDrawerOpen(Gravity.LEFT))
					drawer.closeDrawers();
				else
					drawer.openDrawer(Gravity.LEFT);
				return true;
			case MENU_BACK:
				_backStackManager.goBackToLastSavedLocation();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed()
	{
		if (_folioController != null)
		{
			FolioDrawerLayout drawer = (FolioDrawerLayout) _folioController.getView();
			// Back closes an open contents drawer before it can leave the reader.
			if (drawer.isDrawerOpen(Gravity.LEFT))
			{
				drawer.closeDrawers();
				return;
			}
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy()
	{
		if (_folioParse != null)
		{
			// The handler is removed before cancelling, so no later state change reaches this
			// finished activity.
			_folioParse.getStateChangeSignal().remove(_parseStateHandler);
			_folioParse.cancel();
		}
		if (_backStackManager != null)
		{
			_backStackManager.getNewPositionSavedSignal().remove(_backStackChangedHandler);
			_backStackManager.getNavigatedBackSignal().remove(_backStackChangedHandler);
		}
		if (_hudController != null)
			_hudController.stopHudTimer();
		// The folio controller is null only if onCreate stopped early; then nothing was set up to
		// release.
		if (_folioController != null)
		{
			_folioController.onDestroy();
			// Another reader may already show its folio.
			if (_folioViewModel.getCurrentFolio() == _folio)
				_folioViewModel.setCurrentFolio(null);
			_rendererFactory.releaseResources();
		}
		super.onDestroy();
	}
}
