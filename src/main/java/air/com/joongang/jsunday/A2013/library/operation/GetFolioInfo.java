/*
 * Refreshes one folio, identified by product id, against the distribution server, the purchase
 * store and the entitlement service. doWork first loads any stored folio for the id, then fetches
 * and validates the server descriptor. It then reconciles purchase receipts, which registers
 * single-issue receipts, registers or updates subscriptions and drops subscriptions no longer
 * backed by a receipt. Entitlement, price and store description are copied onto the descriptor,
 * and the folio in the LibraryModel is updated, replaced or created before the model is persisted.
 * checkForInterruption runs between stages so a cancelled operation can stop, and getFolio returns
 * the folio left in _existingFolio once doWork finishes.
 */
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
import air.com.joongang.jsunday.A2013.entitlement.Entitlement;
import air.com.joongang.jsunday.A2013.entitlement.EntitlementService;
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
import com.google.common.collect.Lists;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Get and combine all required info
 * 
 */
public class GetFolioInfo extends Operation<Void>
{
     /**
      * Filled by the generated inject adapter after construction, so these are null inside the
      * constructor.
      */
     @Inject PersistenceManager _persistenceManager;
     @Inject PurchasingServiceFactory _purchasingServiceFactory;
     @Inject EntitlementService _entitlementService;
     @Inject RenditionUtils _renditionUtils;
     @Inject DistributionService _distributionService;
     @Inject FolioFactory _folioFactory;
     @Inject SettingsService _settingsService;

     /**
      * The folio being refreshed. If it is still null when doWork starts, doWork looks it up in
      * the database; doWork may later replace it with a newly created folio, and getFolio exposes
      * it.
      */
     protected Folio _existingFolio = null;
     
     private final String _productId;
     private LibraryModel _libraryModel;


     /**
      * productId is the key used for the database lookup, the distribution request, the
      * entitlement query and the product query alike.
      */
     public GetFolioInfo(LibraryModel model, String productId)
     {
          super(true);
          this._libraryModel = model;
          _isCancelable = true;
          this._productId = productId;
     }


     @Override
     public void postConstruct()
     {
          super.postConstruct();
          // The owner is set only after the base postConstruct has run, and it ties this operation
          // to the library model whose folios and subscriptions it mutates.
          setOwner(_libraryModel);
     }
     
     public Folio getFolio()
     {
          return _existingFolio;
     }


     @SuppressWarnings("unchecked")
     @Override
     public void doWork() throws Throwable
     {

          // Becomes true only when the descriptor carries a non-empty productId and the full
          // receipt, entitlement and product reconciliation has run.
          boolean shouldPersist = false;
          FolioDescriptor descriptor = null;

          if (_existingFolio == null)
          {
               try
               {

                    // Only the first matching row is used. A SQLException is logged and swallowed,
                    // so _existingFolio stays null and the run continues as if the folio were new.
                    List<Folio> existingFolios = Folio.getDao().queryForEq("productId", _productId);
                    if(existingFolios!=null && existingFolios.size()>0){
                         _existingFolio = existingFolios.get(0);
                              }
                    else{
                         _existingFolio=null;
                    }
               }
               catch (SQLException e)
               {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Failure reading from Folio table");
               }
          }
          
          // A failed check is logged and may show a dialog before the exception is rethrown, which
          // aborts the rest of doWork.
          DistributionService.GetFoliosResponse response = _distributionService.getFolio(_productId);
          try{
               checkResponse(response);
          }
          catch(DistributionException e){
               handleException(e, response);
               throw e;
          }
          
          DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 1] GetfolioInfo: checkForInterruption()");
          checkForInterruption();
          
          // Verify folio
          if(response!=null && response.descriptors!=null && HttpUtils.isHttpSuccessful(response.responseCode)){
               if(response.descriptors.size() >0) {
                    // Only the first descriptor that survives the rendition filter is kept.
                    descriptor = _renditionUtils.filterFolioByRenditions(response.descriptors).get(0); 
               }

               // The server no longer offers a usable descriptor but a local copy exists, so that
               // copy is removed from the model, unpersisted, and doWork returns normally without
               // throwing.
               if (descriptor == null && _existingFolio != null) 
               {
                    // remove from library model and delete the folio.
                    _libraryModel.removeFolios(_key,Lists.newArrayList(_existingFolio));
                    _existingFolio.unpersist();               
                    return;
               }
          }

          DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 1A] GetfolioInfo: checkForInterruption()");
          checkForInterruption();

          // Reconciliation runs only when the descriptor has a product id; a descriptor with an
          // empty id skips straight to the folio update and is not persisted.
          if (descriptor != null && !Strings.isNullOrEmpty(descriptor.productId))
          {

               // Handling the case where the existing folio is/was a paid folio and the latest descriptor
               // states that it is a free folio (i.e., the folio is now "free").
               // In this case, the price is cleared.
               if (_existingFolio != null && !_existingFolio.isFree() && descriptor.isFree)
               {
                    // The cleared price can still be overwritten later by updatePrice if the store
                    // returns a product price.
                    descriptor.price = "";
               }

                    // A snapshot of the current subscriptions. Each subscription receipt removes
                    // its key from it, so the keys left over have no receipt and are pruned below;
                    // for example, with subscriptions A and B and a receipt only for A, B is
                    // removed and unpersisted.
                    Map<Subscription.SubscriptionHashKey, Subscription> thatSubList = _libraryModel.getSubscriptions().clone();

                    List<Receipt> receipts = null;
                    
                    try
                    {
                         // With no purchasing service, or on an interruption, receipts stays null
                         // and the whole receipt block, including subscription pruning, is
                         // skipped.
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
                         boolean shouldRebuildSubscriptionCache = false;

                         for (Receipt receipt : receipts)
                         {
                              // Single-issue receipts matter only when they are for this folio's
                              // product id.
                              if (receipt.type == Product.Type.SINGLE)
                              {
                                   if (receipt.productId.equals(descriptor.productId))
                                   {
                                    	  String folioEntitlementType = null;

                                        if (_existingFolio != null)
                                        {
                                             folioEntitlementType = _existingFolio.getEntitlementType();
                                        }

                                        // Registration is attempted only when the folio has no
                                        // entitlement type yet or is marked "UNSYNCED"; a folio
                                        // with no stored copy always qualifies.
                                        if (Strings.isNullOrEmpty(folioEntitlementType) || folioEntitlementType.equals("UNSYNCED"))
                                        {
                                             try
                                             {
                                                  _entitlementService.registerReceipt(descriptor.id, receipt);
                                                  descriptor.entitlementType = "receipt";
                                             }
                                             catch (Exception ex)
                                             {
                                                  // A failure that is not a ViewerException marks the
                                                  // descriptor "UNSYNCED", which makes the check above
                                                  // retry registration on a later run. A
                                                  // ViewerException with INVALID_PURCHASE,
                                                  // PUBLICATION_CONFIGURATION or NOT_FOUND leaves
                                                  // entitlementType unchanged, and any other code also
                                                  // marks it "UNSYNCED".
                                                  if(!(ex instanceof ViewerException)){
                                                       descriptor.entitlementType = "UNSYNCED";
                                                       DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, ex, "Receipt validation for %s failed. Folio marked as unsynced.", descriptor.productId);
                                                  }
                                                  else{
                                                       ViewerExceptionCode errorCode = ((ViewerException) ex).getErrorCode();
                                                       if (errorCode == ViewerExceptionCode.INVALID_PURCHASE
                                                               || errorCode == ViewerExceptionCode.PUBLICATION_CONFIGURATION
                                                               || errorCode == ViewerExceptionCode.NOT_FOUND)
                                                       {
                                                            DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, ex, "Receipt validation for %s failed. Folio not marked entitled.", descriptor.productId);
                                                       }
                                                       else
                                                       {
                                                            descriptor.entitlementType = "UNSYNCED";
                                                            DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, ex, "Receipt validation for %s failed. Folio marked as unsynced.", descriptor.productId);
                                                       }
                                                  }
                                             }
                                        }
                                   }
                              }
                              else if (receipt.type == Product.Type.SUBSCRIPTION)
                              {
                                   // A subscription already in the model is updated from the
                                   // receipt. An unknown one is registered first and added only if
                                   // registration succeeds; a failed registration is logged and
                                   // leaves the model unchanged.
                                   Subscription newSubscription = _folioFactory.createSubscription(receipt);

                                   if (_libraryModel.getSubscriptions().containsKey(newSubscription.getHashKey()))
                                   {
                                        // The non-short-circuit | makes updateWith run for every
                                        // matching receipt even after the flag is already true.
                                        shouldRebuildSubscriptionCache = shouldRebuildSubscriptionCache | (_libraryModel.getSubscriptions().get(newSubscription.getHashKey())).updateWith(_key, receipt);
                                   }
                                   else
                                   {
                                        try
                                        {
                                             _entitlementService.registerSubscriptionReceipt(receipt);
                                             _libraryModel.addSubscriptions(_key,Arrays.asList(newSubscription));
                                             shouldRebuildSubscriptionCache = true;
                                        }
                                        catch (Exception ex)
                                        {
                                             DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, ex, "Receipt validation for subscription %s failed. Not added to subscription list", receipt.productId);
                                             // Dont do anything with folios.
                                        }
                                   }

                                   // The key is dropped from the snapshot even when registration
                                   // failed, so a subscription with a receipt is never pruned
                                   // below.
                                   thatSubList.remove(newSubscription.getHashKey());
                              }
                         }

                         // Whatever remains in the snapshot is removed from the model first and
                         // then unpersisted one by one.
                         if (thatSubList.size() > 0)
                         {
                              // These subscriptions were removed
                              List<Subscription> removedSubList = new ArrayList<Subscription>(thatSubList.values());
                              _libraryModel.removeSubscriptions(_key,removedSubList);

                              for (Subscription subform : removedSubList)
                              {
                                   subform.unpersist();
                              }
                         }
                         
                         DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 2] GetFolioInfo: checkForInterruption()");
                         checkForInterruption();
                    }
                        
                    // The entitlement lookup runs whether or not receipts were read, and its
                    // result overrides any entitlementType set during receipt registration. The
                    // first entitlement supplies type and subscriber fields, with nulls turned
                    // into empty strings; an empty list clears entitlementType to "", and a null
                    // list leaves it as set above.
                    List<Entitlement> entitlements = _entitlementService.getEntitlements(Arrays.asList(descriptor.productId));
                    if (entitlements != null)
                    {
                    	 Entitlement newEntitlement = null;
                    	 if(entitlements.size()>0){
                    		 newEntitlement = entitlements.get(0);
                    	 }
                         if(newEntitlement != null){
                              descriptor.entitlementType = Strings.nullToEmpty(newEntitlement.type);
                              descriptor.subscriberId = Strings.nullToEmpty(newEntitlement.subscriberId);
                              descriptor.subscriberType = Strings.nullToEmpty(newEntitlement.subscriberType);
                         }
                         else{
                              descriptor.entitlementType ="";
                         }                     
                    }

                         DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 3] GetFolioInfo: checkForInterruption()");
                         checkForInterruption();
                         
                         // Exactly one product sets both price and description, and zero products
                         // clear the price. More than one is only logged, and a null list leaves
                         // the descriptor as it was.
                         List<Product> products = getProductInfo(_productId);
                    DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 4] GetFolioInfo: checkForInterruption()");
                    checkForInterruption();
                         if (products != null)
                         {
                              if (products.size() > 1)
                              {
                                   DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, "More then one productInfo returned for a single productId");
                              }
                              else if (products.size() == 1){
                                   Product product = products.get(0);
                                   updatePrice(descriptor,product.price);
                                   updateStoreDescription(descriptor, product.description);
                              }
                              else
                              {
                                   updatePrice(descriptor,null);
                              }
                         }

               // Set only after all of the reconciliation above has run, and read again in the
               // save step below.
               shouldPersist = true;
          }

          if (descriptor != null)
          {
               if (_existingFolio != null)
               {
                    // A matching id updates the stored folio in place. A different id replaces it
                    // only when it is neither installed nor downloading; otherwise the stored
                    // folio is kept and the new descriptor is dropped.
                    if (_existingFolio.getId().equals(descriptor.id))
                    {
                         _existingFolio.updateWith(_key,descriptor);
                    }
                    else if(!_existingFolio.isInstalled() && !_existingFolio.isDownloading())
                    {
                         // remove from library model and delete the folio. before add.
                         _libraryModel.removeFolios(_key,Lists.newArrayList(_existingFolio));
                         _existingFolio.unpersist();
                         
                         Folio newFolio = _folioFactory.createFolio(descriptor);
                         _libraryModel.addFolios(_key,Lists.newArrayList(newFolio));
                         _existingFolio = newFolio;
                    }
               }
               else
               {
                    // The newly created folio has setShouldPersist(_key, false) applied before it
                    // is added to the model.
                    Folio newFolio = _folioFactory.createFolio(descriptor);
                    newFolio.setShouldPersist(_key, false);
                    _libraryModel.addFolios(_key,Lists.newArrayList(newFolio));
                    _existingFolio = newFolio;
               }

               if (shouldPersist)
               {
                    // The model is persisted only when the reconciliation block ran.
                    _libraryModel.persist();
               }
          }
          else
          {
               // Reached when no descriptor was obtained and there was no stored folio to remove,
               // or when the response code was not successful.
               throw new IllegalArgumentException("No folio found with the provided productId");
          }
     }
     
     /**
      * Returns null when no purchasing service exists or the store call is interrupted; otherwise
      * it returns the store's list for the single id.
      */
     private List<Product> getProductInfo(String productId){


          List<Product> products = null;
          try
          {
               if (_purchasingServiceFactory.getPurchasingService() != null)
               {
                    products = _purchasingServiceFactory.getPurchasingService().getProducts(Lists.newArrayList(productId));
               }
          }
          catch (InterruptedException e)
          {
               DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Got an interrupted exception while attempting to retrieve products from purchasing store.");
          }
          
          return products;
     }
     
     /**
      * Checks run in a fixed order: an expired ticket first, then a null response or a successful
      * code with null descriptors, then any unsuccessful code other than 304. For example, a 500
      * response with a valid ticket throws BAD_RESPONSE carrying 500.
      */
     private void checkResponse(DistributionService.GetFoliosResponse response) throws DistributionException
     {
          if(response!=null && response.ticketIsExpired)
          {
               throw new DistributionException(ViewerExceptionCode.INVALID_TICKET, "UpdateLibrary failed due to expired ticket",null,null,0);
          }

          if(response == null || (HttpUtils.isHttpSuccessful(response.responseCode) && response.descriptors==null)){   
               throw new DistributionException(ViewerExceptionCode.UNKNOWN_ERROR, "UpdateLibrary Failed due to null response",null,null,0);
          }
          
          if(!HttpUtils.isHttpSuccessful(response.responseCode) && response.responseCode!=304)
          {
               throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "UpdateLibrary Failed due to Bad Distribution Response",null,null,response.responseCode);
          }
     }
     
     /**
      * Always logs the failure. A dialog is shown only when the library has no folios or the
      * ticket is invalid, and only when the current activity is a LibraryActivity that does not
      * disable native alerts.
      */
     private void handleException(final DistributionException e, final DistributionService.GetFoliosResponse response)
     {
          DpsLog.e(
                  DpsLogCategory.LIBRARY_UPDATE,
                  e,
                  "Unable to check response code after attempting to get folios from distribution server. Response: %s",
                  response);

          // Show an error dialog to the user only if the list of folios is empty or this
          // was a ticket verification error.
          if(_libraryModel.getFolios().isEmpty() || e.getErrorCode() == ViewerExceptionCode.INVALID_TICKET)
          {
               final Activity currentActivity = MainApplication.getCurrentActivity();
               if ((currentActivity != null) && (currentActivity instanceof LibraryActivity) && !((LibraryActivity) currentActivity).shouldDisableNativeAlert())
               {
                   // runOnUiThread is needed because Android dialogs must be built and shown on
                   // the UI thread; e and currentActivity are final so the Runnable can capture
                   // them.
                   currentActivity.runOnUiThread(new Runnable() {
                     @Override
                     public void run()
                     {
                          final String message = e.getUserFacingErrorMessage();
                          AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                          builder.setMessage(message);
                          builder.setNegativeButton(R.string.common_ok, null);                         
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
      * A null or empty price becomes "", so this method never leaves the descriptor's price null.
      */
     private void updatePrice(FolioDescriptor descriptor, String price){
          if(!Strings.isNullOrEmpty(price)){
               descriptor.price = price;
          }
          else{
               descriptor.price = "";
          }
     }
     
     /**
      * Like updatePrice, a null or empty description is stored as "".
      */
     private void updateStoreDescription(FolioDescriptor descriptor, String storeDescription){
          if(!Strings.isNullOrEmpty(storeDescription)){
               descriptor.storeDescription = storeDescription;
          }
          else{
               descriptor.storeDescription = "";
          }
     }

}
