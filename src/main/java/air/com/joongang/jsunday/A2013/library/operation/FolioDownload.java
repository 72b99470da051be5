/*
 * Downloads a Folio section by section as a persisted operation. Only sections not yet installed
 * are fetched, each through a SectionDownload started on _executor. A request to prioritize an
 * article either goes straight to a running SectionDownload or waits in a queue, which
 * preDownloadExtra flushes once pre-download work is done. When a section reports its priority
 * download done, the folio is marked viewable and saved in the background. The tracking overrides
 * map progress and exception codes onto analytics events.
 */
package air.com.joongang.jsunday.A2013.library.operation;

import air.com.joongang.jsunday.A2013.ViewerException;
import air.com.joongang.jsunday.A2013.ViewerExceptionCode;
import air.com.joongang.jsunday.A2013.analytics.AnalyticsFolioDownloadErrorType;
import air.com.joongang.jsunday.A2013.analytics.AnalyticsFolioDownloadPathingState;
import air.com.joongang.jsunday.A2013.analytics.PurchaseType;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.library.operation.exceptions.FolioDownloadException;
import air.com.joongang.jsunday.A2013.library.operation.exceptions.ManifestRetrievalFailedException;
import air.com.joongang.jsunday.A2013.library.operation.exceptions.MetadataRetrievalFailedException;
import air.com.joongang.jsunday.A2013.library.operation.exceptions.SectionDownloadException;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.model.Section;
import air.com.joongang.jsunday.A2013.persistence.ModelObjectCache;
import air.com.joongang.jsunday.A2013.signal.Signal;

import com.google.common.base.MoreObjects;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayDeque;

@DatabaseTable
public class FolioDownload extends BaseFolioDownload<FolioDownload> {
	
	/**
	 * Built on first use and shared by every FolioDownload.
	 */
	private static Dao<FolioDownload, String> _dao = null; 

	public static Dao<FolioDownload, String> getDao() throws SQLException {
		if ( _dao == null )
			_dao = _persistenceManager.createDao( FolioDownload.class );

		return _dao;
	}
	
	/**
	 * Article most recently handed to a SectionDownload; a repeat request for it returns true
	 * without doing anything.
	 */
	private Article _lastPrioritized = null;
	/**
	 * Requests that could not be applied yet, oldest first, with the newest at the tail.
	 */
	private ArrayDeque<Article> _pendingPrioritizedArticleQueue = new ArrayDeque<Article>();

	@Override
	public void postConstruct() {
		// A restored download that has an id is put into the DAO's object cache so lookups by that
		// id can find this instance; a cache error is logged and construction goes on.
		if (this.getId() != null) {
			try {
				((ModelObjectCache) getDao().getObjectCache()).silentPut(FolioDownload.class, this.getId(), this);
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, "The was a problem adding a FolioDownload to the database cache", e);
			}
		}
		super.postConstruct();
	}

	/**
	 * Requests that an article is downloaded as fast as possible.
	 * 
	 * @param article
	 *            The Article to prioritize
	 * @return true if the request was applied or queued, false if the
	 *         folio is not viewable yet.
	 */
	public boolean prioritizeArticle( Article article ) {
		// Example: if the folio is viewable but pre-download work is still running, the article is
		// queued and true is returned; if the folio is not viewable, nothing is queued and false
		// is returned.
		boolean rv = false;
		if ( article == _lastPrioritized ) {
			rv = true;
		} else if ( _getFolio().isViewable() ) {
			if ( _preDownloadComplete ) {
				Section section = article.getSection();
				if ( this._getActiveSections().contains( section ) ) {
					Operation op = section.getCurrentStateChangingOperation();
				
					// Only a running SectionDownload for the article's own section takes the
					// request directly; in every other case it waits in the queue.
					if ( op instanceof SectionDownload && op.isActive() ) {
						_lastPrioritized = article;
						((SectionDownload) op).reprioritizeArticle( article );
						rv = true;
					} else
						_queuePriorityDownloadRequest( article );
					
				} else
					_queuePriorityDownloadRequest( article );
			} else
				_queuePriorityDownloadRequest( article );
			rv = true;
		}

		return rv;
	}

	@Override
	public Dao<FolioDownload, String> getInternalDao() throws SQLException {
		return getDao();
	}
	
	@Override
	protected void preDownloadExtra() {
		this.updateProgressState( FolioDownloadProgress.State.DOWNLOADING );
		_preDownloadComplete = true;
		// Pending requests go to the first active section's current operation; with no active
		// sections the queue is kept for a later flush.
		if (this._getActiveSections().size() > 0) {
			Section s = (Section) this._getActiveSections().toArray()[0];
			SectionDownload op = (SectionDownload) s.getCurrentStateChangingOperation();
			
			prioritizePendingArticles( op );
		}
	}
	

	@Override
	protected void onSectionDownloadDone( final Operation<BaseSectionDownload.Progress> downloadOperation ) {
	}
	
	@Override
	protected boolean shouldDownloadSection( Section section ) {
		boolean rv = false;
		// Installed sections are skipped, so a resumed download fetches only what is missing.
		if ( !section.isInstalled() )
			rv = true;

		return rv;
	}

	
	@Override
	protected void downloadSection( Section section ) {
		Operation sectionOp = _operationFactory.createSectionDownload( section );
		// The section is watched before its operation starts, so the priority-done handler is
		// attached before the operation begins running.
		watchOperation( section );
		try {
			sectionOp.start( _executor );
		} catch ( DoubleStartException e ) {
			DpsLog.e( DpsLogCategory.DISTRIBUTION, e );
		}
	}
	
	@Override
	protected void watchOperation( Section section ) {
		super.watchOperation( section );
		Operation<?> op = section.getCurrentStateChangingOperation();
		if (  op instanceof SectionDownload ) {
			((SectionDownload)op).getPriorityDownloadDoneSignal().addOnce( _priorityDownloadDoneSignalHandler );
		}
	}
	
	private void _queuePriorityDownloadRequest(Article article) {
		// Removing first moves a repeated article to the tail: a queue [A, B] given A becomes [B,
		// A], so A is the last article handed over and becomes _lastPrioritized at the next flush.
		_pendingPrioritizedArticleQueue.remove(article);
		_pendingPrioritizedArticleQueue.add(article);
	}
	
	private void prioritizePendingArticles( SectionDownload op ) {
		synchronized (_pendingPrioritizedArticleQueue) {
			// With a null operation the queue is still cleared, so those pending requests are
			// dropped.
			if ( !_pendingPrioritizedArticleQueue.isEmpty() && op != null ) {
				for (Article a : _pendingPrioritizedArticleQueue) {
					op.reprioritizeArticle(a);
				}
				_lastPrioritized = _pendingPrioritizedArticleQueue.getLast();
			}
			
			_pendingPrioritizedArticleQueue.clear();
		}
	}
	
	private Signal.Handler<Void> _priorityDownloadDoneSignalHandler = new Signal.Handler<Void>() {

		@Override
		public void onDispatch( Void v ) {
			// The folio only changes while it is not yet viewable; the save then runs on the
			// executor instead of inside the signal dispatch.
			if ( !_getFolio().isViewable() ) {
				_getFolio().setViewable( _key, true );
				final Folio folioToPersist = _getFolio();
				Runnable persist = new Runnable() {

					@Override public void run() {
						try {
							folioToPersist.persist();
						} catch ( SQLException e ) {
							DpsLog.e( DpsLogCategory.DATABASE, e, "Error when trying to persist folio [%s] to database", folioToPersist );
						}
					}
				};
				
				_executor.execute( persist );
			}
			
		}
		
	};
	
	
	/*
	 * Tracking
	 */
	
	@Override
	protected void trackStartResume() {
		Folio folio = _getFolio();
		
		//Check if first time download
		if ( ( _getActiveSections().isEmpty() ) && ( _progress.getBytesDownloaded() == 0 ) ) {
			PurchaseType pt = PurchaseType.calculateDownloadEntitlementType( folio );
			folio.setDownloadEntitlementType( _key, pt.getViewerPurchaseTypeNotation() );
			_trackerService.trackFolioDownloadStarted( folio.getId(), folio.getIssueId(), pt, folio.getSubscriberId(), folio.getSubscriberType() );
		} else
			_trackerService.trackFolioDownloadResume( folio.getId() );
	}
	
	@Override
	protected void trackComplete() {

		Folio folio = _getFolio();

		PurchaseType pt = PurchaseType.getPurchaseType( folio.getDownloadEntitlementType() );
		_trackerService.trackFolioDownloadCompleted( folio.getId(), folio.getIssueId(), pt, folio.getSubscriberId(), folio.getSubscriberType() );
	}
	
	@Override
	protected void trackFailure( Throwable t ) {
		// Only metadata and manifest failures have their codes examined: network loss maps to
		// NETWORK_ERROR, server or parse errors to FULFILLMENT_ERROR, and every other code or
		// exception type to VIEWER_ERROR.
		if (t instanceof MetadataRetrievalFailedException || t instanceof ManifestRetrievalFailedException) {
			ViewerException ve = (ViewerException) t;
			ViewerExceptionCode vec = ve.getErrorCode();
			if ( ve.getErrorCode() == ViewerExceptionCode.NETWORK_UNAVAILABLE ) {
				_trackerService.trackFolioDownloadFailed( _getFolio(), AnalyticsFolioDownloadErrorType.NETWORK_ERROR );
			} else if ( vec == ViewerExceptionCode.INTERNAL_SERVER_ERROR || vec == ViewerExceptionCode.PARSE_ERROR ) {
				_trackerService.trackFolioDownloadFailed( _getFolio(), AnalyticsFolioDownloadErrorType.FULFILLMENT_ERROR );
			} else {
				_trackerService.trackFolioDownloadFailed( _getFolio(), AnalyticsFolioDownloadErrorType.VIEWER_ERROR );
			}
		} else
			_trackerService.trackFolioDownloadFailed( _getFolio(), AnalyticsFolioDownloadErrorType.VIEWER_ERROR );
	}
	
	@Override
	protected void trackCancel() {
		
		if ( (_getActiveSections().isEmpty()) && (_progress.getBytesDownloaded() <= 0) )
			return; //Do not track -- the fd does not have sections downloading and did not have download progress yet
		
		_trackerService.trackFolioDownloadCancelled( _getFolio() );
	}
	
	@Override
	protected void trackRecoverableError(Throwable t) {
		
		AnalyticsFolioDownloadErrorType errorType = null;
		
		// Filesystem and disk-space codes both become DISK_ERROR; unlisted codes fall back to
		// VIEWER_ERROR.
		if ( t instanceof SectionDownloadException ) {
			SectionDownloadException sde = (SectionDownloadException) t;
			
			switch ( sde.getErrorCode() ) {	//TODO Pass this information to the sections and get proper error types

			case NETWORK_UNAVAILABLE:
				errorType = AnalyticsFolioDownloadErrorType.NETWORK_ERROR;
				break;
				
			case UNKNOWN_ERROR:
				errorType = AnalyticsFolioDownloadErrorType.VIEWER_ERROR;
				break;
				
			case FULFILLMENT_ERROR:
				errorType = AnalyticsFolioDownloadErrorType.FULFILLMENT_ERROR;
				break;
				
			case SD_FILESYSTEM_ERROR:
			case NO_FREE_DISK_SPACE:
				errorType = AnalyticsFolioDownloadErrorType.DISK_ERROR;
				break;

			default:
				errorType = AnalyticsFolioDownloadErrorType.VIEWER_ERROR;
				break;
			}
	    
		} else if ( t instanceof FolioDownloadException ) {
			FolioDownloadException fde = (FolioDownloadException) t;
			ViewerExceptionCode vec = fde.getErrorCode();
			
			// Any other FolioDownloadException code returns early and is not tracked.
			if ( vec == ViewerExceptionCode.DOWNLOAD_COMPLETE_NOT_ACCEPTED ){
				errorType = AnalyticsFolioDownloadErrorType.VIEWER_ERROR;
			} else
				return; 
		}
		
		// Throwables of any other type leave errorType null up to here, so they are reported as
		// VIEWER_ERROR.
		errorType = MoreObjects.firstNonNull( errorType, AnalyticsFolioDownloadErrorType.VIEWER_ERROR );

		_trackerService.trackFolioDownloadRecoverableError( getFolio(), errorType );
	}
	
	@Override
	protected void trackPaused() {
		_trackerService.trackFolioDownloadPause( _getFolio(), AnalyticsFolioDownloadPathingState.PAUSED_BY_USER );
	}
	
	@Override
	protected void trackPausedByAnotherDownload() {
		_trackerService.trackFolioDownloadPause( _getFolio(), AnalyticsFolioDownloadPathingState.PAUSED_BY_DOWNLOAD );
	}
	
	
}
