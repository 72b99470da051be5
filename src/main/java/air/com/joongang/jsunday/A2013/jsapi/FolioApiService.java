/*
 * Shared base for bridge services that expose folio data: it turns folio properties into JSON and
 * pushes changes through the subclass's sendFolioUpdate. A subclass calls init to create two
 * signal handlers, then addFolioSignals to attach them to a folio's change signal and to the add
 * and remove signals of its current operations, and removeFolioSignals to detach them. Property
 * changes go through onFolioChanged and operation changes through onFolioCurrentOperationsChanged.
 * Both rename keys via FOLIO_PROP_NAME_MAP and compute values with getFolioJsonValue, which
 * getFolioJson also uses for a full snapshot.
 */
package air.com.joongang.jsunday.A2013.jsapi;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.R;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.library.operation.BaseFolioDownload;
import air.com.joongang.jsunday.A2013.library.operation.FolioArchive;
import air.com.joongang.jsunday.A2013.library.operation.FolioPurchase;
import air.com.joongang.jsunday.A2013.library.operation.Operation;
import air.com.joongang.jsunday.A2013.library.operation.OperationOwner;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.model.PropertyChange;
import air.com.joongang.jsunday.A2013.signal.Signal;

import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FolioApiService extends JsApiService {

    /**
     * Native properties that alter the derived state code; a change to any of them makes
     * onFolioChanged recompute and send "state".
     */
    protected static final List<String> FOLIO_STATE_PROPERTIES
            = Arrays.asList("currentStateChangingOperation", "isInstalled", "canDownload", "canPurchase");
    /**
     * Maps native property names, as used in change events and getFolioJsonValue, to the JSON keys
     * sent to JavaScript; for example, a "canDownload" change is sent as "isDownloadable". As a
     * HashMap, its iteration order, and so getFolioJson's key order, is not fixed.
     */
    protected static final Map<String, String> FOLIO_PROP_NAME_MAP = new HashMap<String, String>() {{
        put("id", "id");
        put("downloadSize", "downloadSize");
        put("magazineTitle", "title");
        put("canDownload", "isDownloadable");
        put("isViewable", "isViewable");
        put("canArchive", "isArchivable");
        put("canUpdate", "isUpdatable");
        put("productId", "productId");
        put("folioNumber", "folioNumber");
        put("date", "publicationDate");
        put("description", "folioDescription");
        put("price", "price");
        put("filter", "filter");
        put("targetDimensions", "targetDimensions");
        put("canPurchase", "isPurchasable");
        put("entitlementType", "entitlementType");
        put("hasSections", "hasSections");
        put("isFree", "broker");
        put("isCompatible", "isCompatible");
        put("state", "state");
        put("currentTransactions", "currentTransactions");
        put("isThirdPartyEntitled", "isThirdPartyEntitled");
        put("storeDescription", "description");
    }};

    /**
     * Both stay null until init runs. The same instances are passed to add and remove, so removal
     * detaches only what these current instances registered.
     */
    private Signal.Handler<List<PropertyChange<Folio>>> _folioChangedHandler = null;
    private Signal.Handler<List<Operation<?>>> _folioCurrentOperationsChanged = null;

    /**
     * Must run before addFolioSignals, which registers these fields. Calling it again replaces the
     * instances, and handlers registered earlier can then no longer be removed through
     * removeFolioSignals.
     */
    protected void init() {
        _folioChangedHandler = new Signal.Handler<List<PropertyChange<Folio>>>() {
            @Override
            public void onDispatch(List<PropertyChange<Folio>> changes) {
                onFolioChanged(changes);
            }
        };

        _folioCurrentOperationsChanged = new Signal.Handler<List<Operation<?>>>() {
            @Override
            public void onDispatch(List<Operation<?>> changes) {
                onFolioCurrentOperationsChanged(changes);
            }
        };
    }

    /**
     * Gathers a batch of property changes into one JSON update. The folio comes from the first
     * change and is used for every derived value, so a batch is treated as one folio. Changes
     * whose name is not in the map, or whose value resolves to null, are skipped.
     */
    protected void onFolioChanged(List<PropertyChange<Folio>> changes) {
        try {
            JSONObject folioChanges = new JSONObject();
            boolean isChangeProperty = false;
            Folio folioChanged = null;
            for (PropertyChange<Folio> change : changes) {
                if (null == folioChanged) {
                    folioChanged = change.getChangedObject();
                }

                String jsonPropName = FOLIO_PROP_NAME_MAP.get(change.getPropertyName());
                Object jsonPropValue = getFolioJsonValue(folioChanged, change.getPropertyName(), change.getNewValue());
                if (null != jsonPropName && null != jsonPropValue) {
                    folioChanges.put(jsonPropName, jsonPropValue);
                }

                // A flag defers the state code so it is computed once, after the loop, from the
                // folio's current values.
                if (FOLIO_STATE_PROPERTIES.contains(change.getPropertyName())) {
                    isChangeProperty = true;
                }

                // isThirdPartyEntitled is derived from the entitlement type, so it is re-sent with
                // it.
                if ("entitlementType".equals(change.getPropertyName())) {
                    jsonPropValue = getFolioJsonValue(folioChanged, "isThirdPartyEntitled", null);
                    folioChanges.put(FOLIO_PROP_NAME_MAP.get("isThirdPartyEntitled"), jsonPropValue);
                }

                // The price text and the entitlement code both depend on isFree, so they are
                // refreshed together with the broker value.
                if ("isFree".equals(change.getPropertyName())) {
                    Object priceValue = getFolioJsonValue(folioChanged, "price", null);
                    folioChanges.put(FOLIO_PROP_NAME_MAP.get("price"), priceValue);
                    Object entitlementType = getFolioJsonValue(folioChanged, "entitlementType", null);
                    folioChanges.put(FOLIO_PROP_NAME_MAP.get("entitlementType"), entitlementType);
                }
            }

            if (isChangeProperty) {
                Integer propertyValue = getFolioState(folioChanged);
                // getFolioState returns null while an archive runs; org.json's put with a null
                // value removes the key instead of storing null.
                folioChanges.put(FOLIO_PROP_NAME_MAP.get("state"), propertyValue);
            }

            // An empty change list leaves folioChanged null, so nothing is sent.
            if (null != folioChanged && folioChanges.length() > 0) {
                sendFolioUpdate(folioChanges, folioChanged);
            }
        }
        catch (JSONException ex) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, ex);
        }
    }

    /**
     * Sends the folio's complete set of current operation keys as "currentTransactions", not only
     * the added or removed ones. The folio is found through the owner of the first operation; an
     * empty list, or an owner that is not a Folio, sends nothing.
     */
    protected void onFolioCurrentOperationsChanged(List<Operation<?>> changes) {
        // Transactions Updated
        if (changes.size() > 0) {
            OperationOwner owner = changes.get(0).getOwner();
            if (owner instanceof Folio) {
                Folio folio = (Folio) owner;
                JSONArray transactions = new JSONArray();
                Set<String> currentOpKeys = folio.getCurrentOperations().keySet();
                for (String key : currentOpKeys) {
                    transactions.put(key);
                }

                JSONObject folioChanges = new JSONObject();
                try {
                    folioChanges.put(FOLIO_PROP_NAME_MAP.get("currentTransactions"), transactions);
                    sendFolioUpdate(folioChanges, folio);
                }
                catch (JSONException ex) {
                    DpsLog.e(DpsLogCategory.JS_BRIDGE, ex);
                }
            }
        }
    }

    protected void addFolioSignals(Folio folio) {
        if (null != folio) {
            folio.getChangedSignal().add(_folioChangedHandler);
            folio.getCurrentOperations().getAddSignal().add(_folioCurrentOperationsChanged);
            folio.getCurrentOperations().getRemoveSignal().add(_folioCurrentOperationsChanged);
        }
    }

    protected void removeFolioSignals(Folio folio) {
        if (null != folio) {
            folio.getChangedSignal().remove(_folioChangedHandler);
            folio.getCurrentOperations().getAddSignal().remove(_folioCurrentOperationsChanged);
            folio.getCurrentOperations().getRemoveSignal().remove(_folioCurrentOperationsChanged);
        }
    }

    /**
     * Builds a full snapshot with a fixed "type" of "Folio", resolving every map entry from the
     * folio alone. Properties that resolve to null, such as a missing date, end up absent from the
     * object.
     */
    protected JSONObject getFolioJson(Folio folio) throws JSONException {
        JSONObject folioObj = new JSONObject();
        folioObj.put("type", "Folio");

        for (Map.Entry<String, String> propEntry : FOLIO_PROP_NAME_MAP.entrySet()) {
            Object propValue = getFolioJsonValue(folio, propEntry.getKey(), null);
            folioObj.put(propEntry.getValue(), propValue);
        }

        return folioObj;
    }

    /**
     * Supplies the "broker" value sent for isFree: one fixed string for free folios and another
     * for all others.
     */
    protected String getFolioBroker(Folio folio) {
        return (folio.isFree()) ? "noChargeStore" : "appleStore";
    }

    /**
     * An operation in progress decides first: a BaseFolioDownload gives 201, a FolioPurchase 101,
     * and a FolioArchive null. Any other operation, or none, falls through to the folio's flags in
     * order: installed 1000, downloadable 200, purchasable 100, otherwise 50. For example, a folio
     * that is both installed and downloadable yields 1000.
     */
    protected Integer getFolioState(Folio folio) {
        Operation stateChangingOp = folio.getCurrentStateChangingOperation();
        int result = 0;
        if (null != stateChangingOp) {
            if (stateChangingOp instanceof BaseFolioDownload) {
                result = 201;
            }
            else if (stateChangingOp instanceof FolioPurchase) {
                result = 101;
            }
            else if (stateChangingOp instanceof FolioArchive) {
                return null;
            }
        }

        if (result == 0) {
            if (folio.isInstalled()) {
                result = 1000;
            }
            else if (folio.canDownload()) {
                result = 200;
            }
            else if (folio.canPurchase()) {
                result = 100;
            }
            else {
                result = 50;
            }
        }

        return result;
    }

    /**
     * Maps the entitlement string to a code from 1 to 5. An unrecognised non-empty string yields 0
     * even for a free folio; a null or empty string yields 1 for a free folio and 0 otherwise.
     */
    protected int getFolioEntitlementType(Folio folio) {
        String folioEntitlement = folio.getEntitlementType();

        if (!Strings.isNullOrEmpty(folioEntitlement)) {
            if (folioEntitlement.equals("free")) {
                return 1;
            }

            if (folioEntitlement.equals("receipt")) {
                return 2;
            }

            if (folioEntitlement.equals("subscription")) {
                return 3;
            }

            if (folioEntitlement.equals("integrator")) {
                return 4;
            }

            if (folioEntitlement.equals("promotion")) {
                return 5;
            }
        } else if (folio.isFree()) {
            return 1;
        }

        return 0;
    }

    /**
     * Free folios get the localized "Free" string resource instead of their own price.
     */
    protected String getFolioPrice(Folio folio) {
        return (folio.isFree()) ? MainApplication.getAppContext().getResources().getString(R.string.Free) : folio.getPrice();
    }

    /**
     * Resolves one native property to its JSON value. For plain properties, a non-null changeValue
     * wins over the folio's getter, so change events send the new value. Derived ones, such as
     * price, entitlementType, state, currentTransactions and isThirdPartyEntitled, ignore
     * changeValue and read the folio. An unknown property returns null.
     */
    protected Object getFolioJsonValue(Folio folio, String property, Object changeValue) {
        Object propertyValue = null;
        if (property.equals("id")) {
            propertyValue = (changeValue == null) ? folio.getId() : changeValue;
        } else if (property.equals("downloadSize")) {
            propertyValue = (changeValue == null) ? folio.getDownloadSize() : changeValue;
        } else if (property.equals("magazineTitle")) {
            propertyValue = (changeValue == null) ? folio.getMagazineTitle() : changeValue;
        } else if (property.equals("canDownload")) {
            propertyValue = (changeValue == null) ? folio.canDownload() : changeValue;
        } else if (property.equals("isViewable")) {
            propertyValue = (changeValue == null) ? folio.isViewable() : changeValue;
        } else if (property.equals("canArchive")) {
            propertyValue = (changeValue == null) ? folio.canArchive() : changeValue;
        } else if (property.equals("canUpdate")) {
            propertyValue = (changeValue == null) ? folio.canUpdate() : changeValue;
        } else if (property.equals("canPurchase")) {
            propertyValue = (changeValue == null) ? folio.canPurchase() : changeValue;
        } else if (property.equals("productId")) {
            propertyValue = (changeValue == null) ? folio.getProductId() : changeValue;
        } else if (property.equals("folioNumber")) {
            propertyValue = (changeValue == null) ? folio.getFolioNumber() : changeValue;
        } else if (property.equals("date")) {
            // Dates are sent as epoch milliseconds. A change value that is not a Date falls back
            // to the folio's own date, or null if it has none.
            if (changeValue != null && changeValue instanceof Date) {
                propertyValue = ((Date) changeValue).getTime();
            } else {
                propertyValue = folio.getDate() != null ? folio.getDate().getTime() : null;
            }
        } else if (property.equals("description")) {
            propertyValue = (changeValue == null) ? folio.getDescription() : changeValue;
        } else if (property.equals("filter")) {
            propertyValue = (changeValue == null) ? folio.getFilter() : changeValue;
        } else if (property.equals("targetDimensions")) {
            if (changeValue == null) {
                if (folio.getTargetDimensions() == null) {
                    propertyValue = null;
                } else {
                    propertyValue = folio.getTargetDimensions().toString();
                }
            } else {
                propertyValue = changeValue;
            }
        } else if (property.equals("isCompatible")) {
            propertyValue = (changeValue == null) ? folio.isCompatible() : changeValue;
        } else if (property.equals("hasSections")) {
            propertyValue = false;
        } else if (property.equals("isFree")) {
            // Derived from the folio rather than the changed value
            propertyValue = getFolioBroker(folio);
        } else if (property.equals("price")) {
            propertyValue = getFolioPrice(folio);
        } else if (property.equals("entitlementType")) {
            propertyValue = getFolioEntitlementType(folio);
        } else if (property.equals("state")) {
            propertyValue = getFolioState(folio);
        } else if (property.equals("currentTransactions")) {
            JSONArray transactions = new JSONArray();
            propertyValue = transactions;
            Set<String> currentOpKeys = folio.getCurrentOperations().keySet();
            for (String key: currentOpKeys) {
                transactions.put(key);
            }
        } else if (property.equals("isThirdPartyEntitled")) {
            propertyValue = "integrator".equals(folio.getEntitlementType());
        } else if (property.equals("storeDescription")) {
            propertyValue = (changeValue == null) ? folio.getStoreDescription() : changeValue;
        }

        return propertyValue;
    }

    /**
     * Delivers the built update for the given folio; both change handlers catch and log a
     * JSONException thrown here.
     */
    protected abstract void sendFolioUpdate(JSONObject folioChanges, Folio source) throws JSONException;
}
