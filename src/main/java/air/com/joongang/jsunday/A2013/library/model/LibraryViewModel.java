/*
 * Keeps the sorted, filtered list of folios the library shows and signals listeners when that list
 * changes. The constructor hooks into LibraryModel change events and OperationManager add events.
 * When the current state-changing operation is a library update or a sign-out, a one-shot handler
 * refreshes the list once that operation finishes without error. updateDisplayableFolios copies
 * the model's folios, drops those that are neither obtainable nor matching the filter, sorts the
 * rest with _folioComparator and dispatches _changedSignal only if the result differs from the
 * stored list. The filter is set separately and takes effect on the next update.
 */
package air.com.joongang.jsunday.A2013.library.model;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.library.operation.FolioArchive;
import air.com.joongang.jsunday.A2013.library.operation.FolioDownload;
import air.com.joongang.jsunday.A2013.library.operation.FolioDownloadProgress;
import air.com.joongang.jsunday.A2013.library.operation.LibraryUpdate;
import air.com.joongang.jsunday.A2013.library.operation.Operation;
import air.com.joongang.jsunday.A2013.library.operation.OperationManager;
import air.com.joongang.jsunday.A2013.library.operation.SignOut;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.model.PropertyChange;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.utils.RenditionUtils;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class LibraryViewModel
{
    /**
     * Filled by the application graph inside the constructor, then assigned again by the inject
     * adapter after construction.
     */
    @Inject BackgroundExecutor _executor;
    @Inject LibraryModel _libraryModel;
    @Inject OperationManager _operationManager;
    @Inject RenditionUtils _renditionUtils;
    @Inject SettingsService _settingsService;

    /**
     * Null until the first update; after that it is replaced by a new list on each change.
     */
    private List<Folio> _displayableFolios = null;
    /**
     * Read and written only through the synchronized getter and setter, so access is guarded by
     * this object's monitor.
     */
    private String _filterConstraint = null;
    private final SignalFactory.SignalImpl<Void> _changedSignal;

    /**
     * Reacts only to changes of the currentStateChangingOperation property; other property names
     * in the batch are ignored.
     */
    private final Signal.Handler<List<PropertyChange<LibraryModel>>> _changeHandler = new Signal.Handler<List<PropertyChange<LibraryModel>>>()
        {
            @Override public void onDispatch(List<PropertyChange<LibraryModel>> data)
            {
                for (PropertyChange<LibraryModel> change : data)
                {
                    if (change.getPropertyName().equals("currentStateChangingOperation"))
                    {
                        Operation operation = _libraryModel.getCurrentStateChangingOperation();
                        if ((operation instanceof LibraryUpdate)
                                || (operation instanceof SignOut))
                        {
                            // With addOnce, the done handler runs for the next dispatch only, so
                            // repeated state changes do not pile up handlers on one operation.
                            operation.getWorkDoneSignal().addOnce(_updateDoneHandler);
                        }
                    }
                }
            }
        };

    private final Signal.Handler<Operation<Void>> _updateDoneHandler = new Signal.Handler<Operation<Void>>()
        {
            @Override public void onDispatch(Operation<Void> data)
            {
                // A failed update or sign-out leaves the displayed list as it was.
                if (data.getThrowable() == null)
                {
                    updateDisplayableFoliosAsync();
                }
            }
        };

    private final Signal.Handler<Operation<FolioDownloadProgress>> _folioDownloadDoneHandler = new Signal.Handler<Operation<FolioDownloadProgress>>()
        {
            @Override public void onDispatch(Operation<FolioDownloadProgress> data)
            {
            }
        };

    private final Signal.Handler<Operation<Void>> _folioArchiveDoneHandler = new Signal.Handler<Operation<Void>>()
        {
            @Override public void onDispatch(Operation<Void> data)
            {
            }
        };

    private final Signal.Handler<List<Operation<?>>> _operationAddedHandler = new Signal.Handler<List<Operation<?>>>()
        {
            @Override public void onDispatch(List<Operation<?>> operations)
            {
                // Only the first operation of the dispatched list is examined.
                Operation<?> operation = operations.get(0);
                if (operation != null)
                {
                    if (operation instanceof FolioDownload)
                    {
                        ((FolioDownload) operation).getRemovedSignal().add(_folioDownloadDoneHandler);
                    }
                    else if (operation instanceof FolioArchive)
                    {
                        ((FolioArchive) operation).getRemovedSignal().add(_folioArchiveDoneHandler);
                    }
                }
            }
        };

    /**
     * Orders by date with newest first, then by title, folio number and staging flag. Each of the
     * three nullable keys puts null before non-null.
     */
    public final Comparator<Folio> _folioComparator = new Comparator<Folio>()
        {
            @Override public int compare(Folio object1, Folio object2)
            {
                // Date descending, then title, number and staging flag

                int returnValue;
                Date date1 = object1.getDate();
                Date date2 = object2.getDate();
                // A null date sorts before any dated folio; two null dates tie and fall through to
                // the title.
                if (date1 == null && date2 == null)
                {
                    returnValue = 0;
                }
                else if (date1 == null)
                {
                    returnValue = -1;
                }
                else if (date2 == null)
                {
                    returnValue = 1;
                }
                else
                {
                    // Negated so newer comes first: when date1 is later, compareTo gives 1,
                    // negated to -1, so object1 sorts ahead.
                    returnValue = -date1.compareTo(date2);
                }
                if (returnValue == 0)
                {
                    String pub1 = object1.getMagazineTitle();
                    String pub2 = object2.getMagazineTitle();
                    if (pub1 == null && pub2 == null)
                    {
                        returnValue = 0;
                    }
                    else if (pub1 == null)
                    {
                        returnValue = -1;
                    }
                    else if (pub2 == null)
                    {
                        returnValue = 1;
                    }
                    else
                    {
                        // Titles compare case-insensitively, so "abc" and "ABC" tie and fall
                        // through to the folio number.
                        returnValue = pub1.compareToIgnoreCase(pub2);
                    }
                    if (returnValue == 0)
                    {
                        String number1 = object1.getFolioNumber();
                        String number2 = object2.getFolioNumber();
                        if (number1 == null && number2 == null)
                        {
                            returnValue = 0;
                        }
                        else if (number1 == null)
                        {
                            returnValue = -1;
                        }
                        else if (number2 == null)
                        {
                            returnValue = 1;
                        }
                        else
                        {
                            // Numbers compare as strings, not numerically, so "10" sorts before
                            // "9".
                            returnValue = number1.compareToIgnoreCase(number2);
                        }
                        if (returnValue == 0)
                        {
                            // Staging folios sort before non-staging ones
                            Boolean staging1 = object1.isStage();
                            // The arguments are swapped. If object1 is staging and object2 is not,
                            // false.compareTo(true) gives -1 and object1 comes first.
                            returnValue = Boolean.valueOf(object2.isStage()).compareTo(staging1);
                        }
                    }
                }
                return returnValue;
            }
        };

    @Inject public LibraryViewModel(SignalFactory signalFactory, LibraryModel libraryModel)
    {
        // Injects this object's fields from the application graph first, because the next line
        // already uses _operationManager.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _operationManager.getCurrentOperations().getAddSignal().add(_operationAddedHandler);
        _changedSignal = signalFactory.createSignal();
        // Listens on the constructor's libraryModel argument rather than the _libraryModel field;
        // both come from the same binding key.
        libraryModel.getChangedSignal().add(_changeHandler);
    }

    public SignalFactory.SignalImpl<Void> getChangedSignal()
    {
        return _changedSignal;
    }

    public void updateDisplayableFoliosAsync()
    {
        // The update, and therefore any _changedSignal dispatch it makes, runs inside the
        // executor's task instead of on the caller's thread.
        _executor.execute(new Runnable()
        {
            @Override public void run()
            {
                updateDisplayableFolios();
            }
        });
    }

    /**
     * Reads the filter once through the synchronized getter, so the whole pass uses one value even
     * if setFilterConstraint is called meanwhile.
     */
    public void updateDisplayableFolios()
    {
        // Only show folios that can be viewed or obtained and that match the filter
        String filterConstraint = getFilterConstraint();

        // Copies the map's values so that removing and sorting never touch the model's own
        // collection.
        List<Folio> folios = new ArrayList<Folio>(_libraryModel.getFolios().values());
        Iterator<Folio> iterator = folios.iterator();
        while (iterator.hasNext())
        {
            Folio folio = iterator.next();

            // In content-viewer mode, only free or already viewable folios are kept.
            if (_settingsService.isAdobeContentViewer())
            {
                if (!((folio.isFree() || folio.isViewable()) && folioMatchesConstraint(folio, filterConstraint)))
                {
                    iterator.remove();
                }
            }
            else
            {
                // Otherwise a folio also stays if an operation is running on it, or if it carries
                // an entitlement type or a price.
                if (!((folio.isViewable()
                        || folio.getCurrentStateChangingOperation() != null
                        || folio.isFree()
                        || !Strings.isNullOrEmpty(folio.getEntitlementType())
                        || !Strings.isNullOrEmpty(folio.getPrice()))
                    && folioMatchesConstraint(folio, filterConstraint)))
                {
                    iterator.remove();
                }
            }
        }
        Collections.sort(folios, _folioComparator);
        // List equality is element-wise and order-sensitive, so a reorder alone also dispatches.
        // The first call always dispatches because the stored list starts null.
        if (!folios.equals(_displayableFolios))
        {
            _displayableFolios = folios;
            // The signal carries no data; listeners call getDisplayableFolios for the new list.
            _changedSignal.dispatch(null);
        }
    }

    public List<Folio> getDisplayableFolios()
    {
        // Returns the stored list itself, or null before the first update.
        return _displayableFolios;
    }

    private boolean folioMatchesConstraint(Folio folio, CharSequence filterConstraint)
    {
        boolean matches = true;
        // A null or empty filter matches every folio.
        if (filterConstraint != null
            && filterConstraint.length() != 0)
        {
            // Both sides are upper-cased, making this a case-insensitive substring test: the
            // filter "ab" matches the folio number "1AB2".
            filterConstraint = filterConstraint.toString().toUpperCase();
            matches = (
                (folio.getMagazineTitle() != null && folio.getMagazineTitle().toUpperCase().contains(filterConstraint))
                    || (folio.getFolioNumber() != null && folio.getFolioNumber().toUpperCase().contains(filterConstraint))
                    || (folio.getProductId() != null && folio.getProductId().toUpperCase().contains(filterConstraint))
            );
        }
        return matches;
    }

    public synchronized void setFilterConstraint(String filterConstraint)
    {
        // Does not refresh the list; call updateDisplayableFolios or its async form afterwards.
        _filterConstraint = filterConstraint;
    }

    public synchronized String getFilterConstraint()
    {
        return _filterConstraint;
    }
}
