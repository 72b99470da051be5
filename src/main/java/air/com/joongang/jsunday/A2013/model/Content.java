/*
 * A content item that owns operations and can be persisted, exposing its local storage id and
 * download size.
 */
package air.com.joongang.jsunday.A2013.model;

import air.com.joongang.jsunday.A2013.library.operation.OperationOwner;
import air.com.joongang.jsunday.A2013.persistence.Persistable;

public interface Content<T> extends OperationOwner, Persistable
{
	String getLocalStorageId();	
	long getDownloadSize();
}
