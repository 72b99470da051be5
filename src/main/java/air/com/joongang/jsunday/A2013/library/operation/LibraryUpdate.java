package air.com.joongang.jsunday.A2013.library.operation;

import air.com.joongang.jsunday.A2013.LibraryActivity;
import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.R;
import air.com.joongang.jsunday.A2013.ViewerException;
import air.com.joongang.jsunday.A2013.ViewerExceptionCode;
import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.distribution.DistributionService;
import air.com.joongang.jsunday.A2013.distribution.DistributionService.GetFoliosResponse;
import air.com.joongang.jsunday.A2013.entitlement.Entitlement;
import air.com.joongang.jsunday.A2013.entitlement.EntitlementService;
import air.com.joongang.jsunday.A2013.entitlement.exceptions.EntitlementException;
import air.com.joongang.jsunday.A2013.library.model.LibraryModel;
import air.com.joongang.jsunday.A2013.library.operation.exceptions.DistributionException;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.model.FolioFactory;
import air.com.joongang.jsunday.A2013.model.Subscription;
import air.com.joongang.jsunday.A2013.model.vo.FolioDescriptor;
import air.com.joongang.jsunday.A2013.persistence.PersistenceManager;
import air.com.joongang.jsunday.A2013.purchasing.Product;
import air.com.joongang.jsunday.A2013.purchasing.PurchasingServiceFactory;
import air.com.joongang.jsunday.A2013.purchasing.Receipt;
import air.com.joongang.jsunday.A2013.utils.HttpUtils;
import air.com.joongang.jsunday.A2013.utils.RenditionUtils;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.common.base.Strings;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class LibraryUpdate extends Operation<Void>
{
	@Inject PersistenceManager _persistenceManager;
	@Inject PurchasingServiceFactory _purchasingServiceFactory;
	@Inject EntitlementService _entitlementService;
	@Inject RenditionUtils _renditionUtils;
	@Inject DistributionService _distributionService;
	@Inject FolioFactory _folioFactory;
	@Inject SettingsService _settingsService;

	private LibraryModel _libraryModel;
	Map<String, Folio> _pendingRemovals = null;
	Multimap<String, FolioDescriptor> _pendingFolioUpdates = null;

	public LibraryUpdate(LibraryModel libraryModel)
	{
		super(true);

		_libraryModel = libraryModel;
		_isCancelable = true;
	}

	@Override
	public void postConstruct()
	{
		super.postConstruct();
		setOwner(_libraryModel);
	}

	@Override
	public void doWork() throws Throwable
	{
		// The local folio store is potentially stale. It is synchronized with the distribution
		// server's folio list, then with store receipts, entitlements and product details.

		_pendingRemovals = _libraryModel.getFolios().clone();
		// Every folio starts as a removal candidate in a copy of the model's map; each one matched
		// in the server list is taken out, so what is left afterwards is the set to remove or mark
		// for deletion.
		_pendingFolioUpdates = HashMultimap.create();

		GetFoliosResponse distributionResponse = null;
		DistributionException thrownException = null;

		// The server is not contacted from an unauthenticated Adobe Content Viewer.
		if (!((_settingsService.isAdobeContentViewer()) && !_distributionService.isAuthenticated()))
		{
			// Issue request for folio catalog
			distributionResponse = _distributionService.getFolios(_libraryModel.getServerLastModifiedDate(), _settingsService.getSupportedRenditionsAsServerString());

			try
			{
				checkResponse(distributionResponse);
			}
			catch (DistributionException de)
			{
				thrownException = de;
				// The failure is kept rather than thrown so receipts, entitlements and prices are
				// still refreshed from the local folio list; it is rethrown at the end of doWork.
				handleException(de, distributionResponse);
			}
		}

		// Should we throw?
		DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 1A] LibraryUpdate: checkForInterruption()");
		checkForInterruption();

		// A successful response updates the library from the latest folio list. Otherwise, a 304
		// response removes unavailable folios, and every folio with a product ID is queued so that
		// its entitlement and price can still be refreshed.
		boolean changedLibraryModel = false;
		if (distributionResponse == null || distributionResponse.descriptors == null || !HttpUtils.isHttpSuccessful(distributionResponse.responseCode))
		{
			// A 304 means the list has not changed since the stored last-modified date. Only
			// folios that are not viewable and have a current server version of -1 are removed,
			// and every other failed response leaves the folio set untouched.
			if (distributionResponse != null && distributionResponse.responseCode == 304)
			{
				changedLibraryModel = removeUnavailableFolios();
			}

			// Queue every folio that has a product ID for a store and entitlement update.
			for (Folio f : _libraryModel.getFolios().values())
			{
				String productId = f.getProductId();

				if (!Strings.isNullOrEmpty(productId))
				{
					FolioDescriptor folioDescriptor = new FolioDescriptor();
					// Only the ID is filled in, so applying this descriptor later carries just the
					// fields set on it by receipts, entitlements and product details.
					folioDescriptor.id = f.getId();

					_pendingFolioUpdates.put(productId, folioDescriptor);
				}

				checkForInterruption();
			}
		}
		else
		{
			changedLibraryModel = processLatestFolioList(distributionResponse);
		}

		DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 1B] LibraryUpdate: checkForInterruption()");
		checkForInterruption();

		// The Adobe Content Viewer skips all store and entitlement processing.
		if (!_settingsService.isAdobeContentViewer())
		{
			// The receipt step runs first so a single purchase can mark a descriptor "receipt" or
			// "UNSYNCED" before entitlements are applied over it.
			if (updatePendingFolioDescriptorsWithReceiptsAndGrabSubscriptions() || changedLibraryModel)
			{
				changedLibraryModel = true;
			}

			DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 2] LibraryUpdate: checkForInterruption()");
			checkForInterruption();

			if (_pendingFolioUpdates.size() > 0)
			{
				updatePendingFolioDescriptorsWithEntitlements();

				DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 3] LibraryUpdate: checkForInterruption()");
				checkForInterruption();

				// The model is treated as changed whenever any update is pending, even if the
				// store returns nothing.
				changedLibraryModel = true;

				List<Product> products = getProducts();

				DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 4] LibraryUpdate: checkForInterruption()");
				checkForInterruption();

				// If products actually exist bound to folios, we can go through them and update the folios.
				if (products != null)
				{
					for (Product product : products)
					{
						String productId = product.id;
						for (FolioDescriptor fd : _pendingFolioUpdates.get(productId))
						{
							// Folio update from products
							updatePrice(fd, product.price, product.priceAmountMicros, product.priceCurrencyCode);
							updateStoreDescription(fd, product.description);

							applyDescriptorForFolio(fd);
						}

						// A product ID can map to several descriptors; removing them here keeps
						// them from being applied again below.
						_pendingFolioUpdates.removeAll(productId);
					}

					// Descriptors without a matching product get their price cleared.
					Iterator<FolioDescriptor> fdIterator = _pendingFolioUpdates.values().iterator();
					while (fdIterator.hasNext())
					{
						FolioDescriptor fd = fdIterator.next();

						updatePrice(fd, null, null, null);
						applyDescriptorForFolio(fd);

						// Removing through the iterator of the values view also removes the entry
						// from the multimap.
						fdIterator.remove();
					}
				}
			}
		}

		// Apply any remaining pending updates; those whose folio can't be found stay pending.
		if (_pendingFolioUpdates.size() > 0)
		{
			changedLibraryModel = true;
			Iterator<FolioDescriptor> fi = _pendingFolioUpdates.values().iterator();
			while (fi.hasNext())
			{
				FolioDescriptor fd = fi.next();
				// A descriptor whose folio is missing from the model stays in the map. The map is
				// set to null just below, so it is dropped anyway.
				if (applyDescriptorForFolio(fd))
				{
					fi.remove();
				}
			}
		}

		if (changedLibraryModel)
		{
			_libraryModel.persist();
		}

		// Both working collections are cleared so the operation holds no references once it
		// finishes, including on the rethrow path.
		_pendingRemovals = null;
		_pendingFolioUpdates = null;

		// A failed distribution response is reported only after the rest of the update has run.
		if (thrownException != null)
		{
			throw thrownException;
		}
	}

	private boolean removeUnavailableFolios() throws SQLException
	{
		boolean changedModel = false;
		List<Folio> foliosToRemove = new ArrayList<Folio>();

		for (Folio folio : _pendingRemovals.values())
		{
			// A -1 server version together with being non-viewable is the test for removal here; a
			// viewable folio is kept.
			if (!folio.isViewable() && folio.getCurrentServerVersion() == -1)
			{
				foliosToRemove.add(folio);
			}
		}

		if (foliosToRemove.size() > 0)
		{
			_libraryModel.removeFolios(this._key, foliosToRemove);

			for (Folio f : foliosToRemove)
			{
				// Removing a folio from the model does not delete its stored row, so each one is
				// unpersisted separately.
				f.unpersist();
			}

			changedModel = true;
		}

		return changedModel;
	}

	protected boolean processLatestFolioList(GetFoliosResponse distributionResponse) throws SQLException
	{
		List<Folio> foliosToAdd = new ArrayList<Folio>();
		List<Folio> foliosToRemove = new ArrayList<Folio>();

		boolean didChangeLibraryModel = false;

		List<FolioDescriptor> originalResponseList = distributionResponse.descriptors;
		// Descriptors for renditions this device does not support are dropped first, so a folio
		// whose only rendition is filtered out is treated as gone from the server.
		List<FolioDescriptor> filteredDescriptors = 
				_renditionUtils.filterFolioByRenditions(originalResponseList);
		
		// Go through each folio descriptor in the response. Need descriptors for both new folios
		// as well as updated folios.
		for (FolioDescriptor folioDescriptor : filteredDescriptors)
		{
			Folio folio = _pendingRemovals.get(folioDescriptor.id);

			// If a folio was found, we want to remove it from the removal list (while we still have
			// the reference) and process details as if it was an update. If the folio does not already
			// exist, then we should create a new folio.
			if (folio != null)
			{
				if (folio.shouldPersist() == false)
				{
					// A folio found again in the server list is set to persist once more, and that
					// counts as a model change.
					folio.setShouldPersist(_key, true);
					didChangeLibraryModel = true;
				}

				didChangeLibraryModel = processUpdatedFolioDetails(folioDescriptor, folio) || didChangeLibraryModel;
			}
			else
			{
				Folio folioToAdd = _folioFactory.createFolio(folioDescriptor);
				foliosToAdd.add(folioToAdd);

				String productId = folioDescriptor.productId;
				if (!Strings.isNullOrEmpty(productId))
				{
					// A new folio with a product ID is queued so its price and entitlement come
					// from the store before it is shown.
					_pendingFolioUpdates.put(productId, folioDescriptor);
				}
			}
		}

		// Scan through all folios that we "might" want to remove.
		for (Folio folio : _pendingRemovals.values())
		{
			// A viewable folio is only marked, so a folio being read is not pulled out from under
			// the reader.
			if (folio.isViewable())
			{
				// A viewable folio is only marked for deletion instead of being removed.
				folio.markForDeletion(_key);
			}
			else
			{
				foliosToRemove.add(folio);
			}
		}

		if (foliosToAdd.size() > 0)
		{
			_libraryModel.addFolios(this._key, foliosToAdd);
			didChangeLibraryModel = true;
		}

		if (foliosToRemove.size() > 0)
		{
			_libraryModel.removeFolios(this._key, foliosToRemove);
			// The above is a list that doesn't contain objects that are currently being viewed.
			// so we can safely unpersist them and call it a day.
			for (Folio f : foliosToRemove)
			{
				f.unpersist();
			}
			didChangeLibraryModel = true;
		}

		// The new last-modified date is stored only on a successful list, so the next request can
		// get a 304 if nothing changed.
		_libraryModel.setServerLastModifiedDate(this._key, distributionResponse.lastModified);

		return didChangeLibraryModel;
	}

	private boolean processUpdatedFolioDetails(FolioDescriptor folioDescriptor, Folio folio)
	{
		boolean didChangeLibraryModel = false;

		// The price fields are cleared on the descriptor, not on the folio; they reach the folio
		// when the descriptor is applied.
		if (folio.isFree() == false && folioDescriptor.isFree)
		{
			// A folio that has become free drops its price.
			folioDescriptor.price = "";
			folioDescriptor.priceAmountMicros = "";
			folioDescriptor.priceCurrencyCode = "";
		}

		// Removing the entry here is what keeps this folio out of the removal scan in
		// processLatestFolioList.
		_pendingRemovals.remove(folioDescriptor.id);
		// A paid folio is queued instead of updated now, so one updateWith later applies the
		// server fields together with price and entitlement. Otherwise the folio is updated right
		// away.
		if (!Strings.isNullOrEmpty(folio.getProductId()) && !Strings.isNullOrEmpty(folioDescriptor.productId))
		{
			_pendingFolioUpdates.put(folioDescriptor.productId, folioDescriptor);
		}
		else
		{
			boolean didChange = folio.updateWith(_key, folioDescriptor);

			if (didChange)
			{
				didChangeLibraryModel = true;
			}
		}
		return didChangeLibraryModel;
	}

	private List<Product> getProducts()
	{
		List<Product> products = null;

		try
		{
			if (_purchasingServiceFactory.getPurchasingService() != null)
			{
				// The pending map's product IDs form the request list; duplicates are collapsed
				// because keySet is a set.
				products = _purchasingServiceFactory.getPurchasingService().getProducts(new ArrayList<String>(_pendingFolioUpdates.keySet()));
			}
		}
		catch (InterruptedException e)
		{
			DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Got an interrupted exception while attempting to retrieve products from purchasing store.");
		}

		return products;
	}

	private void updatePendingFolioDescriptorsWithEntitlements()
	{
		List<Entitlement> entitlements = null;
		// This copy tracks descriptors with no matching entitlement. Removing from it does not
		// touch _pendingFolioUpdates.
		Multimap<String, FolioDescriptor> foliosRemainingToBeProcessed = HashMultimap.create(_pendingFolioUpdates);

		try
		{
			entitlements = _entitlementService.getEntitlements();
		}
		catch (EntitlementException e)
		{
			DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "exception while trying to get entitlements.");
		}

		if (entitlements != null)
		{
			for (Entitlement e : entitlements)
			{
				Collection<FolioDescriptor> descriptors = _pendingFolioUpdates.get(e.productId);

				for (FolioDescriptor d : descriptors)
				{
					d.entitlementType = Strings.nullToEmpty(e.type);
					d.subscriberId = Strings.nullToEmpty(e.subscriberId);
					d.subscriberType = Strings.nullToEmpty(e.subscriberType);

					foliosRemainingToBeProcessed.remove(e.productId, d);
				}

				// An empty collection means the entitled product has no pending descriptor, for
				// example a free or unlisted folio.
				if (descriptors.isEmpty() == true)
				{
					DpsLog.w(DpsLogCategory.ENTITLEMENT, "productID: [%s] is entitled, but unavailable in our non-free list.", e.productId);
				}
			}

			// Descriptors without an entitlement lose their entitlement type unless the folio is unsynced.
			for (FolioDescriptor d : foliosRemainingToBeProcessed.values())
			{
				// This assumes every pending descriptor's folio is already in the model; a
				// descriptor for a folio missing from it would throw here.
				String currentType = _libraryModel.getFolios().get(d.id).getEntitlementType();

				// An "UNSYNCED" folio keeps the type set on its descriptor so a purchase whose
				// receipt could not be checked is not lost.
				if (!"UNSYNCED".equals(currentType))
				{
					// If getEntitlements fails or returns null, this step is skipped and
					// entitlement types are left unchanged.
					d.entitlementType = "";
				}
			}
		}
	}

	private boolean updatePendingFolioDescriptorsWithReceiptsAndGrabSubscriptions() throws SQLException
	{
		boolean didChangeModel = false;

		// Known subscriptions begin as removal candidates; each one matched by a receipt is taken
		// out.
		Map<Subscription.SubscriptionHashKey, Subscription> subscriptionsFound = _libraryModel.getSubscriptions().clone();

		// Query the purchasing service for any receipts, registering single purchases and
		// collecting subscriptions.
		List<Receipt> receipts = null;

		try
		{
			if (_purchasingServiceFactory.getPurchasingService() != null)
			{
				receipts = _purchasingServiceFactory.getPurchasingService().getReceipts();
			}
		}
		catch (InterruptedException e)
		{
			DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Got an interrupted exception while attempting to retrieve receipts from purchasing store.");
		}

		if (receipts != null)
		{
			for (Receipt receipt : receipts)
			{
				if (receipt.type == Product.Type.SINGLE)
				{
					// This isn't going to update unless the folio is unsynced or has no
					// entitlement type.
					FolioDescriptor folioDescriptor = Iterables.getFirst(_pendingFolioUpdates.get(receipt.productId), null);
					if (folioDescriptor != null)
					{
						Folio f = _libraryModel.getFolios().get(folioDescriptor.id);

						String currentType = f.getEntitlementType();
						if (Strings.isNullOrEmpty(currentType) || currentType.equals("UNSYNCED"))
						{
							try
							{
								_entitlementService.registerReceipt(folioDescriptor.id, receipt);

								folioDescriptor.entitlementType = "receipt";
							}
							catch (Exception e)
							{
								// Invalid purchase, configuration and not-found errors leave the
								// type unchanged; any other failure marks the folio "UNSYNCED" so
								// a later update tries again.
								if (e instanceof ViewerException &&
										(((ViewerException) e).getErrorCode() == ViewerExceptionCode.INVALID_PURCHASE ||
												((ViewerException) e).getErrorCode() == ViewerExceptionCode.PUBLICATION_CONFIGURATION || ((ViewerException) e).getErrorCode() == ViewerExceptionCode.NOT_FOUND))
								{
									// no op, we don't want to change things
									DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Receipt validation for %s failed. Folio not marked entitled.", folioDescriptor.productId);
								}
								else
								{
									// set the type to indicate unsync
									folioDescriptor.entitlementType = "UNSYNCED";
									DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Receipt validation for %s failed. Folio marked as unsynced.", folioDescriptor.productId);
								}
							}
						}
					}
					else
					{
						DpsLog.w(DpsLogCategory.LIBRARY_UPDATE, "productID: [%s] has a receipt, but unavailable in our non-free list.", receipt.productId);
					}
				}
				else if (receipt.type == Product.Type.SUBSCRIPTION)
				{
					// The subscription's hash key determines whether it is already known.
					Subscription s = this._folioFactory.createSubscription(receipt);
					if (!this._libraryModel.getSubscriptions().containsKey(s.getHashKey()))
					{
						try
						{
							_entitlementService.registerSubscriptionReceipt(receipt);

							List<Subscription> pendingSubscriptions = new ArrayList<Subscription>();
							pendingSubscriptions.add(s);
							_libraryModel.addSubscriptions(this._key, pendingSubscriptions);
							didChangeModel = true;
						}
						catch (Exception e)
						{
							// A subscription whose receipt fails validation is not added.
							DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Receipt validation for subscription %s failed. Not added to subscription list", receipt.productId);
						}
					}
					else
					{
						Subscription subscription = this._libraryModel.getSubscriptions().get(s.getHashKey());
						didChangeModel = subscription.updateWith(_key, receipt) || didChangeModel;
					}
					// The subscription is taken off the removal list even if registration failed,
					// so a failed validation never removes a known subscription.
					subscriptionsFound.remove(s.getHashKey());
				}
			}
		}
		// If receipts could not be fetched, the list is null and every known subscription is
		// removed here.
		if (subscriptionsFound.size() > 0)
		{
			// Subscriptions without a receipt are removed.
			ArrayList<Subscription> subscriptionsToRemove = new ArrayList<Subscription>(subscriptionsFound.values());
			this._libraryModel.removeSubscriptions(_key, subscriptionsToRemove);
			for (Subscription s : subscriptionsToRemove)
			{
				s.unpersist();
			}
		}
		return didChangeModel;
	}

	private boolean applyDescriptorForFolio(FolioDescriptor fd)
	{
		boolean result = false;

		Folio f = _libraryModel.getFolios().get(fd.id);
		if (f != null)
		{
			f.updateWith(_key, fd);
			result = true;
		}
		else
		{
			DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, "A pending update for folio with ID %s cannot complete because the folio cannot be found.", fd.id);
		}

		return result;
	}

	private void checkResponse(GetFoliosResponse distributionResponse) throws DistributionException
	{
		// An expired ticket is checked first so its error code, which shows an alert even in a
		// non-empty library, wins over the other failures.
		if (distributionResponse != null && distributionResponse.ticketIsExpired == true)
		{
			throw new DistributionException(ViewerExceptionCode.INVALID_TICKET, "UpdateLibrary failed due to expired ticket", null, null, 0);
		}
		else if (distributionResponse == null || (HttpUtils.isHttpSuccessful(distributionResponse.responseCode) && distributionResponse.descriptors == null))
		{
			throw new DistributionException(ViewerExceptionCode.UNKNOWN_ERROR, "UpdateLibrary Failed due to null response", null, null, 0);
		}
		else if (!HttpUtils.isHttpSuccessful(distributionResponse.responseCode) && distributionResponse.responseCode != 304)
		{
			throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "UpdateLibrary Failed due to Bad Distribution Response", null, null, distributionResponse.responseCode);
		}
	}

	// Logs the failure and, when the library is empty or the ticket has expired, shows an alert
	// on the library screen.
	private void handleException(final DistributionException e, GetFoliosResponse distributionResponse)
	{
		DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Unable to check response code after attempting to get folios from distribution server. Response: %s", distributionResponse);

		// With folios already on hand, only an expired ticket is worth interrupting the user for.
		if (_libraryModel.getFolios().isEmpty() || e.getErrorCode() == ViewerExceptionCode.INVALID_TICKET)
		{
			final Activity currentActivity = MainApplication.getCurrentActivity();

			if (currentActivity != null && currentActivity instanceof LibraryActivity && !((LibraryActivity) currentActivity).shouldDisableNativeAlert())
			{
				// The dialog is built on the UI thread because doWork may run elsewhere.
				currentActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						String msg = e.getUserFacingErrorMessage();
						AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
						builder.setMessage(msg);
						builder.setNegativeButton(R.string.str_ignore, null);
						AlertDialog dialog = builder.create();
						dialog.show();
					}
				});
			}
			else
			{
				DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show exception dialog because the currentActivity is null");
			}
		}
	}

	/**
	 * Null or empty values become "", so a product with no price clears the folio's stored price.
	 */
	private void updatePrice(FolioDescriptor folioDescriptor, String price, String priceAmountMicros, String priceCurrencyCode)
	{
		if (!Strings.isNullOrEmpty(price))
		{
			folioDescriptor.price = price;
		}
		else
		{
			folioDescriptor.price = "";
		}

		if (!Strings.isNullOrEmpty(priceAmountMicros))
		{
			folioDescriptor.priceAmountMicros = priceAmountMicros;
		}
		else
		{
			folioDescriptor.priceAmountMicros = "";
		}

		if (!Strings.isNullOrEmpty(priceCurrencyCode))
		{
			folioDescriptor.priceCurrencyCode = priceCurrencyCode;
		}
		else
		{
			folioDescriptor.priceCurrencyCode = "";
		}
	}

	private void updateStoreDescription(FolioDescriptor folioDescriptor, String storeDescription)
	{
		if (!Strings.isNullOrEmpty(storeDescription))
		{
			folioDescriptor.storeDescription = storeDescription;

		}
		else
		{
			folioDescriptor.storeDescription = "";
		}
	}

}
