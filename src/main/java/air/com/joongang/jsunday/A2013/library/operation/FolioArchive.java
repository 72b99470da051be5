/*
 * Runs the archiving of a Folio as a database-backed Operation. The operation's own row is saved
 * first, the download and media playback managers are told about the archive, and the folio is
 * reset. When the settings report the Adobe Content Viewer and no user is authenticated, the folio
 * is also removed from the library and deleted from the database. On completion the operation row
 * is deleted unless the operation failed in a non-terminal way, and an archive that postConstruct
 * finds PAUSED is resumed.
 */
package air.com.joongang.jsunday.A2013.library.operation;

import air.com.joongang.jsunday.A2013.auth.AuthenticationProvider;
import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.content.MediaPlaybackManager;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.library.model.LibraryModel;
import air.com.joongang.jsunday.A2013.library.operation.exceptions.OperationException;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.persistence.Persistable;
import air.com.joongang.jsunday.A2013.persistence.PersistenceManager;
import air.com.joongang.jsunday.A2013.utils.FileUtils;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * @todo synchronization on this class
 * 
 */

@DatabaseTable
public class FolioArchive extends Operation<Void> implements Persistable {

	@Inject
	static PersistenceManager _persistenceManager;
	/**
	 * Created on the first getDao call from the statically injected PersistenceManager, then
	 * reused by every instance.
	 */
	private static Dao<FolioArchive, String> _dao = null; 

	public static Dao<FolioArchive, String> getDao() throws SQLException {
		if ( _dao == null )
			_dao = _persistenceManager.createDao( FolioArchive.class );

		return _dao;
	}
	
	@Inject AuthenticationProvider _authenticationProvider;
	@Inject FileUtils _fileUtils;
	@Inject LibraryModel _libraryModel;
	@Inject SettingsService _settingsService;
	@Inject BackgroundExecutor _executor;
	@Inject DownloadManager _downloadManager;
	@Inject MediaPlaybackManager _mediaPlaybackManager;
	
	/**
	 * True once the full Folio has been loaded or assigned; until then _folio may be only the
	 * foreign-key object ORMLite restores from the folioId column.
	 */
	private AtomicBoolean _haveLoadedFolio = new AtomicBoolean( false );
	
	@DatabaseField( foreign = true, columnName = "folioId" )
	private Folio _folio;	

	private final Object _persistenceLock = new Object();
	/**
	 * Becomes true on the first unpersist and is never reset, so a later persist cannot recreate
	 * the deleted row.
	 */
	private final AtomicBoolean _unpersisted = new AtomicBoolean( false );

	protected FolioArchive() {
		super( true );
	}

	@Override
	public void postConstruct() {
		super.postConstruct();
		if ( getState().equals( OperationState.PAUSED ) )
			resume();
	}
	
	public void setFolio( Folio folio ) {
		_folio = folio;
		_haveLoadedFolio.set( true );
		setOwner( folio );
	}
	
	@Override
	public void persist() throws SQLException {
		if ( !_unpersisted.get() ) {
			DpsLog.d( DpsLogCategory.DOWNLOAD, "now persisting FolioArchive w/id: %s and folio: %s", getId(), _getFolio() );
			synchronized( _persistenceLock ) {
				// TODO: Handle exceptions this method throws
				getDao().createOrUpdate( this );
			}
		}
	}
	
	@Override
	public void unpersist() throws SQLException {
		// getAndSet lets only the first caller delete the row; any later call does nothing.
		if ( !_unpersisted.getAndSet( true ) ) {
			synchronized( _persistenceLock ) {
				// TODO: Handle exceptions this method throws
				getDao().delete( this );
			}
		}
	}
	
	protected Folio _getFolio() {
		synchronized( _haveLoadedFolio ) {
			// The flag is set before the query, so a failed lookup is logged once and not retried,
			// and _folio keeps only its stored id.
			if ( !_haveLoadedFolio.getAndSet( true ) ) {
				try {
					setFolio( Folio.getDao().queryForId( _folio.getLocalStorageId() ) );
				} catch ( SQLException e ) {
					DpsLog.e( DpsLogCategory.DOWNLOAD, "Database exception when getting folio, folioId = %s", _folio.getLocalStorageId() );
				}
			}
		}
		
		return _folio;
	}

	
	@Override
	protected void doWork() throws Throwable {
		this.persist();
		_downloadManager.informOfArchive( _folio );
		_mediaPlaybackManager.informOfArchive( _folio );
		_folio.reset( _key );
		
		if (_settingsService.isAdobeContentViewer()) {
			if (!_authenticationProvider.isAuthenticated()) {
				List<Folio> list = new ArrayList<Folio>();
				list.add(_folio);
				_libraryModel.removeFolios(_key, list);
				_folio.unpersist();
				_libraryModel.persist();
			}
		}
	}
	
	@Override
	protected void triggerCompletion( boolean override ) throws OperationException {
		/**
		 * Overriding this method to unpersist when the operation is done.
		 */
		super.triggerCompletion( override );
		// Example: a FAILED state with a non-terminal failure and no override keeps the row;
		// success, a terminal failure or an override deletes it. Delete errors are only logged.
		if ( override || getState() != OperationState.FAILED || isFailureTerminal() ) {
			try {
				this.unpersist();
			} catch (SQLException e) {
				DpsLog.e( DpsLogCategory.DATABASE, e, "Failed to remove [%s] from the Database", this );
			}
		}
	}	
}
