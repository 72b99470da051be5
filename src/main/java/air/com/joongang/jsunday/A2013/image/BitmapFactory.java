package air.com.joongang.jsunday.A2013.image;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.content.MemoryManager;
import air.com.joongang.jsunday.A2013.content.delegates.IContentLifecycle;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.foliomodel.Asset;
import air.com.joongang.jsunday.A2013.foliomodel.Dimension;
import air.com.joongang.jsunday.A2013.foliomodel.Overlay;
import air.com.joongang.jsunday.A2013.folioview.model.FolioViewModel;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.utils.BitmapUtils;
import air.com.joongang.jsunday.A2013.utils.DeviceUtils;
import air.com.joongang.jsunday.A2013.utils.FileUtils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * <p>Utility class that wraps {@link android.graphics.BitmapFactory} and supports bitmap
 * recycling and pooling.</p>
 * <p>Clients should avoid loading bitmaps directly with {@link android.graphics.BitmapFactory}
 * methods except when using temporary bitmaps and recycling the result explicitly.</p>
 * <p>Clients can create bitmaps by creating instances and resizing existing bitmaps by
 * {@link #decodeFile(String)}, {@link #decodeByteArray(byte[], int, int)} and
 * {@link #createScaledBitmap(RefCountedBitmap, int, int)}, respectively.</p>
 */
@Singleton
public class BitmapFactory
{
    /**
     * Computed once when the class loads, from the system display metrics, so every decode in the
     * process uses the same limit. The value is 2048 or 4096.
     */
    static final public int MAX_BITMAP_SIZE = getMaxBitmapSize();
    
    @Inject BitmapPool _bitmapPool;
    @Inject BitmapUtils _bitmapUtils;
    @Inject FileUtils _fileUtils;
    @Inject FolioViewModel _model;
    @Inject MemoryManager _memoryManager;
    @Inject SettingsService _settingsService;
    @Inject static DeviceUtils _deviceUtils;
    
    /**
     * <p>Class constructor.</p>
     */
    @Inject
    public BitmapFactory()
    {
        // Inject dependencies into this instance.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }
    
    /**
     * <p>Decodes an asset bitmap into the given options without using the bitmap pool. This
     * does not wrap the decoded bitmap in a {@link RefCountedBitmap} and should only be used
     * when a temporary bitmap is required.</p>
     * <p>If {@link android.graphics.BitmapFactory.Options#inBitmap} already exists and doesn't
     * match the asset size (or was sampled), then the existing bitmap is recycled and a new
     * bitmap created.</p>
     * @param article the article of the asset (unused).
     * @param overlay required for delegating out of memory errors.
     * @param lifecycleState required for delegating out of memory errors.
     * @param asset represents a bitmap to be loaded.
     * @param options provides an optional bitmap to be loaded into.
     * @return the bitmap decoding options.
     */
    public Options decodeAssetWithoutBitmapPool(
        Article article,
        Overlay overlay,
        IContentLifecycle.LifecycleState lifecycleState,
        Asset asset,
        Options options)
    {
        // Require options.
        if (options == null)
        {
            options = new Options();
            options.inMutable = true;
            options.inSampleSize = getMinimumInSampleSize(asset.size);
        }
        else if (options.inBitmap != null
            && (options.inSampleSize != 1
                || asset.size.width != options.inBitmap.getWidth()
                || asset.size.height != options.inBitmap.getHeight()))
        {
            // Recycle the incompatible existing options' bitmap then create compatible bitmap.
            options.inBitmap.recycle();
            options.inBitmap = null;
            // Recomputed because the previous sample size was either not 1 or belonged to a
            // different asset.
            options.inSampleSize = getMinimumInSampleSize(asset.size);
        }
        
        final String filePath = asset.uri.getPath();
        Bitmap bitmap = null;
        
        // Catch out of memory errors caused while trying to decode the file.
        try
        {
            bitmap = android.graphics.BitmapFactory.decodeFile(filePath, options);
        }
        catch (OutOfMemoryError error)
        {
            // On out-of-memory the error is swallowed and reported to the memory manager. The
            // bitmap stays null.
            _memoryManager.onOutOfMemory(overlay, lifecycleState);
        }
        
        // Save the decoded bitmap (if null decoding failed) so it can be closed.
        options.inBitmap = bitmap;
        return options;
    }
    
    /**
     * <p>Decodes an image from the specified file.</p>
     * <p>This method will attempt to retrieve a pooled bitmap or create a new bitmap when no
     * pooled bitmap exists.<br/>
     * The resulting bitmap should be released to return the bitmap to the pool when it is no
     * longer required.</p>
     * @param pathName complete path name for the file to be decoded.
     * @return the decoded bitmap, or {@code null} if the image could not be decoded.
     */
    public RefCountedBitmap decodeFile(String pathName)
    {
        // Use standard representation of unicode.
        pathName = _fileUtils.normalizeUnicodeInFilePath(pathName);
        RefCountedBitmap decodedBitmap = null;
        
        // Determine if the bitmap pool is able to supply a suitable bitmap.
        final Dimension bitmapSize = this.getDimensions(pathName);
        final int inSampleSize = this.getMinimumInSampleSize(bitmapSize);
        final Dimension scaledBitmapSize = this.getScaledDimensions(bitmapSize, inSampleSize);
        // Pooled bitmaps are only looked up at full size; sampled decodes take the other branch
        // instead.
        if (inSampleSize == 1)
        {
            // Determine if the bitmap pool is able to supply a suitable bitmap.
            final RefCountedBitmap pooledBitmap = _bitmapPool.getBitmap(
                scaledBitmapSize, Config.ARGB_8888, false);
            
            if (pooledBitmap != null)
            {
                // Decode the file to attempt to use the pooled bitmap.
                final Options options = _bitmapUtils.createOptionsToRecycle(
                    pooledBitmap.getBitmap(), inSampleSize);
                final Bitmap candidateDecodedBitmap = android.graphics.BitmapFactory
                    .decodeFile(pathName, options);
                
                // Ensure the pooled bitmap was recycled.
                if (candidateDecodedBitmap != null
                    && candidateDecodedBitmap == pooledBitmap.getBitmap())
                {
                    decodedBitmap = pooledBitmap;
                    decodedBitmap.setOptions(options);
                }
                else
                {
                    // FAILED! Pooled bitmap couldn't be recycled by decoding the file.
                    pooledBitmap.release();
                }
            }
        }
        else
        {
            // Decode the file directly to avoid retrieving a new bitmap that will be
            // replaced when decoding the file.
            final Options options = _bitmapUtils.createOptionsToRecycle(null, inSampleSize);
            final Bitmap newBitmap = android.graphics.BitmapFactory.decodeFile(pathName, options);
            // newBitmap may be null when decoding fails; the result is then passed to the pool as
            // it stands.
            decodedBitmap = _bitmapPool.refCountBitmap(newBitmap, options);
        }
        
        if (decodedBitmap == null)
        {
            DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.decodeFile failed.");
        }
        
        return decodedBitmap;
    }
    
    /**
     * <p>Decodes an image byte array.</p>
     * <p>This method will attempt to retrieve a pooled bitmap or create a new bitmap when no
     * pooled bitmap exists.<br/>
     * The resulting bitmap should be released to return the bitmap to the pool when it is no
     * longer required.</p>
     * @param data the byte array to decode.
     * @param offset the offset to read at.
     * @param length the number of bytes to read.
     * @return the decoded bitmap, or {@code null} if the image could not be decoded.
     */
    public RefCountedBitmap decodeByteArray(byte[] data, int offset, int length)
    {
        // Attempt bitmap pooling.
        RefCountedBitmap decodedBitmap = null;
        final Dimension bitmapSize = this.getDimensions(data, offset, length);
        final int inSampleSize = this.getMinimumInSampleSize(bitmapSize);
        final Dimension scaledBitmapSize = this.getScaledDimensions(bitmapSize, inSampleSize);
        if (inSampleSize == 1)
        {
            // Determine if the bitmap pool is able to supply a suitable bitmap.
            final RefCountedBitmap pooledBitmap = _bitmapPool.getBitmap(
                scaledBitmapSize, Config.ARGB_8888, false);
            
            if (pooledBitmap != null)
            {
                // Decode the data to attempt to use the pooled bitmap.
                final Options options = _bitmapUtils.createOptionsToRecycle(
                    pooledBitmap.getBitmap(), 1);
                final Bitmap candidateDecodedBitmap = android.graphics.BitmapFactory
                    .decodeByteArray(data, offset, length, options);
                
                // Ensure the pooled bitmap was recycled.
                if (candidateDecodedBitmap != null
                    && candidateDecodedBitmap == pooledBitmap.getBitmap())
                {
                    decodedBitmap = pooledBitmap;
                    decodedBitmap.setOptions(options);
                }
                else
                {
                    // FAILED! Pooled bitmap couldn't be recycled by decoding the data.
                    DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.decodeByteArray failed.");
                    // The failure is logged here and then logged again below, because
                    // decodedBitmap remains null.
                    pooledBitmap.release();
                }
            }
        }
        else
        {
            // Decode the data directly to avoid retrieving a new bitmap that will be
            // replaced when decoding the data.
            final Options options = _bitmapUtils.createOptionsToRecycle(null, inSampleSize);
            final Bitmap newBitmap = android.graphics.BitmapFactory
                .decodeByteArray(data, offset, length, options);
            decodedBitmap = _bitmapPool.refCountBitmap(newBitmap, options);
        }
        if (decodedBitmap == null)
        {
            // The message names decodeFile, although this path decodes a byte array.
            DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.decodeFile failed.");
        }
        
        return decodedBitmap;
    }
    
    /**
     * <p>Calculates suitable in sample size for a bitmap. Will return a value greater than 1
     * for high resolution bitmaps.</p>
     * @param dimension dimensions of the bitmap
     * @return in sample size to be used for decoding bitmap
     */
    public int getMinimumInSampleSize(Dimension dimension)
    {
        int sampleSize = 1;
        
        if (dimension.width > MAX_BITMAP_SIZE
            || dimension.height > MAX_BITMAP_SIZE)
        {
            // Scale width and height to powers of 2
            double ratio = 0.0;
            // Only the longer side sets the ratio; the other side is then at or below the limit
            // after sampling.
            if (dimension.width > dimension.height)
            {
                ratio = (double)dimension.width / MAX_BITMAP_SIZE;
                ratio = Math.ceil(ratio);
            }
            else
            {
                ratio = (double)dimension.height / MAX_BITMAP_SIZE;
                ratio = Math.ceil(ratio);
            }
            
            // Rounds the ratio up to the next power of two, as decoders handle power-of-two sample
            // sizes best. For example, 5000x3000 with a limit of 2048 gives a ceiling ratio of 3,
            // log2(3) of about 1.58, which rounds up to 2 and gives a sample size of 4.
            final double power = (int) Math.ceil
                (Math.log((int) ratio) / Math.log(2));
            sampleSize = (int) Math.pow(2, power);
        }
        
        return sampleSize;
    }
    
    /**
     * <p>Calculates scaled bitmap size based on the input sample size.</p>
     * @param dimension dimensions of the bitmap
     * @param inSampleSize in sample size to be used for decoding bitmap
     * @return scaled dimensions
     */
    public Dimension getScaledDimensions(Dimension dimension, int inSampleSize)
    {
        Dimension scaledDimension = dimension;
        
        // Rejects zero and negative values, which would otherwise divide by zero or give negative
        // sizes.
        if (inSampleSize < 1)
        {
            throw new IllegalArgumentException("inSample size must be greater than 0");
        }
        else if (inSampleSize != 1)
        {
            // Integer division truncates. For example, 5000/4 gives 1250 and 3001/4 gives 750, so
            // odd sizes lose up to one pixel.
            final int scaledWidth = dimension.width / inSampleSize;
            final int scaledHeight = dimension.height / inSampleSize;
            scaledDimension = new Dimension(scaledWidth, scaledHeight);
        }
        
        return scaledDimension;
    }
    
    /**
     * <p>Creates a new scaled bitmap from an existing one. If the specified width and height
     * are the same as the current width and height of the source bitmap, the source
     * bitmap is returned and no new bitmap is created.</p>
     * @param sourceBitmap The source bitmap.
     * @param width The new bitmap's width.
     * @param height The new bitmap's height.
     */
    public RefCountedBitmap createScaledBitmap(RefCountedBitmap sourceBitmap, int width, int height)
    {
        RefCountedBitmap scaledBitmap = sourceBitmap;
        final Bitmap internalSourceBitmap = sourceBitmap.getBitmap();
        
        final int sourceWidth = internalSourceBitmap.getWidth();
        final int sourceHeight = internalSourceBitmap.getHeight();
        
        // Equal sizes return the source itself, with no new reference taken, so the caller must
        // not release it twice.
        if (width != sourceWidth || height != sourceHeight)
        {
            scaledBitmap = _bitmapPool.getBitmap(new Dimension(width, height), Config.ARGB_8888, 
                            false);
            final Canvas canvas = new Canvas();
            final Paint paint = new Paint();
            // Filtering smooths the result when drawing into a different size.
            paint.setFilterBitmap(true);
            canvas.setBitmap(scaledBitmap.getBitmap());
            canvas.drawBitmap(
                internalSourceBitmap,
                null,
                new Rect(0, 0, width, height),
                paint);
            
            // Clears the decode options, since this bitmap was drawn rather than decoded.
            scaledBitmap.setOptions(null);
        }
        
        return scaledBitmap;
    }
    
    /**
     * <p>Creates a {@link RefCountedPdfBitmap} that copies a PDF bitmap.</p>
     * <p>PDF bitmaps cannot be used as a pooled bitmap directly since they cannot be decoded
     * into by using a bitmap factory.<br/>
     * Therefore a pdf page render must be directed into a pooled bitmap.</p>
     * @param bitmap the bitmap to copy and refcount.
     */
    public RefCountedPdfBitmap copyAndCreateRefCountedPdfBitmap(Bitmap bitmap)
    {
        final RefCountedPdfBitmap refCountedPdfBitmap;
        
        if (bitmap != null)
        {
            // Release cached resources when the bitmap cannot be created.
            if (!_bitmapPool.canCreateBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig()))
            {
                _bitmapPool.drain();
            }
            
            // Copy the bitmap then wrap the copy as a ref counted PDF bitmap.
            final Bitmap copy = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
            final Options options = _bitmapUtils.createOptionsToRecycle(copy, 1);
            refCountedPdfBitmap = _bitmapPool.refCountPdfBitmap(copy, options);
        }
        else
        {
            refCountedPdfBitmap = null;
        }
        
        return refCountedPdfBitmap;
    }
    
    /**
     * <p>Releases pooled bitmap resources.</p>
     * @param force passed on to the bitmap pool.
     */
    public void releaseResources(boolean force)
    {
        _bitmapPool.releaseResources(force);
    }
    
    /**
     * <p>Retrieves bitmap dimensions from a file.</p>
     * @param pathName path name for the file to be decoded.
     * @return dimensions for the specified bitmap file.
     */
    private Dimension getDimensions(String pathName)
    {
        // Create options for retrieving dimensions only.
        final Options options = new Options();
        // Reads only the header, so no pixels are allocated. On failure outWidth and outHeight are
        // -1, which yields sample size 1.
        options.inJustDecodeBounds = true;
        
        android.graphics.BitmapFactory.decodeFile(pathName, options);
        
        return new Dimension(options.outWidth, options.outHeight);
    }
    
    /**
     * <p>Retrieves bitmap dimensions from a byte array.</p>
     * @param data the byte array to decode.
     * @param offset the offset to read at.
     * @param length the number of bytes to read.
     * @return dimensions for the specified bitmap data.
     */
    private Dimension getDimensions(byte[] data, int offset, int length)
    {
        // Create options for retrieving dimensions only.
        final Options options = new Options();
        options.inJustDecodeBounds = true;
        
        android.graphics.BitmapFactory.decodeByteArray(data, offset, length, options);
        
        return new Dimension(options.outWidth, options.outHeight);
    }
    
    /**
     * <p>Retrieves the maximum bitmap size.</p>
     * @return maximum bitmap size supported by the device
     */
    private static int getMaxBitmapSize()
    {
        int maxBitmapSize = 2048;
        
        // Check the resolution of the default display on the device (this will cover
        // tablets using a different resolution for landscape and portrait).
        final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Uses the longer side so that rotating between portrait and landscape cannot exceed the
        // limit.
        final int resolution = Math.max(metrics.widthPixels, metrics.heightPixels);
        
        // Handle HD phones and tablets.
        if (resolution > maxBitmapSize)
        {
            // The first test repeats the outer condition; only the upper bound of 4096 matters
            // here.
            if (resolution > maxBitmapSize && resolution <= 4096)
            {
                maxBitmapSize = 4096;
            }
            else
            {
                // FAILED! Resolutions above 4096 are not supported, so 4096 is used.
                DpsLog.e(DpsLogCategory.BITMAP_POOLING, 
                                "BitmapFactory.getMaxBitmapSize NOT SUPPORTED(%d)", resolution);
                
                // Larger displays are capped at 4096 but still logged as an error.
                maxBitmapSize = 4096;
            }
        }
        
        DpsLog.v(DpsLogCategory.BITMAP_POOLING,
                        "BitmapFactory.getMaxBitmapSize = %d", maxBitmapSize);
        
        return maxBitmapSize;
    }
    
}
