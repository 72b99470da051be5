/*
 * Loads a raster asset's image by decoding its file through the shared BitmapFactory. The
 * scheduler handed to the superclass decides when render runs.
 */
package air.com.joongang.jsunday.A2013.content;

import air.com.joongang.jsunday.A2013.foliomodel.RasterAsset;
import air.com.joongang.jsunday.A2013.image.BitmapFactory;
import air.com.joongang.jsunday.A2013.image.RefCountedBitmap;
import air.com.joongang.jsunday.A2013.utils.concurrent.PrioritizedTaskScheduler;

public class RasterAssetRenderer extends AbstractRenderer {

    private final RasterAsset _asset;
    private final BitmapFactory _bitmapFactory;

    public RasterAssetRenderer(RasterAsset asset, PrioritizedTaskScheduler<LoadPriority> executor,
            BitmapFactory bitmapFactory) {
        super(executor);
        _asset = asset;
        _bitmapFactory = bitmapFactory;
    }

	@Override
    public RefCountedBitmap render() {
    	// Each call decodes the file again, passing the path part of the asset's URI as a file
    	// path.
    	return _bitmapFactory.decodeFile(_asset.uri.getPath());
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + ", uri:" + _asset.uri;
    }
}
