/*
 * Fetches a folio's preview image for one orientation into the image loader's disk cache and
 * records the cached file's absolute path. After construction and injection, postConstruct
 * registers the operation with the manager, then sets the folio as owner. Once started,
 * Operation.run calls doWork on the executor thread, which downloads only when the cached file is
 * missing. A failed download throws, so run stores the error and sets FAILED. getPreviewImagePath
 * returns null until doWork succeeds.
 */
package air.com.joongang.jsunday.A2013.library.operation;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.distribution.DistributionService;
import air.com.joongang.jsunday.A2013.folioview.controller.FolioViewUtils;
import air.com.joongang.jsunday.A2013.library.model.LibraryModel;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.model.Orientation;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;

import javax.inject.Inject;

public class LoadPreview extends Operation<Void> {
	private String _previewImageURL;
	private Folio _folio;
	private Orientation _orientation;
	
    @Inject FolioViewUtils _folioViewUtils;
	@Inject DistributionService _distributionService;
	@Inject LibraryModel _libraryModel;
	@Inject ImageLoader _imageLoader;
	
    protected LoadPreview(Folio folio, Orientation orientation, int width,
            int height) {
        // false means the operation does not use custom states.
        super(false);

        _folio = folio;
        _orientation = orientation;
        
        // Member injection assigns _imageLoader again after construction, replacing this value
        // with the bound ImageLoader.
        _imageLoader = ImageLoader.getInstance();
    }

	@Override
	public void postConstruct() {
		super.postConstruct();
        // Runs after super.postConstruct, so the manager registration comes before the owner's. A
        // null folio leaves no owner.
        setOwner(_folio);
	}
	
    @Override
    protected void doWork() throws Throwable {
    	// Download Preview
        final String previewFileUri = _distributionService.getLibraryPreviewURL(_folio, _orientation);
        // Maps the preview URL to its disk-cache file; the existence check below decides whether a
        // download is needed.
        final File cachedPreviewImageUri = _imageLoader.getDiscCache().get(previewFileUri);
        
        if(!cachedPreviewImageUri.exists()) {
	        DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Load Preview Operation] [%s] Starting download.", android.os.Process.myTid(), _folio.getId());
	        // A null result counts as failure. The exception leaves _previewImageURL null.
	        if(_imageLoader.loadImageSync(previewFileUri) != null) {
	        	DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Load Preview Operation] [%s] download success.", android.os.Process.myTid(), _folio.getId());
	        } else {
	        	DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Load Preview Operation] [%s] download failed.", android.os.Process.myTid(), _folio.getId());
	            throw new FileNotFoundException(_folio.getId() + " download failed.");
	        }
        }
        
        // Set on both paths, already cached or freshly downloaded.
        _previewImageURL = cachedPreviewImageUri.getAbsolutePath();
    }
    
    public String getPreviewImagePath() {
    	return _previewImageURL;
    }
}
