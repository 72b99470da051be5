package air.com.joongang.jsunday.A2013.content;

import air.com.joongang.jsunday.A2013.content.delegates.IContentLifecycle.LifecycleState;

/**
 * There is a finite amount of resources to load content. To keep the user experience smooth, we
 * need to prioritize which content to load first. This class serves that purpose.
 */
public class LoadPriority implements Comparable<LoadPriority> {
    /**
     * Declaration order is the final tie-breaker in compareTo, so moving a constant changes
     * priority.
     */
    public enum ContentType {
        OVERLAY_VIEWPORT,
        TILE_VIEWPORT,
        OVERLAY,
        TILE_FOREGROUND,
        OVERLAY_BACKGROUND,
        TILE_BACKGROUND
    }

    /**
     * See {@link ContentType} for a description of content types.
     */
    private final ContentType _contentType;

    /**
     * The lifecycle state of the item. Lower ordinals have the higher priority.
     */
    private final LifecycleState _lifecycleState;

    /**
     * The calling class sets this sub priority.
     */
    private final int _subPriority;

    /**
     * Constructor
     * @param contentType The category of the content being loaded
     * @param lifecycleState The current {@link LifecycleState}
     * @param subPriority The sub priority of the item.
     */
    public LoadPriority(
            final ContentType contentType,
            final LifecycleState lifecycleState,
            final int subPriority) {
        _contentType = contentType;
        _lifecycleState = lifecycleState;
        _subPriority = subPriority;
    }

    /**
     * Compares two {@link LoadPriority} objects. A positive result means this item has the higher priority.
     * Compares based upon this hierarchy: 
     *  (1) TILE_BACKGROUND content comes after all other content types
     *  (2) LifecycleState (lower ordinal is better)
     *  (3) Sub Priority (higher is better)
     *  (4) Content Type (earlier in the {@link ContentType} enum is better)
     * 
     * @param rhs The {@link LoadPriority} object to compare
     */
    @Override
    public int compareTo(final LoadPriority rhs) {
        // A null argument ranks above this item, so null sorts as the higher priority.
        if (rhs == null) {
            return -1;
        }

        // TILE_BACKGROUND is checked before lifecycle state, so an IN_VIEW background tile still
        // loses to any other type in a later state.
        if ((_contentType == ContentType.TILE_BACKGROUND) && (rhs._contentType != ContentType.TILE_BACKGROUND)) {
            return -1;
        }

        if ((_contentType != ContentType.TILE_BACKGROUND) && (rhs._contentType == ContentType.TILE_BACKGROUND)) {
            return 1;
        }

        // Lifecycle ordinals are compared directly, so reordering LifecycleState constants changes
        // load order.
        if (_lifecycleState.ordinal() > rhs._lifecycleState.ordinal()) {
            return -1;
        }

        if (rhs._lifecycleState.ordinal() > _lifecycleState.ordinal()) {
            return 1;
        }

        // Only the sign of the difference is used; two subpriorities far apart in sign, such as
        // MAX_VALUE and -1, overflow and flip the result.
        final int subPriorityDiff = _subPriority - rhs._subPriority;
        if (subPriorityDiff > 0) {
            return 1;
        }

        if (subPriorityDiff < 0) {
            return -1;
        }

        // Earlier enum constants win: with this as OVERLAY (2) and rhs TILE_VIEWPORT (1), the
        // result is -1, so the viewport tile ranks higher.
        return rhs._contentType.ordinal() - _contentType.ordinal();
    }

    /**
     * @return The item's contentType
     */
    public ContentType getContentType() {
        return _contentType;
    }
    
    /**
     * @return The item's lifecycle state
     */
    public LifecycleState getLifecycleState() {
        return _lifecycleState;
    }
    
    /**
     * @return The interior priority of the item.
     */
    public int getSubPriority() {
        return _subPriority;
    }
    
    @Override
    public String toString() {
        return "content type:" + _contentType + ", lifecycle state:" + _lifecycleState + ", sub priority:" + _subPriority;
    }
}
