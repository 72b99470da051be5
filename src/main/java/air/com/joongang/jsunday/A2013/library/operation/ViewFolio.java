/*
 * Operation that opens one folio: postConstruct makes the given folio the operation's owner, and
 * doWork hands it to the injected FolioOpenController.
 */
package air.com.joongang.jsunday.A2013.library.operation;

import air.com.joongang.jsunday.A2013.library.FolioOpenController;
import air.com.joongang.jsunday.A2013.model.Folio;

import javax.inject.Inject;

public class ViewFolio extends Operation<Void> {

    @Inject
    FolioOpenController _folioOpenController;

    Folio _folio;

    protected ViewFolio(final Folio folio) {
        super(false);
        _folio = folio;
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        setOwner(_folio);
    }

    @Override
    protected void doWork() throws Throwable {
        _folioOpenController.openFolio(_folio);
    }
}
