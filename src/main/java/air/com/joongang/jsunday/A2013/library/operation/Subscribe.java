/*
 * Operation that turns the result of a subscription purchase into library state. On an OK
 * response, doWork builds a Subscription from the receipt through the injected FolioFactory. A
 * subscription whose hash key is new is first registered with the EntitlementService, then added
 * to the LibraryModel and persisted. A known one is updated in place with the receipt and
 * persisted only when that update reports a change. Already-owned, unavailable-SKU and error
 * responses are only logged. A missing response, a missing receipt or any other response value
 * throws PurchasingException.
 */
package air.com.joongang.jsunday.A2013.library.operation;

import air.com.joongang.jsunday.A2013.ViewerException;
import air.com.joongang.jsunday.A2013.ViewerExceptionCode;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.entitlement.EntitlementService;
import air.com.joongang.jsunday.A2013.library.model.LibraryModel;
import air.com.joongang.jsunday.A2013.library.operation.exceptions.PurchasingException;
import air.com.joongang.jsunday.A2013.model.FolioFactory;
import air.com.joongang.jsunday.A2013.model.Subscription;
import air.com.joongang.jsunday.A2013.purchasing.PurchasingService;
import air.com.joongang.jsunday.A2013.purchasing.Receipt;

import java.util.Arrays;

import javax.inject.Inject;

public class Subscribe extends Operation<Void> {

    @Inject
    FolioFactory _folioFactory;

    @Inject
    EntitlementService _entitlementService;

    private LibraryModel _libraryModel;

    private PurchasingService.PurchaseResponse _response;
    private String _productId;

    /**
     * Only stores its arguments; the injected fields are filled later by the members injector, so
     * they cannot be used here.
     */
    protected Subscribe(final LibraryModel libraryModel, final String productId, final PurchasingService.PurchaseResponse response) {
        super(true);
        _libraryModel = libraryModel;
        _response = response;
        _productId = productId;
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        // Runs the Operation setup first, then makes the library model this operation changes its
        // owner.
        setOwner(_libraryModel);
    }

    @Override
    protected void doWork() throws Throwable {
        if (_response == null) {
            throw new PurchasingException("No PurchaseResponse for Subscribe operation to work with");
        }
        else if (_response.response == PurchasingService.Response.OK) {
            DpsLog.d(DpsLogCategory.PURCHASING, "Subscription successful.");
            if (_response.receipt == null) {
                DpsLog.e(DpsLogCategory.ENTITLEMENT, "No receipt found");
                throw new PurchasingException("No receipt found");
            }
            final Subscription subscription = _folioFactory.createSubscription(_response.receipt);
            // The hash key decides between adding a new entry and updating the existing one, so a
            // repeated receipt for the same subscription does not create a duplicate.
            if (!_libraryModel.getSubscriptions().containsKey(subscription.getHashKey())) {
                // Registration comes before any model change, so if the receipt is rejected the
                // PurchasingException leaves the model and storage untouched.
                registerSubscriptionReceipt(_response.receipt);
                // _key is inherited from Operation and is passed on to the model with the new
                // subscription.
                _libraryModel.addSubscriptions(_key, Arrays.asList(subscription));
                subscription.persist();
            }
            else {
                // The update is applied to the instance the model already holds; when updateWith
                // returns true, the newly built subscription is the one persisted.
                final boolean persist = _libraryModel.getSubscriptions().get(subscription.getHashKey()).updateWith(_key, _response.receipt);
                if (persist) {
                    subscription.persist();
                }
            }
        }
        else if (_response.response == PurchasingService.Response.ITEM_ALREADY_OWNED) {
            // This and the next two outcomes end the operation normally with only a log entry, so
            // no failure reaches the caller.
            DpsLog.e(DpsLogCategory.PURCHASING, "Attempted to subscribe to something that is already subscribed.");
        }
        else if (_response.response == PurchasingService.Response.ITEM_UNAVAILABLE) {
            DpsLog.e(DpsLogCategory.PURCHASING, "[%s] SKU does not exist.", _productId);
        }
        else if (_response.response == PurchasingService.Response.ERROR) {
            DpsLog.w(DpsLogCategory.PURCHASING, "Subscription dialog cancelled or failed.");
        }
        else {
            // Any response value not matched above is treated as a failure.
            DpsLog.e(DpsLogCategory.PURCHASING, "Unhandled response: %s", _response.response);
            throw new PurchasingException("Reponse: " + _response);
        }
    }

    /**
     * Converts every failure of receipt registration into a PurchasingException. INVALID_PURCHASE
     * and PUBLICATION_CONFIGURATION carry a user-facing alert resource id. NOT_FOUND and every
     * other exception carry only a message, with an alert id of 0.
     */
    private void registerSubscriptionReceipt(final Receipt receipt) throws PurchasingException {

        try {
            _entitlementService.registerSubscriptionReceipt(receipt);
        } catch (Exception e) {
            if (e instanceof ViewerException && ((ViewerException)e).getErrorCode() == ViewerExceptionCode.INVALID_PURCHASE) {
                DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Subscription receipt validation reported INVALID_PURCHASE.");
                // A null message makes PurchasingException substitute its default text; the second
                // argument is the alert resource id shown to the user.
                throw new PurchasingException(null, 2131296357);
            }
            else if (e instanceof ViewerException && ((ViewerException)e).getErrorCode() == ViewerExceptionCode.PUBLICATION_CONFIGURATION) {
                DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Subscription receipt validation reported PUBLICATION_CONFIGURATION.");
                throw new PurchasingException(null, 2131296360);
            }
            else if (e instanceof ViewerException && ((ViewerException)e).getErrorCode() == ViewerExceptionCode.NOT_FOUND) {
                DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Subscription receipt validation reported NOT_FOUND. Account ID doesn't exist.");
                throw new PurchasingException("Account ID not found");
            }
            // Reached for exceptions that are not ViewerExceptions and for ViewerException codes
            // not matched above.
            DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Subscription receipt validation failed.");
            throw new PurchasingException("Subscription receipt validation failed.");
        }
    }
}
