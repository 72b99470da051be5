package air.com.joongang.jsunday.A2013.library;

import air.com.joongang.jsunday.A2013.R;
import air.com.joongang.jsunday.A2013.foliomodel.Dimension;
import air.com.joongang.jsunday.A2013.library.preview.FolioPreviewProvider;
import air.com.joongang.jsunday.A2013.library.preview.PreviewLoadPriority;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewGroup that is capable of displaying a fixed number of {@link CoverView}s with layout parameters specified
 * in its constructor.
 */
public class CoverGroup extends ViewGroup
{
    /**
     * Also used as the left and right padding, so the outer margins match the gaps between
     * columns.
     */
    private final int _horizontalSpacing;
    private final int _verticalSpacing;
    private final int _paddingLeft;
    private final int _paddingRight;
    private int _numColumns;
    private List<CoverView> _coverViews;

    private Dimension _coverDimension = new Dimension(0, 0);

    private int _coverWidth = 0;

    private FolioPreviewProvider _previewProvider;

    /**
     * @param context The context that this view is tied to
     * @param numColumns Number of columns to display
     * @param horizontalSpacing horizontal spacing between each column
     * @param verticalSpacing vertical spacing
     * @param loadPriorityGenerator generator that vends {@link PreviewLoadPriority} objects
     * @param previewProvider provider that is responsible for caching or loading preview images
     */
    public CoverGroup(Context context, int numColumns, int horizontalSpacing, int verticalSpacing, PreviewLoadPriority.PreviewLoadPriorityGenerator loadPriorityGenerator,
                      FolioPreviewProvider previewProvider)
    {
        super(context);

        this._numColumns = numColumns;
        // Holds exactly numColumns views, so getCoverView accepts only indexes 0 to numColumns -
        // 1.
        this._coverViews = new ArrayList<CoverView>(this._numColumns);

        // Set the preview provider
        this._previewProvider = previewProvider;

        // The column space, also used for padding left and right
        this._horizontalSpacing = horizontalSpacing;
        this._verticalSpacing = verticalSpacing;
        this._paddingLeft = horizontalSpacing;
        this._paddingRight = horizontalSpacing;

        // Each cover is inflated with a null parent, so its XML root layout params are ignored;
        // its size comes only from onMeasure.
        for(int i = 0; i < numColumns; i++) {
            final LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CoverView coverView = (CoverView)layoutInflater.inflate(R.layout.cover_view, null);
            coverView.setLoadPriorityGenerator(loadPriorityGenerator);
            this._coverViews.add(coverView);
            addView(coverView);
        }
    }

    /**
     * @param index Index of the {@link CoverView}
     * @return The {@link CoverView} specified by index
     */
    public CoverView getCoverView(int index)
    {
        return this._coverViews.get(index);
    }

    /**
     * @return Number of columns
     */
    public int getNumColumns()
    {
        return this._numColumns;
    }

    /**
     * @return Width in pixels of each cover
     */
    public int getCoverWidth()
    {
        return this._coverWidth;
    }

    /**
     * Covers are bottom-aligned. Example: group height 310, vertical spacing 10, cover height 250
     * gives top 50 and bottom 300. The tallest cover starts at 0 because the group is sized to it.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Layout all the child views, aligned to the bottom
        int nextStartingPosition = this._paddingLeft;
        for(int i = 0; i < this._numColumns; i++) {
            final CoverView coverView = getCoverView(i);

            final int l1 = nextStartingPosition;
            final int r1 = l1 + coverView.getMeasuredWidth();
            final int t1 = getMeasuredHeight() - coverView.getMeasuredHeight() - this._verticalSpacing;
            final int b1 = getMeasuredHeight() - this._verticalSpacing;

            coverView.layout(l1, t1, r1, b1);
            // Advances by the shared cover width, not each child's width, so the columns stay on a
            // fixed grid.
            nextStartingPosition += this._coverWidth + this._horizontalSpacing;
        }
    }

    /**
     * Example: width 1000, 3 columns, spacing 20. totalSpacing is 20 * 2 + 20 + 20 = 80, and the
     * cover width is 920 / 3 = 306. The 2 leftover pixels from integer division stay on the right.
     * numColumns must be positive, or this divides by zero.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The width provided by parent
        int actualWidth = MeasureSpec.getSize(widthMeasureSpec);

        // The width is fixed to fit number of columns and column space provided
        int totalSpacing = (this._horizontalSpacing * (this._numColumns - 1)) + this._paddingLeft + this._paddingRight;

        // We need to solve totalSpacing + [row width] * numColumn = layoutWidth
        this._coverWidth = (actualWidth - totalSpacing) / this._numColumns;

        // Tell the cover group to cache the preview images at this resolution
        if (this._coverDimension.width != this._coverWidth) {
            this._previewProvider.setPortraitWidthToCache(_coverWidth);
        }

        // Let child views decide their own height
        int maxCoverHeight = 0;
        for(int i = 0; i < this._numColumns; i++) {
            CoverView coverView = getCoverView(i);

            // The width is fixed; the group takes the maximum height so that every "row" is aligned.
            coverView.setCoverWidth(this._coverWidth);
            // Forces a fresh measure even when the spec is unchanged, since setCoverWidth may
            // change the content height.
            coverView.forceLayout();
            // An unspecified height lets each cover report its natural height for the given width.
            coverView.measure(MeasureSpec.makeMeasureSpec(this._coverWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            if (coverView.getMeasuredHeight() > maxCoverHeight) {
                maxCoverHeight = coverView.getMeasuredHeight();
            }
        }

        // Lock down the measure size based on what the child views decide their height to be
        setMeasuredDimension(actualWidth, maxCoverHeight + this._verticalSpacing);
    }
}
