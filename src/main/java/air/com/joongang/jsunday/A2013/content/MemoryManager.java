package air.com.joongang.jsunday.A2013.content;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.content.delegates.IContentLifecycle.LifecycleState;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.folioview.controller.WindowLocation;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.utils.DeviceUtils;
import air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The memory manager is responsible for approximating memory reservations for
 * loaded content. Content is added and removed during memory passes.
 */
@Singleton
public class MemoryManager {
    /**
     * The maximum memory available to the application, in bytes.
     */
    private final int _maxDeviceMemory;

    /**
     * The memory cap for display objects, a share of the maximum device memory.
     */
    private final int _maxReservedMemory;

    /**
     * The amount of memory reserved in the current memory pass.
     */
    private int _reservedMemory;

    /**
     * A flag indicating whether the IN_VIEW content could fit into the amount of given memory.
     * Once it could not fit, only IN_VIEW content may be added during the pass.
     */
    private boolean _inViewContentCanFit;

    /**
     * A flag indicating whether a memory pass is active.
     */
    private boolean _memoryUpdateActive;

    /**
     * Content that has already reported an OutOfMemory error since the last
     * lifecycle window invalidation.
     */
    private final Set<Object> _outOfMemoryContent;

    /**
     * A flag indicating whether the loading windows were decreased.
     * The loading windows should only be decreased once per lifecycle window invalidation.
     * 
     * @see {@link MemoryManager#onLifecycleWindowsInvalidated}.
     */
    private boolean _loadWindowsDecreased;

    /**
     * Our environment utility for device info.
     */
    @Inject
    DeviceUtils _deviceUtils;

    /**
     * Our thread utility for managing threads.
     */
    @Inject
    ThreadUtils _threadUtils;

    /**
     * Runnable for invalidating the reserved memory.
     */
    private final Runnable _invalidateReservedMemoryRunnable = new Runnable() {

        @Override
        public void run() {
            _invalidateReservedMemorySignal.dispatch(null);
        }
    };

    /**
     * The signal that is triggered whenever the reserved memory should be invalidated by whatever is listening to it.
     */
    private final SignalFactory.SignalImpl<Void> _invalidateReservedMemorySignal;

    @Inject
    public MemoryManager(final SignalFactory signalFactory) {
        _memoryUpdateActive = false;
        _loadWindowsDecreased = false;
        _outOfMemoryContent = new HashSet<Object>();
        _reservedMemory = 0;
        _inViewContentCanFit = true;
        // Must run before the memory limits below, which read _deviceUtils.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _invalidateReservedMemorySignal = signalFactory.createSignal();

        // getMaxMemory is treated as megabytes; e.g. 256 gives 268435456 bytes, and values of 2048
        // or more overflow the int.
        _maxDeviceMemory = (int) (_deviceUtils.getMaxMemory() * 1024 * 1024);
        // 40% of device memory: 268435456 bytes gives a cap of 107374182.
        _maxReservedMemory = (int) (_maxDeviceMemory * 0.4f);

    }

    public Signal<Void> getInvalidateReservedMemorySignal() {
        return _invalidateReservedMemorySignal;
    }

    /**
     * Start a memory pass.
     * 
     * @see MemoryManager#addContent
     * @see MemoryManager#endMemoryPass
     */
    public synchronized void startMemoryPass() {
        // Passes cannot nest; a second start without endMemoryPass throws.
        if (_memoryUpdateActive) {
            throw new IllegalStateException(
                "Cannot start a memory pass until the previous pass completes");
        }

        DpsLog.d(DpsLogCategory.MEMORY,
            "### Beginning memory update pass ###");

        // Each pass rebuilds the estimate from zero, so every loaded item must be added again.
        _reservedMemory = 0;
        _inViewContentCanFit = true;
        _memoryUpdateActive = true;
    }

    /**
     * Add an {@link IContent} to the current memory pass.
     * 
     * @return True if the content fits within the reserved memory cap. Otherwise, false.
     * @throws IllegalStateException
     *             If non IN_VIEW content is added after the IN_VIEW content could not fit.
     */
    public boolean addContent(final IContent content,
        final WindowLocation windowLocation,
        final LifecycleState lifecycleState) {

        // The IN_VIEW content could not fit, so no other content may be added.
        // This should never happen.
        if (!_inViewContentCanFit && lifecycleState != LifecycleState.IN_VIEW) {
            throw new IllegalStateException(
                "We should not be adding additional content when the IN_VIEW content could not fit");
        }

        // addContent and removeContent are not synchronized and do not check that a pass is
        // active.
        final int estimate = content.getMemoryEstimate(lifecycleState);
        // The estimate is counted even when it exceeds the cap, so later items in the same pass
        // keep failing.
        _reservedMemory += estimate;

        DpsLog.v(DpsLogCategory.MEMORY,
            "Estimate %d/%d - %s:%s %s - Added %d", _reservedMemory,
            _maxReservedMemory, windowLocation, lifecycleState,
            content.getClass().getSimpleName(), estimate);

        if (_reservedMemory > _maxReservedMemory) {
            // Only an overflowing IN_VIEW item locks the pass to IN_VIEW content; other items that
            // overflow just return false.
            if (lifecycleState == LifecycleState.IN_VIEW) {
                _inViewContentCanFit = false;
            }
            return false;
        }
        return true;
    }

    /**
     * Removes an {@link IContent} from the memory estimations.
     */
    public void removeContent(final IContent content,
        final WindowLocation windowLocation,
        final LifecycleState lifecycleState) {

        final int estimate = content.getMemoryEstimate(lifecycleState);
        // The estimate for the given state is subtracted, so it must be the same state used when
        // adding or the total drifts.
        _reservedMemory -= estimate;
        DpsLog.v(DpsLogCategory.MEMORY,
            "Estimate %d/%d - %s:%s %s - Removed %d", _reservedMemory,
            _maxReservedMemory, windowLocation, lifecycleState,
            content.getClass().getSimpleName(), estimate);
    }

    /**
     * End a memory pass.
     * 
     * @see MemoryManager#addContent
     * @see MemoryManager#startMemoryPass
     */
    public synchronized void endMemoryPass() {
        if (!_memoryUpdateActive) {
            throw new IllegalStateException(
                "Cannot end memory pass. Memory pass was not started.");
        }
        DpsLog.d(DpsLogCategory.MEMORY,
            "### Completed memory update pass ### Estimate %d/%d",
            _reservedMemory, _maxReservedMemory);
        _memoryUpdateActive = false;
    }

    /**
     * @return True if a memory pass is active. Otherwise, false.
     */
    public synchronized boolean isMemoryPassActive() {
        return _memoryUpdateActive;
    }

    /**
     * This method is called whenever content runs into an OutOfMemory error.
     * Each content is handled only once until the lifecycle windows are invalidated.
     * The first OutOfMemory error decreases the load windows and invalidates the reserved memory.
     * After that, IN_VIEW content is retried after 3 seconds and other content is ignored.
     */
    public synchronized void onOutOfMemory(final Object contentWithOutOfMemory, final LifecycleState lifecycleState) {
        // The content already reported an OutOfMemory error. Ignore it.
        if (_outOfMemoryContent.contains(contentWithOutOfMemory)) {
            DpsLog.d(DpsLogCategory.MEMORY,
                    "OutOfMemory encountered on %s %s. Ignoring because we already receive an out of memory for this content.",
                    lifecycleState, contentWithOutOfMemory
                );

            return;
        }
        // Content is remembered by equals and hashCode until the windows are invalidated.
        _outOfMemoryContent.add(contentWithOutOfMemory);

        // This should only be done once. The retry mechanism is enough to recover.
        if (!_loadWindowsDecreased) {
            // Set before the loop so later errors take the retry or ignore path instead.
            _loadWindowsDecreased = true;
            DpsLog.w(DpsLogCategory.MEMORY,
                "OutOfMemory error encountered on %s %s. Decreasing the loading windows.",
                lifecycleState, contentWithOutOfMemory);
            final WindowLocation[] windowLocations = WindowLocation.values();
            for (final WindowLocation windowLocation : windowLocations) {
                // Keep the in view window location and set all other windows to OUTSIDE.
                // That way, current content isn't reloaded but other content is set to be unloaded.
                if (windowLocation != WindowLocation.IN_VIEW) {
                    // The window enums are changed in place and stay shrunk until
                    // onLifecycleWindowsInvalidated resets them.
                    windowLocation.setLifecycleState(LifecycleState.OUTSIDE);
                }
            }
            // Zero delay: listeners recompute reservations at once with the smaller windows.
            _threadUtils.postOnUiThread(_invalidateReservedMemoryRunnable, 0, true);

            // Item is within view, retry in 3 seconds.
        } else if (lifecycleState == LifecycleState.IN_VIEW) {
            DpsLog.w(
                DpsLogCategory.MEMORY,
                "OutOfMemory error encountered on %s %s. Retrying load in %d milliseconds.",
                lifecycleState, contentWithOutOfMemory.getClass().getSimpleName(), 3000
            );
            // The 3000 ms delay gives memory time to free before the IN_VIEW item is retried.
            _threadUtils.postOnUiThread(_invalidateReservedMemoryRunnable, 3000, true);

        } else {
            DpsLog.d(DpsLogCategory.MEMORY,
                "OutOfMemory encountered on %s %s. Ignoring because not IN_VIEW",
                lifecycleState, contentWithOutOfMemory);
        }
    }

    /**
     * Called when the lifecycle windows are invalidated.
     * Resets the loading windows to their default values and invalidates the reserved memory.
     */
    public synchronized void onLifecycleWindowsInvalidated() {
        // Reset the loading window location to the default state.
        final WindowLocation[] windowLocations = WindowLocation.values();
        for (final WindowLocation windowLocation : windowLocations) {
            // Undoes any shrinking done in onOutOfMemory.
            windowLocation.reset();
        }
        // Clearing both lets the next OutOfMemory error shrink the windows again and lets each
        // item report once more.
        _loadWindowsDecreased = false;
        _outOfMemoryContent.clear();

        _threadUtils.postOnUiThread(_invalidateReservedMemoryRunnable, 0, true);
    }
}
