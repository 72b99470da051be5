package air.com.joongang.jsunday.A2013.model;

import air.com.joongang.jsunday.A2013.library.model.LibraryModel;
import air.com.joongang.jsunday.A2013.persistence.Persistable;
import air.com.joongang.jsunday.A2013.persistence.PersistenceManager;
import air.com.joongang.jsunday.A2013.persistence.PostConstruct;
import air.com.joongang.jsunday.A2013.purchasing.Receipt;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.utils.ModificationKey;

import com.google.common.base.Objects;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

/**
 * A store subscription, as its receipts give it: the product and the period. A subscription
 * without an end date is running. Two subscriptions with the same product and start date are the
 * same one; the row id is made from them, so either object writes the same row. The library model
 * holds the subscriptions, so its modification key is the one that changes them.
 */
@DatabaseTable
public class Subscription implements Persistable, PostConstruct
{
	/**
	 * The product and start date, which tell subscriptions apart.
	 */
	public static class SubscriptionHashKey
	{
		private final String _productId;
		private final Date _startDate;

		SubscriptionHashKey(String productId, Date startDate)
		{
			_productId = productId;
			_startDate = startDate;
		}

		@Override
		public boolean equals(Object obj)
		{
			if(!(obj instanceof SubscriptionHashKey)) return false;
			SubscriptionHashKey other = (SubscriptionHashKey) obj;
			return Objects.equal(_productId, other._productId) && Objects.equal(_startDate, other._startDate);
		}

		@Override
		public int hashCode()
		{
			return Objects.hashCode(_productId, _startDate);
		}
	}

	@Inject
	static PersistenceManager _staticPersistenceManager;

	public static Dao<Subscription, String> getDao() throws SQLException
	{
		return _staticPersistenceManager.createDao(Subscription.class);
	}

	@Inject
	SignalFactory _signalFactory;
	@Inject
	LibraryModel _libraryModel;

	@DatabaseField(columnName = "id", id = true)
	protected String _id;
	@DatabaseField(columnName = "productId")
	protected String _productId;
	@DatabaseField(columnName = "startDate")
	protected Date _startDate;
	@DatabaseField(columnName = "endDate")
	protected Date _endDate;

	private SignalFactory.SignalImpl<List<PropertyChange<Subscription>>> _changedSignal;
	private boolean _hasPostConstructed = false;

	/**
	 * A subscription read by ORMLite has no changed signal until postConstruct runs.
	 */
	Subscription()
	{
		// for ORMLite
	}

	Subscription(Receipt receipt)
	{
		// The id is derived from the product and start date. For product "p" starting at epoch
		// millisecond 1000, the id is "p@1000". A null start date gives "p@", and a null product
		// gives "null@...".
		_productId = receipt.productId;
		_startDate = receipt.subscriptionStartDate;
		_endDate = receipt.subscriptionEndDate;
		_id = _productId + "@" + (_startDate != null ? _startDate.getTime() : "");
	}

	@Override
	public void postConstruct()
	{
		// _signalFactory is injected, so this must run after injection. Until it does,
		// getChangedSignal returns null.
		_hasPostConstructed = true;
		_changedSignal = _signalFactory.createSignal();
	}

	@Override
	public boolean shouldPostConstruct()
	{
		return !_hasPostConstructed;
	}

	/**
	 * A new key is made on each call. Keys with equal product and start date are equal, nulls
	 * included.
	 */
	public SubscriptionHashKey getHashKey()
	{
		return new SubscriptionHashKey(_productId, _startDate);
	}

	public synchronized Date getEndDate()
	{
		return _endDate;
	}

	/**
	 * Takes the receipt's end date; returns true, and signals "endDate", if it changed.
	 */
	public boolean updateWith(ModificationKey key, Receipt receipt)
	{
		// Only the library model's key may change a subscription.
		if(!_libraryModel.validateKey(key)) throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");

		Date oldEndDate;
		synchronized(this)
		{
			oldEndDate = _endDate;
			// Equal end dates, including two nulls, change nothing and signal nothing.
			if(Objects.equal(oldEndDate, receipt.subscriptionEndDate)) return false;
			_endDate = receipt.subscriptionEndDate;
		}

		// The dispatch happens outside the lock, so listeners do not run while holding the
		// subscription's monitor.
		_changedSignal.dispatch(PropertyChange.<Subscription>createList(this, "endDate", oldEndDate, receipt.subscriptionEndDate));
		return true;
	}

	public Signal<List<PropertyChange<Subscription>>> getChangedSignal()
	{ return _changedSignal; }

	@Override
	public void persist() throws SQLException
	{
		// The row is matched by the derived id, so any subscription with the same product and
		// start date overwrites the same row.
		getDao().createOrUpdate(this);
	}

	@Override
	public void unpersist() throws SQLException
	{
		getDao().delete(this);
	}
}
