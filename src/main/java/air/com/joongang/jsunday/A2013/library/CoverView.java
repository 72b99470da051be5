package air.com.joongang.jsunday.A2013.library;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.R;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.foliomodel.Dimension;
import air.com.joongang.jsunday.A2013.foliomodel.TargetDimension;
import air.com.joongang.jsunday.A2013.image.RefCountedBitmap;
import air.com.joongang.jsunday.A2013.library.operation.BaseFolioDownload;
import air.com.joongang.jsunday.A2013.library.operation.DownloadProgress;
import air.com.joongang.jsunday.A2013.library.operation.FolioArchive;
import air.com.joongang.jsunday.A2013.library.operation.FolioPurchase;
import air.com.joongang.jsunday.A2013.library.operation.Operation;
import air.com.joongang.jsunday.A2013.library.operation.OperationFactory;
import air.com.joongang.jsunday.A2013.library.operation.OperationState;
import air.com.joongang.jsunday.A2013.library.preview.FolioPreviewProvider;
import air.com.joongang.jsunday.A2013.library.preview.PreviewDescriptor;
import air.com.joongang.jsunday.A2013.library.preview.PreviewLoadPriority;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.model.Orientation;
import air.com.joongang.jsunday.A2013.model.PropertyChange;
import air.com.joongang.jsunday.A2013.purchasing.PurchasingActivity;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.utils.AlertUtils;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;
import air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.adobe.widget.ProgressBar;
import com.google.common.base.Strings;

import java.util.List;

import javax.inject.Inject;

/**
 * One folio of the library grid, inflated from R.layout.cover_view: its cover, title, state, price
 * and an action button. The state and the button follow the folio: it can be viewed, downloaded or
 * bought, or one of those is under way (a download shows its progress on the cover), and a
 * purchase or download that failed says so until the next one starts. A tap on the cover does what
 * the button does; the CoverView_selector drawable shows the press over the cover. The cover comes
 * from the preview provider at the width the {@link CoverGroup} gives.
 */
public class CoverView extends LinearLayout
{
	/**
	 * What the button does; each has its label.
	 */
	private enum Action
	{
		VIEW(R.string.cover_view_button_view),
		DOWNLOAD(R.string.cover_view_button_download),
		BUY(R.string.cover_view_button_buy),
		RESUME(R.string.cover_view_button_resume);

		final int labelId;

		Action(int labelId)
		{
			this.labelId = labelId;
		}
	}

	@Inject FolioPreviewProvider _previewProvider;
	@Inject OperationFactory _operationFactory;
	@Inject BackgroundExecutor _executor;
	@Inject ThreadUtils _threadUtils;
	@Inject AlertUtils _alertUtils;

	/**
	 * Drawn over the children in dispatchDraw, covering the cover image's bounds.
	 */
	private final Drawable _selector;

	private ImageView _coverImage;
	private ProgressBar _progressBar;
	private CoverTextView _titleView;
	private CoverTextView _stateView;
	private CoverTextView _priceView;
	private Button _actionButton;

	private Folio _folio = null;
	private int _coverWidth = 0;
	/**
	 * Until this is set, no cover is requested.
	 */
	private PreviewLoadPriority.PreviewLoadPriorityGenerator _loadPriorityGenerator = null;

	/**
	 * The pending or last preview request, and the preview shown, which this view has retained.
	 */
	private FolioPreviewProvider.RequestFuture _previewRequest = null;
	private RefCountedBitmap _preview = null;

	/**
	 * The folio's state-changing operation whose progress and end this view watches.
	 */
	private Operation<?> _operation = null;

	/**
	 * The message of the last failed operation; 0 when none has failed since the folio was set or
	 * the next operation started.
	 */
	private int _failureMessageId = 0;

	/**
	 * Null while the button is disabled.
	 */
	private Action _action = null;

	/**
	 * Signals keep their handlers weakly, so the handlers are fields of this view. They can fire
	 * on any thread; the view is changed on the UI thread.
	 */
	private final Runnable _refreshRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			refresh();
		}
	};

	private final Signal.Handler<List<PropertyChange<Folio>>> _folioChangeHandler = new Signal.Handler<List<PropertyChange<Folio>>>()
	{
		@Override
		public void onDispatch(List<PropertyChange<Folio>> changes)
		{
			_threadUtils.runOnUiThread(_refreshRunnable);
		}
	};

	private final Signal.Handler<Operation<?>> _operationProgressHandler = new Signal.Handler<Operation<?>>()
	{
		@Override
		public void onDispatch(Operation<?> operation)
		{
			_threadUtils.runOnUiThread(_refreshRunnable);
		}
	};

	private final Signal.Handler<Operation<?>> _operationDoneHandler = new Signal.Handler<Operation<?>>()
	{
		@Override
		public void onDispatch(final Operation<?> operation)
		{
			// Only a failure is recorded here. Other ends leave _failureMessageId as it is.
			if (operation.getState() != OperationState.FAILED)
			{
				return;
			}
			_threadUtils.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// The view may show another folio by now.
					if (operation.getOwner() == _folio)
					{
						_failureMessageId = operation instanceof FolioPurchase
								? R.string.cover_view_state_purchase_failed
								: R.string.cover_view_state_download_failed;
						refresh();
					}
				}
			});
		}
	};

	private final Signal.Handler<FolioPreviewProvider.RequestFuture> _previewDoneHandler = new Signal.Handler<FolioPreviewProvider.RequestFuture>()
	{
		@Override
		public void onDispatch(final FolioPreviewProvider.RequestFuture request)
		{
			// A cancelled request has no result to take.
			if (request.isCancelled())
			{
				return;
			}
			RefCountedBitmap result = null;
			try
			{
				// A failed load is logged and leaves the current cover as it is.
				result = request.get();
			}
			catch (Exception e)
			{
				DpsLog.w(DpsLogCategory.LIBRARY_VIEW, e, "No cover for [%s]", request.getDescriptor());
			}
			if (result == null)
			{
				return;
			}
			// Retained now, while the provider still holds the bitmap; the view releases it when it
			// shows another one or none.
			result.retain();
			final RefCountedBitmap preview = result;
			_threadUtils.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Runs on the UI thread, where _previewRequest changes. A result for a
					// replaced or cancelled request is released, which balances the retain above.
					if (request == _previewRequest)
					{
						showPreview(preview);
					}
					else
					{
						preview.release();
					}
				}
			});
		}
	};

	private final View.OnClickListener _clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			performAction();
		}
	};

	public CoverView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		((MainApplication) context.getApplicationContext()).getApplicationGraph().inject(this);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CoverView);
		_selector = a.getDrawable(R.styleable.CoverView_selector);
		a.recycle();

		if (_selector != null)
		{
			// Lets the selector's state changes invalidate this view. verifyDrawable must accept
			// it as well.
			_selector.setCallback(this);
		}
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		_coverImage = (ImageView) findViewById(R.id.cover_view_image);
		_progressBar = (ProgressBar) findViewById(R.id.cover_view_progress);
		_titleView = (CoverTextView) findViewById(R.id.cover_view_title);
		_stateView = (CoverTextView) findViewById(R.id.cover_view_state);
		_priceView = (CoverTextView) findViewById(R.id.cover_view_price);
		_actionButton = (Button) findViewById(R.id.cover_view_button);

		_actionButton.setOnClickListener(_clickListener);
		// The whole view acts like the button. _action being null keeps taps ignored while the
		// button is disabled.
		setOnClickListener(_clickListener);
	}

	/**
	 * Sets the width of the cover; its height follows the folio's page proportions.
	 */
	public void setCoverWidth(int coverWidth)
	{
		// The same width keeps the current cover and request.
		if (coverWidth != _coverWidth)
		{
			_coverWidth = coverWidth;
			updateCoverHeight();
			requestPreview();
		}
	}

	/**
	 * Sets the generator of the load priorities of the cover requests.
	 */
	public void setLoadPriorityGenerator(PreviewLoadPriority.PreviewLoadPriorityGenerator loadPriorityGenerator)
	{
		_loadPriorityGenerator = loadPriorityGenerator;
	}

	/**
	 * Shows the folio, or nothing for null (an empty place in the last row).
	 */
	public void setFolio(Folio folio)
	{
		if (folio == _folio)
		{
			// A new view has no folio yet and is hidden by the first null too.
			if (folio != null)
			{
				refresh();
			}
			else
			{
				setVisibility(View.INVISIBLE);
			}
			return;
		}

		// The old folio's handlers are removed first, so its changes no longer refresh this view.
		if (_folio != null)
		{
			_folio.getChangedSignal().remove(_folioChangeHandler);
		}
		watchOperation(null);
		// The request is cleared before the old preview is released, so a late result is released
		// rather than shown.
		cancelPreviewRequest();
		releasePreview();
		_failureMessageId = 0;

		_folio = folio;
		if (folio == null)
		{
			setVisibility(View.INVISIBLE);
			return;
		}

		setVisibility(View.VISIBLE);
		// Watching starts before the first refresh, so no change is lost between the two.
		folio.getChangedSignal().add(_folioChangeHandler);
		updateCoverHeight();
		refresh();
		requestPreview();
	}

	/**
	 * Shows the folio's title, price and state, and sets the button to what can be done now.
	 */
	private void refresh()
	{
		if (_folio == null)
		{
			return;
		}

		final Operation<?> operation = _folio.getCurrentStateChangingOperation();
		// Each refresh picks up an operation started elsewhere, and drops one that has ended.
		watchOperation(operation);

		String title = Strings.nullToEmpty(_folio.getMagazineTitle());
		String folioNumber = _folio.getFolioNumber();
		_titleView.setText(Strings.isNullOrEmpty(folioNumber) ? title : title + "\n" + folioNumber);
		_priceView.setText(getPriceText());

		// Hidden by default. Only the branches with progress show it.
		_progressBar.setVisibility(View.INVISIBLE);
		if (operation != null)
		{
			if (operation instanceof BaseFolioDownload)
			{
				// A paused download, or one that failed and can be resumed, waits for the user.
				if (operation.isPaused() || operation.getState() == OperationState.FAILED)
				{
					showState(operation.isPaused() ? R.string.cover_view_state_paused : R.string.cover_view_state_download_failed, false);
					setAction(Action.RESUME, true);
				}
				else
				{
					// No progress has come before the size of the download is known.
					final DownloadProgress progress = (DownloadProgress) operation.getProgress();
					final long totalBytes = progress != null ? progress.getTotalBytes() : 0;
					// Multiplies before dividing. Example: 3000000 of 12000000 bytes gives 3000000
					// * 100 / 12000000 = 25.
					final int percent = totalBytes > 0 ? (int) (progress.getBytesDownloaded() * 100 / totalBytes) : 0;
					_stateView.setText(getResources().getString(R.string.cover_view_state_downloading, percent));
					_stateView.setHighlightColor();
					// An unknown total (0) shows indeterminate progress.
					_progressBar.setIndeterminate(totalBytes <= 0);
					_progressBar.setProgress(percent);
					_progressBar.setVisibility(View.VISIBLE);
					// Part of a folio can be read before its download completes.
					setAction(Action.VIEW, _folio.isViewable());
				}
			}
			else if (operation instanceof FolioPurchase)
			{
				showState(R.string.cover_view_state_purchasing, true);
				showIndeterminateProgress();
				// The BUY label stays, but the button is disabled while the purchase runs.
				setAction(Action.BUY, false);
			}
			else if (operation instanceof FolioArchive)
			{
				showState(R.string.cover_view_state_archiving, true);
				showIndeterminateProgress();
				setAction(Action.VIEW, false);
			}
			else
			{
				showState(R.string.cover_view_state_busy, true);
				setAction(Action.VIEW, false);
			}
		}
		else if (_folio.isViewable())
		{
			showState(R.string.cover_view_state_ready, true);
			setAction(Action.VIEW, true);
		}
		else if (_folio.canDownload())
		{
			showIdleState(R.string.cover_view_state_not_downloaded);
			setAction(Action.DOWNLOAD, true);
		}
		else if (_folio.canPurchase())
		{
			showIdleState(R.string.cover_view_state_not_purchased);
			setAction(Action.BUY, true);
		}
		else
		{
			showState(R.string.cover_view_state_unavailable, false);
			// Nothing can be done. The button shows the download label, disabled.
			setAction(Action.DOWNLOAD, false);
		}
	}

	private String getPriceText()
	{
		if (_folio.isFree())
		{
			return getResources().getString(R.string.cover_view_price_free);
		}
		if (!Strings.isNullOrEmpty(_folio.getEntitlementType()))
		{
			return getResources().getString(R.string.cover_view_price_owned);
		}
		return Strings.nullToEmpty(_folio.getPrice());
	}

	/**
	 * @param highlight true for a state that is good news or under way, false for one that is
	 *                  not (in the dark colour)
	 */
	private void showState(int stateId, boolean highlight)
	{
		_stateView.setText(stateId);
		if (highlight)
		{
			_stateView.setHighlightColor();
		}
		else
		{
			_stateView.setDarkColor();
		}
	}

	/**
	 * The folio waits for the user: the last failure, if any, or else the given state.
	 */
	private void showIdleState(int stateId)
	{
		if (_failureMessageId != 0)
		{
			showState(_failureMessageId, false);
		}
		else
		{
			_stateView.setText(stateId);
			_stateView.setDefaultColor();
		}
	}

	private void showIndeterminateProgress()
	{
		_progressBar.setIndeterminate(true);
		_progressBar.setVisibility(View.VISIBLE);
	}

	private void setAction(Action action, boolean enabled)
	{
		// A disabled action is stored as null, so performAction also ignores taps on the cover.
		_action = enabled ? action : null;
		_actionButton.setText(action.labelId);
		_actionButton.setEnabled(enabled);
	}

	/**
	 * Watches the progress and the end of the folio's current state-changing operation.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void watchOperation(Operation<?> operation)
	{
		// Seeing the same operation again adds no handlers twice and keeps its failure message.
		if (operation == _operation)
		{
			return;
		}
		if (_operation != null)
		{
			((Signal) _operation.getProgressSignal()).remove(_operationProgressHandler);
			((Signal) _operation.getWorkDoneSignal()).remove(_operationDoneHandler);
		}
		_operation = operation;
		if (operation != null)
		{
			// A new operation replaces the news of the last one's failure.
			_failureMessageId = 0;
			((Signal) operation.getProgressSignal()).add(_operationProgressHandler);
			((Signal) operation.getWorkDoneSignal()).add(_operationDoneHandler);
		}
	}

	private void performAction()
	{
		// The folio is captured because the download callback can run after the view shows another
		// folio. canDownload() is checked again there.
		final Folio folio = _folio;
		if (folio == null || _action == null)
		{
			return;
		}
		switch (_action)
		{
		case VIEW:
			start(_operationFactory.createViewFolio(null, folio));
			break;
		case DOWNLOAD:
			// On a metered network the user confirms first.
			_alertUtils.warnUserIfMeteredConnectionBeforeDownload(new Runnable()
			{
				@Override
				public void run()
				{
					if (folio.canDownload())
					{
						start(_operationFactory.createFolioDownload(folio));
					}
				}
			}, null);
			break;
		case BUY:
			// The store shows its purchase screen over the library activity.
			if (getContext() instanceof PurchasingActivity && folio.canPurchase())
			{
				start(_operationFactory.createFolioPurchase(folio, (PurchasingActivity) getContext()));
			}
			break;
		case RESUME:
			// Resumes the watched operation, which refresh() showed as paused or failed.
			if (_operation != null)
			{
				_operation.resume();
			}
			break;
		}
	}

	private void start(Operation<?> operation)
	{
		try
		{
			operation.start(_executor);
		}
		catch (Operation.DoubleStartException e)
		{
			DpsLog.w(DpsLogCategory.LIBRARY_VIEW, e, "Unexpected double start");
		}
	}

	/**
	 * The cover's height: the width in the proportions of the folio's portrait page, or 4:3 when
	 * the folio does not give them.
	 */
	private int getCoverHeight()
	{
		TargetDimension target = _folio != null ? _folio.getTargetDimensions() : null;
		if (target != null && target.narrowDimension > 0)
		{
			// Multiplies in long to avoid int overflow. Example: width 300 with 1024 by 768 gives
			// 400.
			return (int) ((long) _coverWidth * target.wideDimension / target.narrowDimension);
		}
		// Integer division truncates. Example: 301 gives 401.
		return _coverWidth * 4 / 3;
	}

	private void updateCoverHeight()
	{
		ViewGroup.LayoutParams params = _coverImage.getLayoutParams();
		int height = getCoverHeight();
		// Asks for a layout only when the height changes.
		if (params.height != height)
		{
			params.height = height;
			_coverImage.requestLayout();
		}
	}

	/**
	 * Asks the preview provider for the folio's portrait cover at the cover's width, in place of
	 * any earlier request. The height 0 keeps the image's proportions, as the prefetcher asks for
	 * covers, so what it cached serves this request.
	 */
	private void requestPreview()
	{
		cancelPreviewRequest();
		// Without a folio, a width or a generator, nothing is requested. setFolio and
		// setCoverWidth call this again.
		if (_folio == null || _coverWidth <= 0 || _loadPriorityGenerator == null)
		{
			return;
		}
		PreviewDescriptor descriptor = new PreviewDescriptor(_folio, Orientation.PORTRAIT, new Dimension(_coverWidth, 0));
		FolioPreviewProvider.RequestFuture request = _previewProvider.getPreviewFuture(descriptor, _loadPriorityGenerator.next());
		// Set before the request is submitted: a cover in the memory cache arrives at once.
		_previewRequest = request;
		request.getDoneSignal().add(_previewDoneHandler);
		_previewProvider.submit(request);
	}

	private void cancelPreviewRequest()
	{
		if (_previewRequest != null)
		{
			// false lets a load already running finish. Its result is then released by the done
			// handler.
			_previewRequest.cancel(false);
			_previewRequest = null;
		}
	}

	private void showPreview(RefCountedBitmap preview)
	{
		// The earlier preview is released before being replaced, so each shown preview holds
		// exactly one reference.
		releasePreview();
		_preview = preview;
		_coverImage.setImageBitmap(preview.getBitmap());
	}

	private void releasePreview()
	{
		if (_preview != null)
		{
			// The image is cleared before the release, so the ImageView never draws a bitmap
			// already back in the pool, where it may be erased, reused or recycled.
			_coverImage.setImageDrawable(null);
			_preview.release();
			_preview = null;
		}
	}

	/**
	 * Draws the selector over the cover.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		// Drawn after the children so the press shows over the cover.
		super.dispatchDraw(canvas);
		if (_selector != null)
		{
			_selector.setBounds(_coverImage.getLeft(), _coverImage.getTop(), _coverImage.getRight(), _coverImage.getBottom());
			_selector.draw(canvas);
		}
	}

	@Override
	protected void drawableStateChanged()
	{
		super.drawableStateChanged();
		if (_selector != null && _selector.isStateful())
		{
			_selector.setState(getDrawableState());
			invalidate();
		}
	}

	@Override
	protected boolean verifyDrawable(Drawable who)
	{
		// Without this, the selector's invalidations would be ignored.
		return who == _selector || super.verifyDrawable(who);
	}
}
