/*
 * Downloads the not-yet-installed parts of a section, persists itself through ORMLite, and raises
 * a one-shot signal once no high-priority part is left. preDownloadSection fills the queue and
 * arms the signal flag. After each finished part, notifyOthersPartDone fires the signal if neither
 * the active set nor the queue head holds a high-priority part. reprioritizeArticle lets one
 * article jump ahead by suspending the other active parts and rebuilding the queue. Code that
 * holds both _activeDownloads and _downloadQueue takes them in that order.
 */
package air.com.joongang.jsunday.A2013.library.operation;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.model.FolioPart;
import air.com.joongang.jsunday.A2013.model.OtherFolioPart;
import air.com.joongang.jsunday.A2013.model.vo.DownloadPriority;
import air.com.joongang.jsunday.A2013.persistence.ModelObjectCache;
import air.com.joongang.jsunday.A2013.persistence.Persistable;
import air.com.joongang.jsunday.A2013.persistence.PostConstruct;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

@DatabaseTable
public class SectionDownload extends BaseSectionDownload<SectionDownload>
		implements
			Persistable,
			PostConstruct
{
	/**
	 * Assigned only in postConstruct, so getPriorityDownloadDoneSignal returns null before that
	 * call.
	 */
	private SignalFactory.SignalImpl<Void> _highPriorityDoneSignal;
	/**
	 * Armed by preDownloadSection and cleared just before the signal dispatches, so each arming
	 * yields at most one dispatch.
	 */
	private boolean _shouldNotifyHighPriorityDone = false;

	// //////// persistable parameters ///////////////////
	private static Dao<SectionDownload, String> _dao = null;

	/**
	 * The DAO is built on the first call and the same instance is returned afterwards, shared by
	 * every SectionDownload.
	 */
	public static Dao<SectionDownload, String> getDao() throws SQLException
	{
		if (_dao == null)
		{
			_dao = _persistenceManager.createDao(SectionDownload.class);
		}
		return _dao;
	}
	// //////// end persistable parameters ///////////////////

	@Override
	protected void notifyOthersPartDone()
	{
		// Fires only once high-priority work has run out: while a high-priority part is still
		// active or at the queue head, nothing happens and the next finished part checks again.
		if (_shouldNotifyHighPriorityDone && !hasHighPriorityPart())
		{
			_shouldNotifyHighPriorityDone = false;
			_highPriorityDoneSignal.dispatch(null);
		}
	}

	SectionDownload()
	{
		// necessary for ORMLite
	}

	/**
	 * Returns false only when the folio isn't viewable; an installed article, or one already at
	 * the head of the queue, leaves everything untouched and still returns true.
	 */
	boolean reprioritizeArticle(Article article)
	{
		boolean result = true;

		if (!_getSection().getFolio().isViewable())
		{
			result = false;
		}
		else
		{
			if (!article.isInstalled())
			{
				if (_downloadQueue.peek() != article)
				{
					_prioritizedArticle = article;

					boolean activeDownloadIsAcceptable = false;

					synchronized (_activeDownloads)
					{
						// Every other active part with an operation is suspended; the requested
						// article is kept only if its operation exists and is neither cancelled
						// nor suspended.
						for (FolioPart<?> part : _activeDownloads)
						{
							Operation partOp = part.getCurrentStateChangingOperation();
							if (part.equals(article) && partOp != null && !partOp.isCancelled()
									&& !partOp.isSuspended())
							{
								activeDownloadIsAcceptable = true;
							}
							else if (partOp != null)
							{
								partOp.suspend();
							}
						}

						// After clearing, the active set holds at most the requested article, so
						// the rebuilt queue below takes in every other uninstalled part.
						_activeDownloads.clear();

						if (activeDownloadIsAcceptable)
						{
							// The kept article's operation may exist without being active, so it
							// is resumed here rather than left idle.
							if (!article.getCurrentStateChangingOperation().isActive())
							{
								article.getCurrentStateChangingOperation().resume();
							}

							_activeDownloads.add(article);
						}
					}

					synchronized (_activeDownloads)
					{
						synchronized (_downloadQueue)
						{
							// The state is set to PAUSED while the queue is rebuilt, and the
							// resume() call further down restarts the section with the new queue.
							setState(OperationState.PAUSED);

							_downloadQueue.clear();

							for (FolioPart<?> part : this.getSection().getPartsMap().values())
							{
								if (!part.isInstalled() && !_activeDownloads.contains(part))
								{
									_downloadQueue.add(part);
								}

							}
						}
					}

					// From here on this section downloads its parts one at a time.
					this.NUM_SIMULTANEOUS_PART_DOWNLOADS = 1;

					this.resume();
				}
			}
		}

		return result;
	}

	@Override
	public void postConstruct()
	{
		// Only a record that already has an id is registered in the ORMLite object cache; a cache
		// failure is logged and setup continues.
		if (getId() != null)
		{
			try
			{
				ModelObjectCache cache = (ModelObjectCache) getDao().getObjectCache();
				cache.silentPut(SectionDownload.class, getId(), this);
			}
			catch (SQLException x)
			{
				DpsLog.e(DpsLogCategory.DATABASE,
						"The was a problem adding a SectionDownload to the database cache", x);
			}
		}
		super.postConstruct();

		_highPriorityDoneSignal = this._signalFactory.createSignal();
	}

	public SignalFactory.SignalImpl<Void> getPriorityDownloadDoneSignal()
	{
		return _highPriorityDoneSignal;
	}

	@Override
	public Dao<SectionDownload, String> getInternalDao() throws SQLException
	{
		return SectionDownload.getDao();
	}

	@Override
	protected void preDownloadSection()
	{
		try
		{
			// make sure we're still persisted
			persist();

			// Records the section's current server version as installed before any part arrives.
			_getSection().setInstalledVersion(_key, _getSection().getCurrentServerVersion());

			synchronized (_activeDownloads)
			{
				synchronized (_downloadQueue)
				{
					/*
					 * Populate download queue with only the parts that have not been installed
					 */

					_downloadQueue.clear();

					// Parts already installed or already being downloaded are left out, so a
					// restart does not fetch them twice.
					for (FolioPart<?> part : this.getSection().getPartsMap().values())
					{
						if (!part.isInstalled() && !_activeDownloads.contains(part))
						{
							_downloadQueue.add(part);
						}
					}

					// Arms the one-shot signal only when this run starts with high-priority work.
					_shouldNotifyHighPriorityDone = this.hasHighPriorityPart();
				}
			}
		}
		catch (SQLException x)
		{
			DpsLog.e(DpsLogCategory.DOWNLOAD,
					"SQLException in SectionDownload.preDownloadSection, err=%s", x.toString());
		}
	}

	/**
	 * Checks every active part but only the head of the queue; for example, an OtherFolioPart in
	 * second queue position does not count.
	 */
	private boolean hasHighPriorityPart()
	{
		boolean result = false;

		synchronized (_activeDownloads)
		{
			for (FolioPart<?> part : _activeDownloads)
			{
				if (isHighPriorityPart(part))
				{
					result = true;
					break;
				}
			}
		}

		if (!result)
		{
			synchronized (_downloadQueue)
			{
				FolioPart<?> firstQueuePart = _getDownloadQueue().peek();
				if (firstQueuePart != null && isHighPriorityPart(firstQueuePart))
				{
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * An Article at index 0 is high priority even when its download priority isn't HIGH, while an
	 * Article at index 3 qualifies only with HIGH priority.
	 */
	private boolean isHighPriorityPart(FolioPart<?> part)
	{
		// high priority if:
		// 1. part.downloadPriority == HIGH
		// 2. part is OtherFolioPart
		// 3. part is Article with index == 0

		return part.getDownloadPriority().equals(DownloadPriority.HIGH)
				|| part instanceof OtherFolioPart
				|| (part instanceof Article && ((Article) part).getIndex() == 0);
	}
}
