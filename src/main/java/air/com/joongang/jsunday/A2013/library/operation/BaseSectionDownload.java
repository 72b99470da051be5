package air.com.joongang.jsunday.A2013.library.operation;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.library.operation.exceptions.OperationException;
import air.com.joongang.jsunday.A2013.library.operation.exceptions.SectionDownloadException;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.model.FolioPart;
import air.com.joongang.jsunday.A2013.model.Section;
import air.com.joongang.jsunday.A2013.persistence.Persistable;
import air.com.joongang.jsunday.A2013.persistence.PersistenceManager;
import air.com.joongang.jsunday.A2013.signal.Signal;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Downloads the parts of a section, each with its own PartDownload, a few at a time, from a queue
 * that puts the prioritized article first and then the parts of higher download priority. The
 * section is installed once every part is; if parts failed, the section fails with their errors
 * after the others have finished. T is the subclass, whose table holds the row.
 */
public abstract class BaseSectionDownload<T> extends Operation<BaseSectionDownload.Progress> implements Persistable
{
	/**
	 * The bytes of a section's parts: its total download size and how much of it is downloaded,
	 * validated and extracted. Installed parts count in full, parts being downloaded with their
	 * last progress.
	 */
	public static class Progress
	{
		/**
		 * The last progress of each part whose download has begun and not yet ended, kept across
		 * section operations so a resumed section counts what its parts already hold.
		 */
		static Map<FolioPart<?>, PartDownload.Progress> _partProgressMap = new ConcurrentHashMap<FolioPart<?>, PartDownload.Progress>();

		final Section _section;
		final long _totalBytes;
		long _bytesDownloaded = 0;
		long _bytesValidated = 0;
		long _bytesExtracted = 0;

		public Progress(Section section, long totalBytes)
		{
			_section = section;
			_totalBytes = totalBytes;
		}
	}

	/**
	 * Static injection sets this field; the subclasses' getDao read it.
	 */
	@Inject
	protected static PersistenceManager _persistenceManager;

	@Inject
	protected PersistenceUtils _persistenceUtils;
	@Inject
	OperationFactory _operationFactory;

	/**
	 * The prioritized article comes first, then parts of higher download priority, the parts that
	 * are not articles, and the articles by index.
	 */
	private final Comparator<FolioPart<?>> _partComparator = new Comparator<FolioPart<?>>()
	{
		@Override
		public int compare(FolioPart<?> part1, FolioPart<?> part2)
		{
			if (part1 == _prioritizedArticle || part2 == _prioritizedArticle)
			{
				// The prioritized article sorts before every other part and is equal only to
				// itself.
				return part1 == part2 ? 0 : (part1 == _prioritizedArticle ? -1 : 1);
			}

			// DownloadPriority is declared from LOW to HIGH.
			int result = part2.getDownloadPriority().compareTo(part1.getDownloadPriority());
			if (result == 0)
			{
				boolean isArticle1 = part1 instanceof Article;
				boolean isArticle2 = part2 instanceof Article;

				if (isArticle1 != isArticle2)
				{
					// Within the same priority, parts that are not articles come before articles.
					result = isArticle1 ? 1 : -1;
				}
				else if (isArticle1)
				{
					// Articles sort by ascending index; for example, indices 2 and 5 give -3, so
					// index 2 comes first.
					result = ((Article) part1).getIndex() - ((Article) part2).getIndex();
				}
			}
			return result;
		}
	};

	/**
	 * The parts being downloaded. Where locks nest, this operation's monitor comes before this set,
	 * and this set before the queue.
	 */
	protected Set<FolioPart<?>> _activeDownloads = new HashSet<FolioPart<?>>();
	/**
	 * The comparator reads _prioritizedArticle only while comparing, so parts already in the heap
	 * keep their order after it changes.
	 */
	protected Queue<FolioPart<?>> _downloadQueue = new PriorityQueue<FolioPart<?>>(11, _partComparator);

	/**
	 * The queue must be rebuilt after this changes.
	 */
	Article _prioritizedArticle = null;
	int NUM_SIMULTANEOUS_PART_DOWNLOADS = 3;

	@DatabaseField(foreign = true, columnName = "sectionId")
	private Section _section;

	/**
	 * Stays false for rows loaded from the database, whose section holds only its id until
	 * _getSection loads the full record.
	 */
	private final AtomicBoolean _haveLoadedSection = new AtomicBoolean(false);

	private final List<Throwable> _partFailures = new ArrayList<Throwable>();
	/**
	 * Set when a part download has ended; guarded by this operation's monitor.
	 */
	private boolean _partDone = false;

	private final Object _sectionProgressLock = new Object();
	private final Object _persistenceLock = new Object();
	private final AtomicBoolean _unpersisted = new AtomicBoolean(false);

	/**
	 * A section download can be paused and cancelled; a failed one ends, and its folio's download
	 * starts a new one when resumed.
	 */
	protected BaseSectionDownload()
	{
		super(true);

		_isCancelable = true;
		_isPausable = true;
		_isDeterminate = true;
	}

	public abstract Dao<T, String> getInternalDao() throws SQLException;

	/**
	 * Makes the section the owner of this operation and builds the queue and first progress.
	 */
	public void setSection(Section section)
	{
		_section = section;
		_haveLoadedSection.set(true);
		setOwner(section);

		createQueuesAndProgress();
	}

	public Section getSection()
	{
		return _getSection();
	}

	/**
	 * On the first call this swaps the id-only section of a loaded row for the database record.
	 */
	protected Section _getSection()
	{
		synchronized (_haveLoadedSection)
		{
			if (!_haveLoadedSection.getAndSet(true) && _section != null)
			{
				try
				{
					// Unlike setSection, this replaces only the field; the owner and the queue are
					// left as they were.
					_section = Section.getDao().queryForId(_section.getLocalStorageId());
				}
				catch (SQLException e)
				{
					DpsLog.e(DpsLogCategory.DOWNLOAD, "Database exception when getting section, sectionId = %s", _section.getLocalStorageId());
				}
			}
		}

		return _section;
	}

	protected Queue<FolioPart<?>> _getDownloadQueue()
	{
		return _downloadQueue;
	}

	@Override
	protected void doWork() throws Throwable
	{
		persist();

		// Run again on each start, so a resumed section queues its remaining parts; installed,
		// active and queued parts are skipped.
		createQueuesAndProgress();
		preDownloadSection();

		synchronized (_partFailures)
		{
			_partFailures.clear();
		}

		while (true)
		{
			checkForInterruption();

			startPartDownloads();

			synchronized (this)
			{
				if (isIdle())
				{
					break;
				}
				// _partDone is set under this monitor by the removed handler, so a part that ends
				// before the wait still ends the wait. It is reset for the next round.
				if (!_partDone && !wasInterrupted())
				{
					wait();
				}
				_partDone = false;
			}
		}

		synchronized (_partFailures)
		{
			if (!_partFailures.isEmpty())
			{
				// Every part failure is passed on, after the other parts have finished; failed
				// parts are not queued again, so the loop ends.
				throw new SectionDownloadException("Parts of section " + _getSection().getLocalStorageId() + " failed to download", new ArrayList<Throwable>(_partFailures));
			}
		}

		Section section = _getSection();
		section.setInstalled(_key, true);
		section.persist();
	}

	private boolean isIdle()
	{
		synchronized (_activeDownloads)
		{
			synchronized (_downloadQueue)
			{
				return _activeDownloads.isEmpty() && _downloadQueue.isEmpty();
			}
		}
	}

	/**
	 * Starts queued parts until NUM_SIMULTANEOUS_PART_DOWNLOADS are active. A part whose previous
	 * download has not been removed yet, e.g. one just suspended, waits in the queue.
	 */
	private void startPartDownloads() throws DoubleStartException
	{
		synchronized (_activeDownloads)
		{
			synchronized (_downloadQueue)
			{
				List<FolioPart<?>> waiting = new ArrayList<FolioPart<?>>();
				FolioPart<?> part;

				while (_activeDownloads.size() < NUM_SIMULTANEOUS_PART_DOWNLOADS && (part = _downloadQueue.poll()) != null)
				{
					if (part.getCurrentStateChangingOperation() != null)
					{
						// Held back and queued again after the loop, since adding it here would
						// let poll return it again at once.
						waiting.add(part);
						continue;
					}

					PartDownload operation = _operationFactory.createPartDownload(part);
					// The part is added to the active set before start, so a removal signal sent
					// during start finds it there.
					_activeDownloads.add(part);
					operation.getProgressSignal().add(_partProgressHandler);
					operation.getRemovedSignal().add(_partRemovedHandler);
					operation.start(_executor);
				}

				_downloadQueue.addAll(waiting);
			}
		}
	}

	private final Signal.Handler<Operation<PartDownload.Progress>> _partProgressHandler = new Signal.Handler<Operation<PartDownload.Progress>>()
	{
		@Override
		public void onDispatch(Operation<PartDownload.Progress> operation)
		{
			Progress._partProgressMap.put((FolioPart<?>) operation.getOwner(), operation.getProgress());
			updateBytes();
		}
	};

	/**
	 * A suspended part goes back to the queue; a failed one is recorded. Either way the section's
	 * thread is woken.
	 */
	private final Signal.Handler<Operation<PartDownload.Progress>> _partRemovedHandler = new Signal.Handler<Operation<PartDownload.Progress>>()
	{
		@Override
		public void onDispatch(Operation<PartDownload.Progress> operation)
		{
			FolioPart<?> part = (FolioPart<?>) operation.getOwner();
			operation.getProgressSignal().remove(_partProgressHandler);
			operation.getRemovedSignal().remove(_partRemovedHandler);

			synchronized (_activeDownloads)
			{
				_activeDownloads.remove(part);
			}

			switch (operation.getState())
			{
				case COMPLETED:
					Progress._partProgressMap.remove(part);
					notifyOthersPartDone();
					break;
				case FAILED:
					synchronized (_partFailures)
					{
						_partFailures.add(operation.getThrowable());
					}
					break;
				case SUSPENDED:
					// A suspended part is queued again unless the section is cancelled; the
					// contains check keeps it from being queued twice.
					if (!isCancelled())
					{
						synchronized (_downloadQueue)
						{
							if (!_downloadQueue.contains(part))
							{
								_downloadQueue.add(part);
							}
						}
					}
					break;
				default:
					Progress._partProgressMap.remove(part);
					break;
			}

			updateBytes();

			synchronized (BaseSectionDownload.this)
			{
				// The flag is set before notifyAll, so the section's thread also sees an end that
				// happened before it began to wait.
				_partDone = true;
				BaseSectionDownload.this.notifyAll();
			}
		}
	};

	/**
	 * The section's progress from its parts' sizes, installation and last part progress.
	 */
	private void updateBytes()
	{
		synchronized (_sectionProgressLock)
		{
			Section section = _getSection();
			long total = 0;
			long downloaded = 0;
			long validated = 0;
			long extracted = 0;

			// The parts are iterated from a copy of the section's parts map.
			for (FolioPart<?> part : new ArrayList<FolioPart<?>>(section.getPartsMap().values()))
			{
				long size = part.getDownloadSize();
				total += size;

				if (part.isInstalled())
				{
					downloaded += size;
					validated += size;
					extracted += size;
				}
				else
				{
					PartDownload.Progress partProgress = Progress._partProgressMap.get(part);
					if (partProgress != null)
					{
						downloaded += partProgress.getBytesDownloaded();
						validated += partProgress.getBytesValidated();
						extracted += partProgress.getBytesExtracted();
					}
				}
			}

			Progress progress = new Progress(section, total);
			progress._bytesDownloaded = downloaded;
			progress._bytesValidated = validated;
			progress._bytesExtracted = extracted;

			updateProgress(progress);
		}
	}

	/**
	 * Also suspends the active part downloads; they go back to the queue and resume where their
	 * temporary files end.
	 */
	@Override
	public boolean pause()
	{
		boolean paused = super.pause();

		if (paused)
		{
			synchronized (_activeDownloads)
			{
				for (FolioPart<?> part : _activeDownloads)
				{
					Operation<?> operation = part.getCurrentStateChangingOperation();
					if (operation != null && !operation.isDone())
					{
						// Parts are suspended, not paused, so their removed handler queues them
						// again for the next run.
						operation.suspend();
					}
				}
			}

			synchronized (this)
			{
				// Wakes doWork so it reaches checkForInterruption.
				notifyAll();
			}
		}

		return paused;
	}

	/**
	 * Cancels the active part downloads.
	 */
	@Override
	protected void cleanUp()
	{
		synchronized (_activeDownloads)
		{
			for (FolioPart<?> part : _activeDownloads)
			{
				Operation<?> operation = part.getCurrentStateChangingOperation();
				if (operation != null && !operation.isDone())
				{
					operation.cancel();
				}
			}
		}
	}

	/**
	 * The row is deleted when the section download ends.
	 */
	@Override
	protected void triggerCompletion(boolean override) throws OperationException
	{
		super.triggerCompletion(override);

		try
		{
			// The row is always deleted, even after a failure; a resumed folio download creates a
			// new section operation.
			unpersist();
		}
		catch (SQLException e)
		{
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to remove [%s] from the Database", this);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void persist() throws SQLException
	{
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
	 * Queues the section's parts that are not installed and gives the first progress.
	 */
	protected void createQueuesAndProgress()
	{
		synchronized (_activeDownloads)
		{
			synchronized (_downloadQueue)
			{
				for (FolioPart<?> part : getSection().getPartsMap().values())
				{
					if (!part.isInstalled() && !_activeDownloads.contains(part) && !_downloadQueue.contains(part))
					{
						_downloadQueue.add(part);
					}
				}
			}
		}

		// Run outside the queue locks; it takes only _sectionProgressLock.
		updateBytes();
	}

	/**
	 * Called once the queue is built, before the first part download starts.
	 */
	protected void preDownloadSection()
	{
	}

	/**
	 * Called each time a part has been installed.
	 */
	protected void notifyOthersPartDone()
	{
	}
}
