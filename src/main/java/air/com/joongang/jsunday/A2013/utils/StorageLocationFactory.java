package air.com.joongang.jsunday.A2013.utils;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class StorageLocationFactory {
	
	/** Constructor. */
	@Inject
	public StorageLocationFactory() { }

	/**
	 * @param file directory of the storage location
	 * @return null if the storage location can't be set up.
	 */
	StorageLocation createStorageLocation(File file) {
		StorageLocation storageLocation = null;
		try {
			storageLocation = new StorageLocation(file);
		} catch (IOException e) { }
		return storageLocation;
	}

	/**
	 * This path never returns null and does not check whether the volume is present.
	 */
	StorageLocation createStorageLocation(String volumeId, long totalBytes) {
		return new StorageLocation(volumeId, totalBytes);
	}
}
