package air.com.joongang.jsunday.A2013.library.operation;

import air.com.joongang.jsunday.A2013.ViewerExceptionCode;
import air.com.joongang.jsunday.A2013.analytics.TrackerService;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.library.operation.exceptions.FolioDownloadException;
import air.com.joongang.jsunday.A2013.library.operation.exceptions.OperationException;
import air.com.joongang.jsunday.A2013.library.operation.exceptions.SectionDownloadException;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.model.Section;
import air.com.joongang.jsunday.A2013.persistence.Persistable;
import air.com.joongang.jsunday.A2013.persistence.PersistenceManager;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.utils.StorageLocation;
import air.com.joongang.jsunday.A2013.utils.StorageUtils;

import com.google.common.base.Strings;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Downloads the sections of a folio that need it, one section operation each, and reports their
 * summed progress. The steps before the download check the storage, the entitlement and the
 * folio's format. A failed section leaves the download failed but resumable; any other failure
 * ends it. T is the subclass, whose table holds the row.
 */
public abstract class BaseFolioDownload<T> extends Operation<FolioDownloadProgress> implements Persistable
{
	/**
	 * Static injection sets this field; the subclasses' getDao read it.
	 */
	@Inject
	protected static PersistenceManager _persistenceManager;

	@Inject
	protected OperationFactory _operationFactory;
	@Inject
	protected TrackerService _trackerService;
	@Inject
	DownloadManager _downloadManager;
	@Inject
	StorageUtils _storageUtils;

	/**
	 * Set by the subclass once its sections' downloads exist; cleared when a run starts.
	 */
	protected boolean _preDownloadComplete = false;

	@DatabaseField(foreign = true, columnName = "folioId")
	private Folio _folio;

	/**
	 * Stays false for rows loaded from the database, whose folio holds only its id until _getFolio
	 * loads the full record.
	 */
	private final AtomicBoolean _haveLoadedFolio = new AtomicBoolean(false);

	/**
	 * The sections this download works on, in the folio's order. A section leaves the set once its
	 * download completes, so a resumed download takes up the rest.
	 */
	private final Set<Section> _activeSections = Collections.synchronizedSet(new LinkedHashSet<Section>());

	/**
	 * The section operations not yet removed; guarded by this object's monitor, which the waiting
	 * download thread is woken on.
	 */
	private final Set<Operation<?>> _sectionOperations = new HashSet<Operation<?>>();
	private final Map<Section, BaseSectionDownload.Progress> _sectionProgress = new ConcurrentHashMap<Section, BaseSectionDownload.Progress>();
	private final List<Throwable> _sectionFailures = new ArrayList<Throwable>();

	private final Object _folioProgressLock = new Object();
	private final Object _persistenceLock = new Object();
	private final AtomicBoolean _unpersisted = new AtomicBoolean(false);

	/**
	 * A download can be paused, cancelled and, after a failed section, resumed.
	 */
	protected BaseFolioDownload()
	{
		// A download can be paused, cancelled and, after a failed section, resumed.
		super(true);

		_isCancelable = true;
		_isPausable = true;
		_isDeterminate = true;
		// Not terminal by default; doWork sets this again on each failure, and triggerCompletion
		// reads it to decide whether the row is kept.
		_isFailureTerminal = false;
		_progress = new FolioDownloadProgress(0);
	}

	public abstract Dao<T, String> getInternalDao() throws SQLException;

	/**
	 * Makes the folio the owner of this operation.
	 */
	public void setFolio(Folio folio)
	{
		_folio = folio;
		// The flag is set before setOwner so _getFolio never swaps a folio given here for a
		// database copy.
		_haveLoadedFolio.set(true);
		setOwner(folio);
	}

	public Folio getFolio()
	{
		return _getFolio();
	}

	/**
	 * On the first call this swaps the id-only folio of a loaded row for the database record.
	 */
	protected Folio _getFolio()
	{
		synchronized (_haveLoadedFolio)
		{
			// getAndSet runs before the query, so a failed query is not retried and the id-only
			// folio stays in use.
			if (!_haveLoadedFolio.getAndSet(true) && _folio != null)
			{
				try
				{
					// setOwner is run again here, so the owner becomes the loaded record; if no
					// row is found, _folio becomes null and getFolioName returns null.
					setFolio(Folio.getDao().queryForId(_folio.getLocalStorageId()));
				}
				catch (SQLException e)
				{
					DpsLog.e(DpsLogCategory.DOWNLOAD, "Database exception when getting folio, folioId = %s", _folio.getLocalStorageId());
				}
			}
		}

		return _folio;
	}

	/**
	 * The folio's name as its issue is called, for logs.
	 */
	public String getFolioName()
	{
		Folio folio = _getFolio();
		return folio != null ? folio.getFolioNumber() : null;
	}

	protected Set<Section> _getActiveSections()
	{
		return _activeSections;
	}

	/**
	 * Moves the progress to the given step of the download.
	 */
	protected void updateProgressState(FolioDownloadProgress.State state)
	{
		synchronized (_folioProgressLock)
		{
			updateProgress(getProgress().cloneForUpdate(null, null, null, null, null, state));
		}
	}

	@Override
	protected void doWork() throws Throwable
	{
		try
		{
			// The row is written before any step that can fail, so triggerCompletion always has a
			// row to keep or delete.
			persist();
			_preDownloadComplete = false;
			trackStartResume();
			_downloadManager.monitor(this);

			Folio folio = _getFolio();

			// Each step sets its state before its check, so a failure leaves the progress at the
			// step that failed.
			updateProgressState(FolioDownloadProgress.State.QUOTA);
			StorageLocation location = selectStorage(folio);

			updateProgressState(FolioDownloadProgress.State.ENTITLEMENT);
			// A free folio skips this check; any other folio needs a non-empty entitlement type.
			if (!folio.isFree() && Strings.isNullOrEmpty(folio.getEntitlementType()))
			{
				throw new FolioDownloadException(ViewerExceptionCode.ENTITLEMENT_VERIFICATION_FAILED, "Folio " + folio.getId() + " is not entitled");
			}

			updateProgressState(FolioDownloadProgress.State.METADATA);
			if (!folio.isCompatible())
			{
				throw new FolioDownloadException(ViewerExceptionCode.FOLIO_FORMAT_VERSION_NOT_SUPPORTED, "Folio " + folio.getId() + " needs a newer viewer");
			}

			// Sections left over from an earlier run stay active, so a resumed download finishes
			// them even if they no longer look as if they needed it.
			for (Section section : folio.getSections())
			{
				if (shouldDownloadSection(section))
				{
					_activeSections.add(section);
				}
			}

			// This is a copy, because the removed handler takes completed sections out of
			// _activeSections while the loop below runs.
			List<Section> sections = new ArrayList<Section>(_activeSections);
			long bytesToDownload = 0;
			for (Section section : sections)
			{
				// Full sizes are summed for every active section. For example, sections of 40 MB
				// and 25 MB need 65 MB free on the volume.
				bytesToDownload += section.getDownloadSize();
			}
			if (location.getFreeBytes() < bytesToDownload)
			{
				throw new FolioDownloadException(ViewerExceptionCode.NOT_ENOUGH_SPACE_TO_DOWNLOAD, "Folio " + folio.getId() + " needs " + bytesToDownload + " bytes");
			}

			checkForInterruption();

			// Failures from an earlier run are cleared only after the interruption check and
			// before any section starts, so none from this run are lost.
			synchronized (_sectionFailures)
			{
				_sectionFailures.clear();
			}
			updateProgressState(FolioDownloadProgress.State.DOWNLOADING);

			// A section that still has its operation, e.g. one read back from the database, goes
			// on with it.
			for (Section section : sections)
			{
				if (section.getCurrentStateChangingOperation() == null)
				{
					downloadSection(section);
				}
				else
				{
					watchOperation(section);
				}
			}

			preDownloadExtra();

			waitForSections();

			synchronized (_sectionFailures)
			{
				if (!_sectionFailures.isEmpty())
				{
					// Only the first failure is rethrown. It makes the download resumable only if
					// it is a SectionDownloadException.
					throw _sectionFailures.get(0);
				}
			}

			// The folio is marked installed and viewable only after every section has been removed
			// without a failure.
			folio.setInstalledVersion(_key, folio.getCurrentServerVersion());
			folio.setInstalled(_key, true);
			folio.setViewable(_key, true);
			folio.persist();

			updateProgressState(FolioDownloadProgress.State.COMPLETED);
			trackComplete();
		}
		catch (CancellationException e)
		{
			// A cancellation skips the tracking and leaves _isFailureTerminal unchanged.
			throw e;
		}
		catch (Throwable t)
		{
			// Only a failed section can be resumed; the download then keeps its row and stays with
			// its folio.
			boolean recoverable = t instanceof SectionDownloadException;
			synchronized (_isFailureTerminalLock)
			{
				_isFailureTerminal = !recoverable;
			}

			if (recoverable)
			{
				trackRecoverableError(t);
			}
			else
			{
				trackFailure(t);
			}

			throw t;
		}
	}

	/**
	 * Keeps the folio on the volume it was downloaded to, or else on the selected one, which must
	 * be writable.
	 */
	private StorageLocation selectStorage(Folio folio) throws FolioDownloadException
	{
		if (folio.getVolumeId() == null)
		{
			// The volume is chosen once and stored on the folio, so later runs write to the same
			// one.
			folio.setVolumeId(_key, _storageUtils.getSelectedLocationVolumeId());
		}

		StorageLocation location = _storageUtils.getLocation(folio.getVolumeId());
		if (location == null || location.getFile() == null || !location.canWrite())
		{
			throw new FolioDownloadException(ViewerExceptionCode.EXTERNAL_STORAGE_ERROR, "The storage of folio " + folio.getId() + " can't be written");
		}

		return location;
	}

	/**
	 * Waits until every watched section operation is removed. Sections paused with this download,
	 * or loaded paused from the database, are resumed whenever it runs.
	 */
	private void waitForSections() throws InterruptedException
	{
		while (true)
		{
			checkForInterruption();

			// Paused sections are resumed from a copy, outside the monitor that the removed
			// handler needs.
			for (Operation<?> operation : copySectionOperations())
			{
				if (operation.isPaused())
				{
					operation.resume();
				}
			}

			synchronized (this)
			{
				// The check and the wait use the same monitor as the removed handler's notifyAll,
				// so a removal between them cannot be missed.
				if (_sectionOperations.isEmpty())
				{
					break;
				}
				// When this download is paused or cancelled it does not wait, so the loop returns
				// to checkForInterruption.
				if (!wasInterrupted())
				{
					wait();
				}
			}
		}
	}

	/**
	 * The watched section operations as they are now, to act on outside this object's monitor.
	 */
	private synchronized List<Operation<?>> copySectionOperations()
	{
		return new ArrayList<Operation<?>>(_sectionOperations);
	}

	/**
	 * Follows the progress and the end of the section's current operation.
	 */
	@SuppressWarnings("unchecked")
	protected void watchOperation(Section section)
	{
		Operation<BaseSectionDownload.Progress> operation = (Operation<BaseSectionDownload.Progress>) section.getCurrentStateChangingOperation();

		if (operation != null)
		{
			synchronized (this)
			{
				// If the operation is already watched, nothing more is done; this keeps the
				// handlers from being added twice.
				if (!_sectionOperations.add(operation))
				{
					return;
				}
			}

			// The progress is seeded now so the sum includes this section before its first
			// progress signal.
			if (operation.getProgress() != null)
			{
				_sectionProgress.put(section, operation.getProgress());
			}
			operation.getProgressSignal().add(_sectionProgressHandler);
			operation.getRemovedSignal().add(_sectionRemovedHandler);
		}
	}

	private final Signal.Handler<Operation<BaseSectionDownload.Progress>> _sectionProgressHandler = new Signal.Handler<Operation<BaseSectionDownload.Progress>>()
	{
		@Override
		public void onDispatch(Operation<BaseSectionDownload.Progress> operation)
		{
			BaseSectionDownload.Progress progress = operation.getProgress();
			if (progress != null)
			{
				_sectionProgress.put(progress._section, progress);
				updateBytes();
			}
		}
	};

	private final Signal.Handler<Operation<BaseSectionDownload.Progress>> _sectionRemovedHandler = new Signal.Handler<Operation<BaseSectionDownload.Progress>>()
	{
		@Override
		public void onDispatch(Operation<BaseSectionDownload.Progress> operation)
		{
			operation.getProgressSignal().remove(_sectionProgressHandler);
			operation.getRemovedSignal().remove(_sectionRemovedHandler);

			// Only a completed section leaves _activeSections. A failed one is recorded, and any
			// other end is just dropped.
			if (operation.getState() == OperationState.COMPLETED)
			{
				_activeSections.remove(operation.getOwner());
				onSectionDownloadDone(operation);
			}
			else if (operation.getState() == OperationState.FAILED)
			{
				synchronized (_sectionFailures)
				{
					_sectionFailures.add(operation.getThrowable());
				}
			}

			synchronized (BaseFolioDownload.this)
			{
				// Removal comes last, so the woken thread already sees the failure list and the
				// active set updated.
				_sectionOperations.remove(operation);
				BaseFolioDownload.this.notifyAll();
			}
		}
	};

	/**
	 * Sums the progress of the sections of this download.
	 */
	private void updateBytes()
	{
		long total = 0;
		long downloaded = 0;
		long validated = 0;
		long extracted = 0;

		// Only sections with recorded progress count. For example, 40 of 100 bytes and 50 of 50
		// bytes give a total of 150 and 90 downloaded.
		for (BaseSectionDownload.Progress progress : _sectionProgress.values())
		{
			total += progress._totalBytes;
			downloaded += progress._bytesDownloaded;
			validated += progress._bytesValidated;
			extracted += progress._bytesExtracted;
		}

		synchronized (_folioProgressLock)
		{
			updateProgress(getProgress().cloneForUpdate(total, null, downloaded, extracted, validated, null));
		}
	}

	/**
	 * Also pauses the sections, which stop their part downloads.
	 */
	@Override
	public boolean pause()
	{
		// Read before super.pause changes it. Only pausing an active download is tracked and
		// pauses its sections.
		boolean wasActive = isActive();
		boolean paused = super.pause();

		if (paused && wasActive)
		{
			trackPaused();

			for (Operation<?> operation : copySectionOperations())
			{
				if (!operation.isDone())
				{
					operation.pause();
				}
			}
		}

		return paused;
	}

	/**
	 * A download whose thread waits is tracked as resumed here; one started again tracks itself.
	 */
	@Override
	public boolean resume()
	{
		// Read before super.resume. A download whose thread already started is waiting in
		// waitForSections.
		boolean waiting = isPaused() && _started.get();
		boolean resumed = super.resume();

		if (resumed && waiting)
		{
			trackStartResume();
		}

		return resumed;
	}

	/**
	 * Cancels the section operations, e.g. when the download is cancelled.
	 */
	@Override
	protected void cleanUp()
	{
		// Sections that are already done are left as they are.
		for (Operation<?> operation : copySectionOperations())
		{
			if (!operation.isDone())
			{
				operation.cancel();
			}
		}

		if (isCancelled())
		{
			trackCancel();
		}
	}

	/**
	 * The row is deleted when the download ends, unless it failed in a way that can be resumed;
	 * then it is kept with its state.
	 */
	@Override
	protected void triggerCompletion(boolean override) throws OperationException
	{
		super.triggerCompletion(override);

		try
		{
			// An override, any state other than FAILED, or a terminal failure deletes the row. A
			// resumable failure writes it again with its state.
			if (override || getState() != OperationState.FAILED || isFailureTerminal())
			{
				unpersist();
			}
			else
			{
				persist();
			}
		}
		catch (SQLException e)
		{
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to update [%s] in the Database", this);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void persist() throws SQLException
	{
		// Once the row is deleted, persist does nothing, so a late call cannot create the row
		// again.
		if (!_unpersisted.get())
		{
			synchronized (_persistenceLock)
			{
				getInternalDao().createOrUpdate((T) this);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void unpersist() throws SQLException
	{
		// getAndSet makes sure the delete runs only once.
		if (!_unpersisted.getAndSet(true))
		{
			synchronized (_persistenceLock)
			{
				getInternalDao().delete((T) this);
			}
		}
	}

	// ** Hooks **

	/**
	 * Whether the section takes part in this download.
	 */
	protected abstract boolean shouldDownloadSection(Section section);

	/**
	 * Creates and starts the section's operation; calls watchOperation before starting it.
	 */
	protected abstract void downloadSection(Section section);

	/**
	 * Called once the sections' operations exist, before the download waits for them.
	 */
	protected void preDownloadExtra()
	{
	}

	/**
	 * Called when a section's operation has completed.
	 */
	protected void onSectionDownloadDone(Operation<BaseSectionDownload.Progress> downloadOperation)
	{
	}

	protected void trackStartResume()
	{
	}

	protected void trackComplete()
	{
	}

	protected void trackFailure(Throwable t)
	{
	}

	protected void trackRecoverableError(Throwable t)
	{
	}

	protected void trackCancel()
	{
	}

	protected void trackPaused()
	{
	}

	protected void trackPausedByAnotherDownload()
	{
	}
}
