/*
 * Signs the user out, then brings the stored folios in line with the signed-out state. In
 * content-viewer mode it cancels downloads and removes every folio that is not installed.
 * Otherwise it groups folios by product id and cancels downloads of paid ones. When online it
 * fetches entitlements again and rewrites each matching folio's entitlement fields, blanking
 * folios with no match. When offline, or when the fetch throws, it clears only "integrator"
 * entitlements. The library model is persisted only when some updateWith call reports a change.
 */
package air.com.joongang.jsunday.A2013.library.operation;

import air.com.joongang.jsunday.A2013.auth.AuthenticationProvider;
import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.entitlement.Entitlement;
import air.com.joongang.jsunday.A2013.entitlement.EntitlementService;
import air.com.joongang.jsunday.A2013.entitlement.exceptions.EntitlementException;
import air.com.joongang.jsunday.A2013.library.model.LibraryModel;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.model.vo.FolioDescriptor;
import air.com.joongang.jsunday.A2013.persistence.PersistenceManager;
import air.com.joongang.jsunday.A2013.utils.NetworkUtils;

import com.google.common.base.Strings;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

/**
 * Operation that signs out, and handles cancellation of any folio-related operations.
 */
public class SignOut extends Operation<Void>
{
    @Inject AuthenticationProvider _authenticationProvider;
    @Inject EntitlementService _entitlementService;
    @Inject LibraryModel _libraryModel;
    @Inject NetworkUtils _networkUtils;
    @Inject PersistenceManager _persistenceManager;
    @Inject SettingsService _settingsService;

    protected SignOut()
    {
        super(true);
    }

    @Override
    public void postConstruct()
    {
        super.postConstruct();

        // _libraryModel must already be injected here, so postConstruct has to run after member
        // injection.
        setOwner(_libraryModel);
    }

    @Override
    protected void doWork()
            throws Throwable
    {
        boolean libraryModelPersistRequired = false;

        // Logout happens before any entitlement lookup, so the later getEntitlements call is made
        // after the session ends.
        _authenticationProvider.logout();

        if (_settingsService.isAdobeContentViewer())
        {
            doWorkForAdobeContentViewer();
        }
        else
        {
            // Several folios can share one product id. Folios with a null or empty product id are
            // never added, so none of the later steps change their entitlements.
            Multimap<String, Folio> productIdsToFoliosMap = HashMultimap.create();

            // Build a multimap of Folios based on the ProductID (keys are not unique to the Multimap!).  Also, cancel any folio-related
            // operations.
            for (Folio folio : _libraryModel.getFolios().values())
            {
                if (!Strings.isNullOrEmpty(folio.getProductId()))
                {
                    productIdsToFoliosMap.put(folio.getProductId(), folio);

                    // Only paid folios that are downloading and have an entitlement type get their
                    // download cancelled, and only when the current operation is a
                    // BaseFolioDownload.
                    if (!folio.isFree() && folio.isDownloading() && folio.getEntitlementType() != null)
                    {
                        Operation folioOperation = folio.getCurrentStateChangingOperation();
                        if (folioOperation != null)
                        {
                            if (folioOperation instanceof BaseFolioDownload)
                            {
                                folioOperation.cancel();
                            }
                        }
                    }
                }
            }

            if (_networkUtils.isOnline())
            {
                boolean folioDescriptorUpdateRequired = false;

                try
                {
                    // Get all of the entitlements for this user and their subscriptions.
                    List<Entitlement> entitlements = _entitlementService.getEntitlements();
                    // A null list means no folio is updated or blanked, and nothing is persisted.
                    if (entitlements != null)
                    {
                        // Update any folios that are entitled to users based on the subscriptions.
                        for (Entitlement entitlement : entitlements)
                        {
                            // Multimap.get returns an empty collection rather than null for an
                            // unknown key. If a product id appears in two entitlements, the second
                            // lookup finds it already removed and takes the error-log branch.
                            Collection<Folio> folios = productIdsToFoliosMap.get(entitlement.productId);
                            if (!folios.isEmpty())
                            {
                                for (Folio folio : folios)
                                {
                                    FolioDescriptor folioDescriptor = new FolioDescriptor();
                                    folioDescriptor.id = folio.getId();
                                    // nullToEmpty keeps the descriptor fields as empty strings
                                    // rather than null when the entitlement omits them.
                                    folioDescriptor.entitlementType = Strings.nullToEmpty(entitlement.type);
                                    folioDescriptor.subscriberId = Strings.nullToEmpty(entitlement.subscriberId);
                                    folioDescriptor.subscriberType = Strings.nullToEmpty(entitlement.subscriberType);

                                    // updateWith runs for every folio whatever the flag holds,
                                    // because its result is read before the OR.
                                    boolean wasChanged = folio.updateWith(_key, folioDescriptor);
                                    folioDescriptorUpdateRequired = wasChanged || folioDescriptorUpdateRequired;
                                }

                                // All of the Folios with this product id have been handled.
                                productIdsToFoliosMap.removeAll(entitlement.productId);
                            }
                            else
                            {
                                // There is no folio in the library for this entitlement.
                                DpsLog.e(DpsLogCategory.AUTHENTICATION,
                                        "A pending update for folio with product id %s " +
                                        "could not complete because the folio could not be found.", entitlement.productId);
                            }
                        }

                        // Any folios remaining in the Multimap were not contained in the entitlement list and should be blanked out.
                        for (Folio folio : productIdsToFoliosMap.values())
                        {
                            // What remains in the map are folios whose product id matched no
                            // entitlement. Only the id and an empty entitlement type are set; the
                            // subscriber fields keep the descriptor's defaults.
                            FolioDescriptor folioDescriptor = new FolioDescriptor();
                            folioDescriptor.id = folio.getId();
                            folioDescriptor.entitlementType = "";

                            boolean wasChanged = folio.updateWith(_key, folioDescriptor);
                            folioDescriptorUpdateRequired = wasChanged || folioDescriptorUpdateRequired;
                        }

                        // A change is persisted right here. The else branch can only assign false,
                        // so the model is never persisted a second time below. For example, if one
                        // folio changes, persist runs once here and libraryModelPersistRequired
                        // stays false.
                        if (folioDescriptorUpdateRequired) {
                            _libraryModel.persist();
                        }
                        else {
                            libraryModelPersistRequired = folioDescriptorUpdateRequired;
                        }
                    }
                }
                catch (EntitlementException e)
                {
                    // Product ids already handled were removed from the map before the failure, so
                    // the integrator clearing reaches only folios not yet processed. Changes made
                    // before the exception still count toward persisting.
                    DpsLog.e(DpsLogCategory.AUTHENTICATION, e, "exception while trying to get entitlements.");

                    // If there is an error while getting the new entitlements, clear the integrator entitlements.
                    libraryModelPersistRequired = clearIntegratorEntitlements(productIdsToFoliosMap.values()) ||
                            folioDescriptorUpdateRequired;
                }
            }
            else
            {
                // Offline, nothing is fetched; only integrator entitlements are cleared, exactly
                // as in the fetch-failure path.
                boolean folioDescriptorUpdateRequired = clearIntegratorEntitlements(productIdsToFoliosMap.values());
                libraryModelPersistRequired = folioDescriptorUpdateRequired;
            }

            if (libraryModelPersistRequired)
            {
                _libraryModel.persist();
            }
        }
    }

    private void doWorkForAdobeContentViewer()
            throws Throwable
    {
        // Folios are gathered into a separate list and removed after the loop, so the model's
        // folio collection is not changed while its values are being iterated.
        List<Folio> folios = new ArrayList<Folio>();

        // Cancel any folio downloads and collect the folios that are not installed.
        for (Folio folio : _libraryModel.getFolios().values())
        {
            Operation folioOperation = folio.getCurrentStateChangingOperation();
            // Every download is cancelled here, free or paid; instanceof is false for a null
            // operation.
            if (folioOperation instanceof BaseFolioDownload)
            {
                folioOperation.cancel();
            }

            if (!folio.isInstalled())
            {
                folios.add(folio);
            }
        }

        // With an empty list, nothing is removed or persisted. Otherwise the folios are removed
        // from the model and the model is persisted before each folio is unpersisted.
        if (folios.size() > 0)
        {
            _libraryModel.removeFolios(_key, folios);
            _libraryModel.persist();

            for (Folio folio : folios)
            {
                folio.unpersist();
            }
        }
    }

    /**
     * Blanks the entitlement type of each folio whose type is exactly "integrator". Calling equals
     * on the literal makes a null type simply not match. It returns true if any folio reported a
     * change and false for an empty collection.
     */
    private boolean clearIntegratorEntitlements(Collection<Folio> folios)
    {
        boolean folioDescriptorUpdateRequired = false;

        for (Folio folio : folios)
        {
            if ("integrator".equals(folio.getEntitlementType()))
            {
                FolioDescriptor folioDescriptor = new FolioDescriptor();
                folioDescriptor.id = folio.getId();
                folioDescriptor.entitlementType = "";

                boolean wasChanged = folio.updateWith(_key, folioDescriptor);
                folioDescriptorUpdateRequired = wasChanged || folioDescriptorUpdateRequired;
            }
        }

        return folioDescriptorUpdateRequired;
    }
}
