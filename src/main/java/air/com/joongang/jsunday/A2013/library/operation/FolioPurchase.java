/*
 * Buys a single folio through the store and then records that the folio is entitled. doWork logs a
 * start event and asks the factory's purchasing service to buy the folio's product. It treats OK
 * and ITEM_ALREADY_OWNED as success; when the item is already owned, it looks up the matching
 * receipt in the store. The receipt is registered with the entitlement service, and setEntitled
 * writes an entitlement type onto the folio and persists it. Failures throw PurchasingException,
 * sometimes after alert shows a dialog on the purchasing activity's UI thread.
 */
package air.com.joongang.jsunday.A2013.library.operation;

import air.com.joongang.jsunday.A2013.LibraryActivity;
import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.R;
import air.com.joongang.jsunday.A2013.ViewerException;
import air.com.joongang.jsunday.A2013.analytics.PurchaseType;
import air.com.joongang.jsunday.A2013.analytics.TrackEventType;
import air.com.joongang.jsunday.A2013.analytics.TrackerService;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.entitlement.EntitlementService;
import air.com.joongang.jsunday.A2013.library.operation.exceptions.PurchasingException;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.model.vo.FolioDescriptor;
import air.com.joongang.jsunday.A2013.persistence.PersistenceManager;
import air.com.joongang.jsunday.A2013.purchasing.PurchasingActivity;
import air.com.joongang.jsunday.A2013.purchasing.PurchasingService;
import air.com.joongang.jsunday.A2013.purchasing.PurchasingServiceFactory;
import air.com.joongang.jsunday.A2013.purchasing.Receipt;

import android.app.Activity;
import android.app.AlertDialog;

import java.sql.SQLException;
import java.util.List;

import javax.inject.Inject;

public class FolioPurchase extends Operation<Void> {

   @Inject
   EntitlementService _entitlementService;

   @Inject
   TrackerService _trackerService;
   
   @Inject
   PurchasingServiceFactory _purchasingServiceFactory;
   
   @Inject
   PersistenceManager _persistenceManager;
   
   private PurchasingActivity _activity;
   private Folio _folio;
   
   /**
    * The activity is handed to the store's purchase call and is also the context and UI thread
    * used for alert dialogs.
    */
   protected FolioPurchase(final Folio folio, final PurchasingActivity activity) {
      super(true);
      _folio = folio;
      _activity = activity;
   }
   
   @Override
   public void postConstruct() {
       super.postConstruct();
       setOwner(_folio);
   }

   @Override
   protected void doWork() throws Throwable
   {     
      final String productId = _folio.getProductId();

      _trackerService.trackFolioPurchase(TrackEventType.FOLIO_PURCHASE_START, PurchaseType.SINGLE, productId, 
            _folio.getId(), _folio.getIssueId(), _folio.getPrice(), _folio.getPriceAmountMicros(), _folio.getPriceCurrencyCode());
      
      // The factory can return no service, so this check fails before any store call. The service
      // is fetched again from the factory at each later use rather than kept.
      if (_purchasingServiceFactory.getPurchasingService() == null)
      {
         throw new PurchasingException(null);
      }

      final PurchasingService.PurchaseResponse resp = _purchasingServiceFactory.getPurchasingService().purchase(
            _activity, productId,
            "");

      if (resp == null)
      {
         throw new PurchasingException(null);
      }
      
      // Every response other than these two is a failure. Only BILLING_UNAVAILABLE gets a message
      // for the user; the other failures throw with just the response name.
      if (resp.response != PurchasingService.Response.ITEM_ALREADY_OWNED && 
          resp.response != PurchasingService.Response.OK)
      {
         if (resp.response == PurchasingService.Response.BILLING_UNAVAILABLE) {
            alert(MainApplication.getResourceString(R.string.billing_not_supported_error_msg));  
         } 
         
         throw new PurchasingException("Response: " + resp.response);
      }
      
      // The completion event is tracked only for a fresh purchase, not when the store reports the
      // item as already owned.
      if (resp.response == PurchasingService.Response.OK) {
         _trackerService.trackFolioPurchase(TrackEventType.FOLIO_PURCHASE_COMPLETE, PurchaseType.SINGLE, productId, _folio.getId(), _folio.getIssueId(), 
               _folio.getPrice(), _folio.getPriceAmountMicros(), _folio.getPriceCurrencyCode());
      } else if (resp.response == PurchasingService.Response.ITEM_ALREADY_OWNED) {
         DpsLog.w(DpsLogCategory.PURCHASING, "Item already owned but no store receipt yet. Marking entitled and calling getReceipts()...");

         // An interrupted lookup is logged and leaves receipts null, which ends in the
         // receipt-not-found alert and exception below.
         List<Receipt> receipts = null;
         try {
            receipts = _purchasingServiceFactory.getPurchasingService().getReceipts();
         } catch (InterruptedException e) {
            DpsLog.e(DpsLogCategory.PURCHASING, e, "Got an interrupted exception while attempting to retrieve receipts from purchasing store.");
         }
         
         if (receipts != null) {
            for (final Receipt r : receipts) {
               // The first receipt whose product id matches is attached to the response, and the
               // search stops there.
               if (productId.equals(r.productId)) {
                  resp.receipt = r;
                  DpsLog.d(DpsLogCategory.PURCHASING, "Found receipt for %s after ITEM_ALREADY_OWNED response", productId);
                  break;
               }
            }
         }
         
         if (resp.receipt == null) {
            DpsLog.e(DpsLogCategory.ENTITLEMENT, "No receipt found for %s", productId);
            alert(MainApplication.getResourceString(R.string.receipt_not_found_error_msg));
            throw new PurchasingException("Response: " + resp.response);
         }     
      }

      try
      {
         // For an OK response, this is the receipt returned by purchase; for ITEM_ALREADY_OWNED,
         // it is the one found above. A successful registration marks the folio with type
         // "receipt".
         _entitlementService.registerReceipt(_folio.getId(), resp.receipt);
         setEntitled("receipt");
      }
      catch (Exception e)
      {                     
         // Only INVALID_PURCHASE, PUBLICATION_CONFIGURATION and NOT_FOUND stop the purchase. Any
         // other error code, and any exception that is not a ViewerException, falls through and
         // marks the folio entitled with type "UNSYNCED".
         if (e instanceof ViewerException) {
            final ViewerException ve = (ViewerException) e;

            switch (ve.getErrorCode())
            {
               case INVALID_PURCHASE:
               case PUBLICATION_CONFIGURATION:
                  DpsLog.e(DpsLogCategory.ENTITLEMENT, e, 
                           "Receipt validation reported %s. Folio not entitled.", ve.getErrorCode());
                  alert(ve.getUserFacingErrorMessage());
                  throw new PurchasingException(null);

               case NOT_FOUND:
                  DpsLog.e(DpsLogCategory.ENTITLEMENT, e, 
                           "Receipt validation reported %s. Folio not entitled.", ve.getErrorCode());
                  alert(MainApplication.getResourceString(R.string.folio_not_available_error_msg));
                  throw new PurchasingException(null);
            }
         }

         setEntitled("UNSYNCED");
         DpsLog.e(DpsLogCategory.ENTITLEMENT, e, 
                  "Receipt validation failed. Folio marked entitled anyway.");
      }
   }
   
   /**
    * The descriptor carries only the id and the entitlement type, merged into the folio with the
    * inherited _key. A failed persist is only logged, so the in-memory folio can show as entitled
    * while the database copy does not.
    */
   private void setEntitled(String type) {
      FolioDescriptor d = new FolioDescriptor();
      d.id = _folio.getId();
      d.entitlementType = type;
      _folio.updateWith(_key, d);
      try {
         _folio.persist();
      } catch (SQLException e) {
         DpsLog.e(DpsLogCategory.DATABASE, e,
               "Error when trying to persist folio to database");
      }
   }

   /**
    * A dialog appears only for a non-null message while the current activity is a LibraryActivity
    * that has not disabled native alerts. Posting through runOnUiThread lets doWork call this from
    * whatever thread it runs on.
    */
   private void alert(final String msg) {
      final Activity activity = MainApplication.getCurrentActivity();
      
      if (msg != null && activity instanceof LibraryActivity) {         
         if (!((LibraryActivity)activity).shouldDisableNativeAlert()) {
            _activity.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  final AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
                  // The OK button has no listener, so tapping it only dismisses the dialog.
                  builder.setMessage(msg)
                         .setPositiveButton(R.string.button_ok, null)
                         .show();
               }
            });
         }
      }
   }
}
