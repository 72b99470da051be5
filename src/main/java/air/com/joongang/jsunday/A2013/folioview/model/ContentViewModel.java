/*
 * Base class for view models that wrap one non-null model object with its article. It holds a
 * read/write lock for subclasses to guard their mutable state, and a SignalFactory that is
 * injected during construction.
 */
package air.com.joongang.jsunday.A2013.folioview.model;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

public abstract class ContentViewModel<T>
{
	public final T model;
	public final Article article;
	protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
	protected final Lock _writeLock = _lock.writeLock();
	protected final Lock _readLock = _lock.readLock();
	
	@Inject SignalFactory _signalFactory;
	
	public ContentViewModel(T model, Article article)
	{
		if (model == null)
		{
			throw new IllegalArgumentException("Overlay must not be null");
		}
		this.model = model;
		this.article = article;
		// Injection runs in the base constructor, so _signalFactory is already set when subclass
		// field initializers call it.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}
	
	public enum DispatchChange
	{
		YES,
		NO
	}
}
