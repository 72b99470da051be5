/*
 * Keeps a folio preview provider's in-memory and on-disk caches in step with what a CoverGridView
 * shows. Scroll and layout-change callbacks feed the first visible position, the visible count and
 * the total count into one update routine. Each grid item is a list of folios, and the folios of
 * every item in a window around the visible range go to the provider. The memory window is narrow
 * and is recomputed whenever the first visible position changes. The disk window is wide and is
 * recomputed only after large moves. A layout change resets both windows so the next update
 * recomputes them.
 */
package air.com.joongang.jsunday.A2013.library;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.library.preview.FolioPreviewProvider;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.model.Orientation;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

public class PreviewCachingStrategy extends DataSetObserver implements View.OnLayoutChangeListener, AbsListView.OnScrollListener {
    private final CoverGridView _view;
    /**
     * A value of -1 means no window has been computed yet, which forces the next update to compute
     * one.
     */
    private int _lastMemoryUpdatePosition = -1;
    private int _lastDiskUpdatePosition = -1;
    private final FolioPreviewProvider _previewProvider;

    public PreviewCachingStrategy(CoverGridView view, FolioPreviewProvider previewProvider) {
        this._previewProvider = previewProvider;

        // Portrait images are used for covers, so they get high prefetching priority.
        this._previewProvider.setHighPriorityPrefetchingOrientation(Orientation.PORTRAIT);

        this._view = view;
        // Only the layout listener is registered here; scroll updates arrive only if this object
        // is also set as the grid's scroll listener.
        this._view.addOnLayoutChangeListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        updateCachingWindows(firstVisibleItem, visibleItemCount, totalItemCount);
    }

    private void updateCachingWindows(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With nothing visible or an empty grid, both windows are left as they were.
        if (visibleItemCount <= 0 || totalItemCount <= 0) {
            return;
        }

        if (this._lastMemoryUpdatePosition != firstVisibleItem) {
            //Update memory caching window

            int window = 8;

            // Prefetch some preview images
            int startAssetItem = Math.max(0, firstVisibleItem - window);
            // Example: first 10, visible 3, total 100 gives start max(0, 2) = 2 and end min(99, 12
            // + 8) = 20, so items 2 to 20. The outer max keeps the end at zero or above.
            int endAssetItem = Math.max(0, Math.min(totalItemCount - 1, (firstVisibleItem + visibleItemCount - 1) + window));

            List<Folio> folios = new ArrayList<Folio>(endAssetItem - startAssetItem + 1);
            for (int i = startAssetItem; i <= endAssetItem; i++) {
                // Each grid item is cast to a folio list; null items are skipped.
                List<Folio> foliosInGroup = (List<Folio>) this._view.getItemAtPosition(i);
                if (foliosInGroup != null) {
                    folios.addAll(foliosInGroup);
                }
            }

            this._previewProvider.setFoliosToCacheInMemory(folios);
            DpsLog.i(DpsLogCategory.PREVIEW_IMAGES, "In-memory cache adjusted to window: (%d, %d)", startAssetItem, endAssetItem);

            this._lastMemoryUpdatePosition = firstVisibleItem;
        }

        // Update the disk caching window only when the position moved far enough since the last update.
        if (this._lastDiskUpdatePosition == -1 || Math.abs(this._lastDiskUpdatePosition - firstVisibleItem) >= 250) {

            // Update on-disk caching window
            int window = 500;

            // Prefetch previews on disk
            int startAssetItem = Math.max(0, firstVisibleItem - window);
            // Example: first 300, visible 3, total 1000 gives start 0 and end min(999, 302 + 500)
            // = 802. The next disk update comes only once the first visible position reaches 50 or
            // 550.
            int endAssetItem = Math.max(0, Math.min(totalItemCount - 1, (firstVisibleItem + visibleItemCount - 1) + window));

            List<Folio> folios = new ArrayList<Folio>(endAssetItem - startAssetItem + 1);
            for (int i = startAssetItem; i <= endAssetItem; i++) {
                List<Folio> foliosInGroup = (List<Folio>) this._view.getItemAtPosition(i);
                if (foliosInGroup != null) {
                    folios.addAll(foliosInGroup);
                }
            }

            this._previewProvider.setFoliosToCacheOnDisk(folios);
            DpsLog.i(DpsLogCategory.PREVIEW_IMAGES, "On-disk cache adjusted to window: (%d, %d)", startAssetItem, endAssetItem);

            this._lastDiskUpdatePosition = firstVisibleItem;
        }
    }

    private void invalidateCurrentCachingWindow() {
        // Resetting both positions makes the next update recompute both windows, however little
        // the position has moved.
        this._lastDiskUpdatePosition = -1;
        this._lastMemoryUpdatePosition = -1;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // When the layout changes, trigger the memory caching and disk caching updates

        int visibleItemCount = this._view.getLastVisiblePosition() - this._view.getFirstVisiblePosition();
        // The count here is last minus first, one less than the number of items shown. A single
        // visible item gives 0 and skips the update.
        if (visibleItemCount > 0) {
            // View size probably changed. So reset the disk and memory caching windows
            invalidateCurrentCachingWindow();
            // The adapter's count serves as the total, which bounds the end of both windows.
            updateCachingWindows(this._view.getFirstVisiblePosition(), visibleItemCount, this._view.getAdapter().getCount());
        }
    }
}
