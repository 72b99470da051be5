package air.com.joongang.jsunday.A2013.library;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.folioview.FolioActivity;
import air.com.joongang.jsunday.A2013.model.Folio;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A controller class that decides whether a folio should be opened automatically after it was downloaded and opens folios.
 */
@Singleton
public class FolioOpenController
{
    /**
     * Set only by injection. An instance built with new outside the graph has null here.
     */
    @Inject
    SettingsService _settingsService;

    // Whether the folio should be opened automatically after an on-demand download is completed
    private Boolean _autoOpenConfig = null;

    @Inject
    public FolioOpenController()
    {
    }

    /**
     * @param folio - {@link Folio} to be tested for automatic opening.
     * @return true if a folio can be opened automatically.
     */
    public boolean canAutoOpenFolio(Folio folio)
    {
        // Read once and cached. Later changes to the setting are not seen; null means not yet
        // read.
        if (_autoOpenConfig == null) {
            // Read the setting from the app config.
            _autoOpenConfig = _settingsService.getBoolean("AutoOpenFolioAfterDownload");
            // app.config may not have the specified key. So pick a default value
            if (_autoOpenConfig == null) {
                _autoOpenConfig = false;
            }
        }
        // Never null at this point, so unboxing is safe. Both the setting and the folio's
        // viewability must hold.
        return _autoOpenConfig && folio.isViewable();
    }

    /**
     * Launches an {@link FolioActivity} with the {@code folio}.
     *
     * @param folio The folio to present.
     */
    public void openFolio(Folio folio)
    {
        // The current activity can be null, for example while no activity is shown. Then the folio
        // is not opened and only an error is logged.
        Activity currentActivity = MainApplication.getCurrentActivity();
        if (currentActivity != null) {
            final Intent intent = new Intent(currentActivity, FolioActivity.class);
            intent.putExtra("folioId", folio.getId());
            // Reuses an existing FolioActivity by bringing it forward instead of stacking a new
            // one. A reused instance gets this intent through onNewIntent.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            currentActivity.startActivity(intent);
        } else {
            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot open folio because the currentActivity is null");
        }
    }

    /**
     * Launches an {@link FolioActivity} with a folio at location denoted by {@code folioDir}.
     *
     * @param folioDir The folio to present.
     */
    public void openFolio(File folioDir)
    {
        Activity currentActivity = MainApplication.getCurrentActivity();

        if (currentActivity != null) {
            final Intent intent = new Intent(currentActivity, FolioActivity.class);

            // Uses the key folio_dir with a file Uri, unlike folioId in the other overload.
            // FolioActivity must handle both keys.
            intent.putExtra("folio_dir", Uri.fromFile(folioDir));
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            currentActivity.startActivity(intent);
        } else {
            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot open folio because the currentActivity is null");
        }
    }
}
