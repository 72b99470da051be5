/*
 * Converts library content between persisted strings and live objects. Collections and maps of
 * content are stored as ID lists only: each item is written as its local storage ID, the bytes are
 * Base64-encoded, and readers resolve each ID back through a Queryable database. Single objects go
 * through standard Java serialization instead. Write methods return null after logging an
 * IOException instead of throwing it. Readers expect an ObjectInputStream over the already-decoded
 * bytes, and they skip IDs the database cannot find.
 */
package air.com.joongang.jsunday.A2013.library.operation;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.model.Content;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PersistenceUtils
{
	@Inject
	public PersistenceUtils()
	{
		super();
	}
	
	@SuppressWarnings("unchecked")
	public <T> void readPersistedObjectCollection(ObjectInputStream input, Collection<T> collection, Queryable<T> database) throws IOException, SQLException
	{
		// Reads a single group in the layout writeObjectCollectionsForPersistence writes for each
		// collection: an int count followed by that many UTF IDs. For output holding several
		// collections, it must be called once per collection, in the order they were written.
		int size = input.readInt();
		
		for (int i = 0; i < size; i++)
		{
			String id = input.readUTF();
			T c = (T) database.queryForId(id);
			if (c != null)
			{
				collection.add(c);
			}
			else
			{
				DpsLog.e(DpsLogCategory.DATABASE, "Unable to find FolioPart: " + id);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public String writeObjectCollectionsForPersistence(Iterable<? extends Collection<? extends Content<?>>> objectCollections) throws IOException
	{
		// Stays null if serialization fails, and that null is what the caller receives.
		String serializedCollections = null;
		
		ByteArrayOutputStream baos = null;
		try
		{
			baos = new ByteArrayOutputStream();
			final ObjectOutputStream oos = new ObjectOutputStream(baos);
			
			// Groups are written back to back with no leading group count. Collections [a, b] and
			// [c] become 2, a, b, 1, c, so the reader must already know how many groups to read.
			for (Collection<? extends Content<?>> objects : objectCollections)
			{
				// Locks the collection while its size and IDs are written, so code that
				// synchronizes on the same collection cannot change it between the count and the
				// IDs.
				synchronized (objects)
				{
					oos.writeInt(objects.size());
					
					for (Content<Object> object : (Collection<Content<Object>>) objects)
					{
						oos.writeUTF(object.getLocalStorageId());
					}	
				}
			}
			// Closing flushes buffered data into baos. Encoding before the close could miss the
			// last bytes.
			oos.close();
			serializedCollections = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
		}
		catch (IOException e)
		{
			DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem serializing the collections of content");
		}
		finally
		{
			if(baos != null)
			{
				try
				{
					baos.close();
				}
				catch (IOException e)
				{
					DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem serializing the collections of content");
				}
			}
		}
		
		return serializedCollections;
	}
	
	@SuppressWarnings("unchecked")
	public <T> void readPersistedObjectMap(ObjectInputStream input, Map<String, ArrayList<T>> collectionMap, Queryable<T> database) throws IOException, SQLException
	{
		// Layout matches writeObjectMapForPersistence: an entry count, then for each entry the
		// size before the key, then the IDs. Reading the key before the size would misread the
		// stream.
		int collections = input.readInt();
		
		for (int i = 0; i < collections; i++)
		{
			int size = input.readInt();
			
			String tag = input.readUTF();
			
			ArrayList<T> collection = new ArrayList<T>();
			
			for (int j = 0; j < size; j++)
			{
				String id = input.readUTF();
				T c = (T) database.queryForId(id);
				if (c != null)
				{
					collection.add(c);
				}
				else
				{
					DpsLog.e(DpsLogCategory.DATABASE, "Unable to find FolioPart: " + id);
				}
			}
			
			// A key that appears twice replaces the list read earlier. Missing IDs make a list
			// shorter than its recorded size.
			collectionMap.put(tag, collection);
		}
	}
	
	@SuppressWarnings("unchecked")
	public String writeObjectMapForPersistence(Map<String, ? extends Collection<? extends Content<?>>> collectionMap) throws IOException
	{
		String serializedMap = null;
		
		ByteArrayOutputStream baos = null;
		try
		{
			baos = new ByteArrayOutputStream();
			final ObjectOutputStream oos = new ObjectOutputStream(baos);
			
			// The entry count comes first so readPersistedObjectMap knows how many entries follow.
			// For example, {x: [a], y: []} becomes 2, then 1, x, a, then 0, y.
			oos.writeInt(collectionMap.size());
			
			for (Map.Entry<String, ? extends Collection<? extends Content<?>>> entry : collectionMap.entrySet())
			{
				synchronized (entry)
				{
					Collection<? extends Content<?>> objects = entry.getValue();
					oos.writeInt(objects.size());
					oos.writeUTF(entry.getKey());
					
					for (Content<Object> object : (Collection<Content<Object>>) objects)
					{
						oos.writeUTF(object.getLocalStorageId());
					}	
				}
			}
			oos.close();
			serializedMap = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
		}
		catch (IOException e)
		{
			DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem serializing the collections of content");
		}
		finally
		{
			if(baos != null)
			{
				try
				{
					baos.close();
				}
				catch (IOException e)
				{
					DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem serializing the collections of content");
				}
			}
		}
		
		return serializedMap;
	}
	
	public Object readPersistedObject(ObjectInputStream input) throws IOException
	{
		Object object = null;
		
		try
		{
			object = input.readObject();
			
			// A null result is logged but still returned, the same as after a
			// ClassNotFoundException, so callers must handle null.
			if (object == null)
			{
				DpsLog.e(DpsLogCategory.DATABASE, "Read object return null");
			}
		}
		catch (ClassNotFoundException e)
		{
			DpsLog.e(DpsLogCategory.DATABASE, "ClassNotFoundException: There was a problem de-serializing the content ");
		}
		
		return object;
	}
	
	public <T> String writeObjectForPersistence(T item) throws IOException
	{
		String serializedItem = null;
		
		ByteArrayOutputStream baos = null;
		try
		{
			baos = new ByteArrayOutputStream();
			final ObjectOutputStream oos = new ObjectOutputStream(baos);
			// The item goes through standard Java serialization. A non-serializable item raises an
			// IOException, which is logged below, and the method returns null.
			oos.writeObject(item);
			oos.close();
			serializedItem = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
			baos.close();
		}
		catch (IOException e)
		{
			DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem serializing the content");
		}
		
		return serializedItem;
	}
}
