package air.com.joongang.jsunday.A2013.library.operation;

public class FolioDownloadProgress extends DownloadProgress {

	public enum State {
		/**
		 * Values are listed in progress order, starting at QUOTA_PENDING.
		 */
		QUOTA_PENDING, QUOTA, ENTITLEMENT, METADATA, DOWNLOADING, NONCE, COMPLETED
	}
	
	private State _state = State.QUOTA_PENDING;
	private long _totalRequestedBytes	= 0;

	public FolioDownloadProgress( long totalBytes ) {
		super( totalBytes );
	}
	
	public State getState() { return _state; }
	public long getTotalRequestedBytes() { return _totalRequestedBytes; }

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ( ( _state == null ) ? 0 : _state.hashCode() );
		// This is the standard fold of a long into an int, combining its high and low 32 bits.
		result = prime * result + (int) ( _totalRequestedBytes ^ ( _totalRequestedBytes >>> 32 ) );
		return result;
	}

	@Override
	public boolean equals( Object obj ) {
		
		if ( this == obj )
			return true;
		
		// Superclass fields are compared first. The class check stops a subclass from being equal
		// to this class.
		if ( !super.equals( obj ) ) {
			return false;
		} 
		
		if ( getClass() != obj.getClass() )
			return false;
		
		FolioDownloadProgress other = (FolioDownloadProgress) obj;
				
		if ( _state != other._state )
			return false;
		
		if ( _totalRequestedBytes != other._totalRequestedBytes )
			return false;
		
		return true;
	}

	/**
	 * Makes a duplicate instance of this FolioDownloadProgress overriding the 
	 * supplied values in its clone().
	 * 
	 * Any non-null values supplied to this method will be overridden in the
	 * clone. Any null values provided will be left as they are in this instance. 
	 * 
	 * @param totalBytes
	 * @param totalRequestedBytes
	 * @param bytesDownloaded
	 * @param bytesExtracted
	 * @param bytesValidated
	 * @param state
	 * @return the clone
	 */
	public FolioDownloadProgress cloneForUpdate(
			Long totalBytes,
			Long totalRequestedBytes,
			Long bytesDownloaded, 
			Long bytesExtracted,
			Long bytesValidated,
			State state
	) {
		
		// Each null argument keeps this instance's value, so cloneForUpdate(null, null, null,
		// null, null, DOWNLOADING) changes only the state. The instance itself is never modified.
		FolioDownloadProgress clone = new FolioDownloadProgress( (totalBytes != null) ? totalBytes : this.getTotalBytes() );

		// override downloader properties and put in clone
		super.override( clone, totalBytes, bytesDownloaded, bytesExtracted, bytesValidated );
		
		// override our own properties and put in the clone:
		override( clone, totalRequestedBytes, state );
		 
		return clone;
	}

	protected void override(
			FolioDownloadProgress override,
			Long totalRequestedBytes,
			State state
	) {

		override._totalRequestedBytes	= (totalRequestedBytes != null) ? totalRequestedBytes : this._totalRequestedBytes;
		override._state					= (state != null) ? state : this._state;
		
	}

}
