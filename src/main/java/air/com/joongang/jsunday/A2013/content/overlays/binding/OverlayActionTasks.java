/*
 * Turns folio overlay action descriptions into Runnable tasks and defines how each kind of task
 * runs. createTaskForAction hands off to internalCreateTaskForAction, which picks a task class
 * from the action's runtime type and recurses into groups. Sequence groups and multi-child
 * parallel groups build their children with forGroup set to true, so a child simple action blocks
 * until its target reports done or cancel. A top-level simple action returns at once. Cancellation
 * travels upward as CancellationException, thrown by sleeps, waits and canceled delegates, and the
 * nearest group on the same thread catches it and stops looping. Link and parallel tasks fill
 * their injected fields from the application graph inside their constructors.
 */
package air.com.joongang.jsunday.A2013.content.overlays.binding;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.R;
import air.com.joongang.jsunday.A2013.analytics.TrackerService;
import air.com.joongang.jsunday.A2013.analytics.UrlDestination;
import air.com.joongang.jsunday.A2013.content.overlays.IOverlayView;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.foliomodel.BaseOverlayAction;
import air.com.joongang.jsunday.A2013.foliomodel.OnEventOverlayBinding.Type;
import air.com.joongang.jsunday.A2013.foliomodel.OpenLinkAction;
import air.com.joongang.jsunday.A2013.foliomodel.OverlayAction;
import air.com.joongang.jsunday.A2013.foliomodel.OverlayActionGroup;
import air.com.joongang.jsunday.A2013.foliomodel.SleepOverlayAction;
import air.com.joongang.jsunday.A2013.foliomodel.parser.OverlayType;
import air.com.joongang.jsunday.A2013.folioview.controller.NavigationController;
import air.com.joongang.jsunday.A2013.folioview.model.FolioViewModel;
import air.com.joongang.jsunday.A2013.utils.ExternalIntentHandler;
import air.com.joongang.jsunday.A2013.utils.FileUtils;
import air.com.joongang.jsunday.A2013.utils.UriUtils;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;
import air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

/**
 * A utility class that encapsulates the tasks associated with overlay actions
 *
 */
public class OverlayActionTasks {

    /**
     * The type checks run in order and the first match wins. forGroup only affects the delegate
     * that a SimpleActionTask picks, and it is passed down when a group is unwrapped.
     */
    private static Runnable internalCreateTaskForAction(final BaseOverlayAction action, final IOverlayView sender, final String overlayId, Type event,
            OverlayBindingActionService bindingService, boolean forGroup) {
        Runnable task = null;

        if (action instanceof OverlayActionGroup) {
            final OverlayActionGroup group = (OverlayActionGroup) action;
            if (group.type == OverlayActionGroup.Type.PARALLEL) {
                // A parallel group with exactly one child is replaced by that child's own task,
                // with the caller's forGroup kept. The group's loopCount is not applied in that
                // case.
                if (group.actions != null && group.actions.size() == 1) {
                    return OverlayActionTasks.internalCreateTaskForAction(group.actions.get(0), sender, overlayId, event, bindingService, forGroup);
                } else {
                    task = new ParallelActionTask(group, sender, overlayId, event, bindingService);
                }
            } else if (group.type == OverlayActionGroup.Type.SEQUENCE) {
                // A group whose type is neither PARALLEL nor SEQUENCE leaves task null and is
                // logged below as unsupported.
                task = new SequenceActionTask(group, sender, overlayId, event, bindingService);
            }
        } else if (action instanceof SleepOverlayAction) {
            final SleepOverlayAction sleep = (SleepOverlayAction) action;
            // A loop count of zero or below counts as one, and all loops become a single sleep.
            // For example, timeInMs 500 with loopCount 3 gives one 1500 ms sleep, and loopCount 0
            // gives 500 ms.
            final int loopCount = sleep.loopCount > 0 ? sleep.loopCount : 1;
            task = new SleepActionTask(sleep.timeInMs * loopCount);
        } else if (action instanceof OpenLinkAction) {
            task = new OpenLinkActionTask((OpenLinkAction) action, overlayId);
        } else if (action instanceof OverlayAction) {
            task = new SimpleActionTask((OverlayAction) action, sender, event, bindingService, forGroup);
        }
        // Null is returned when no branch matched. That includes a null action, since instanceof
        // is false for null, and the log then prints "null".
        if (task == null) {
            DpsLog.d(DpsLogCategory.OVERLAYS, "Asked to create unsupported action %s", action != null ? action.getClass().getName() : "null");
        }
        return task;
    }

    /**
     * Creates an execution task for the tasks received as parameter.
     * This can be {@code null} for unsupported actions
     * 
     * @param action the reference action that will be used to create the task
     * @param sender the {@link IOverlayView} that originated the event
     * @param overlayId the ID of the overlay associated with the action, if any. This is needed for some kind of actions that need
     *            to have a relation with the overlay
     * @param event the type of the event. This is needed for some kind of actions.
     * @param bindingService the service used to resolve the target overlays of the actions
     * @return the task, or {@code null} for unsupported actions
     */
    public static Runnable createTaskForAction(BaseOverlayAction action, IOverlayView sender, final String overlayId, Type event,
            OverlayBindingActionService bindingService) {
        // Top-level callers always get forGroup false, so a simple action here does not wait for
        // its target.
        return internalCreateTaskForAction(action, sender, overlayId, event, bindingService, false);
    }

    /**
     * Resolves the link URI once, at construction. On run it hands the work to the UI thread,
     * which dispatches by scheme to navigation handling, a confirmation dialog, or a direct open.
     */
    public static class OpenLinkActionTask implements Runnable {

        private final boolean _openInApp;
        private final boolean _requestConfirmation;
        private final Uri _uri;
        private final String _overlayId;
        @Inject
        NavigationController _navigationController;
        @Inject
        TrackerService _trackerService;
        @Inject
        ExternalIntentHandler _externalIntentHandler;
        @Inject
        FileUtils _fileUtils;
        @Inject
        FolioViewModel _folioViewModel;
        @Inject
        ThreadUtils _threadUtils;

        OpenLinkActionTask(OpenLinkAction action, String overlayId) {
            // Injection has to come first, because the URI rewrite below reads _fileUtils and
            // _folioViewModel.
            MainApplication.getApplication().getApplicationGraph().inject(this);
            if (action.uri != null && action.uri.getScheme() == null) {
                File folioRoot = _fileUtils.appendPathToFile(_folioViewModel.getCurrentFolio().getRoot(), "HTMLResources");
                _uri = Uri.parse(action.uri.getPath().replaceFirst("HTMLResources", "file://" + folioRoot.getAbsolutePath()));
            } else {
                _uri = action.uri;
            }
            _openInApp = action.openInApp;
            _requestConfirmation = action.requestConfirmation;
            _overlayId = overlayId;
        }

        @Override
        public void run() {

            // Tracking, dialogs and navigation all run through _threadUtils.runOnUiThread instead
            // of on the calling thread.
            _threadUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // A null URI is treated like a URI without a scheme, so the link is logged and
                    // skipped.
                    String scheme = _uri != null ? _uri.getScheme() : null;
                    if (scheme == null) {
                        DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot activate link because uri scheme is null.");
                    } else {
                        // navto and goto are matched without regard to case and never reach
                        // openUri. For those schemes, _openInApp and _requestConfirmation have no
                        // effect.
                        if (scheme.equalsIgnoreCase("navto")) {
                            _trackerService.trackFolioOverlayStartedAtCurrentPosition(_overlayId, OverlayType.HYPERLINK);
                            _navigationController.handleNavToUri(_uri);
                        } else if (scheme.equalsIgnoreCase("goto")) {
                            _trackerService.trackFolioOverlayStartedAtCurrentPosition(_overlayId, OverlayType.HYPERLINK);
                            _navigationController.handleGoToUri(_uri);
                        } else {
                            _trackerService.trackFolioOverlayStartedAtCurrentPosition(_overlayId, OverlayType.HYPERLINK);
                            // Only HTTP URIs are also recorded as URL clicks, always with the
                            // IN_DEVICE_BROWSER destination, whatever _openInApp says.
                            if (UriUtils.isHttpUri(_uri)) {
                                _trackerService.trackURLClicks(_uri.toString(), UrlDestination.IN_DEVICE_BROWSER, _overlayId, OverlayType.HYPERLINK);
                            }
                            // Confirmation is asked only for links that open outside the app; with
                            // _openInApp true the flag is ignored. The negative button has no
                            // listener, so it just dismisses the dialog without opening anything.
                            if (!_openInApp && _requestConfirmation) {

                                Activity currentActivity = MainApplication.getCurrentActivity();
                                // With no current activity the dialog cannot be built, so the link
                                // is dropped instead of opened.
                                if (currentActivity != null) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                                    builder.setTitle(R.string.detectedExternalLinkTitle);
                                    builder.setMessage(2131296338);
                                    builder.setPositiveButton(R.string.alertButtonPositive, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            openUri();
                                        }
                                    });
                                    builder.setNegativeButton(R.string.alertButtonNegative, null);
                                    builder.create().show();
                                } else {
                                    DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show external link dialog because the currentActivity is null");
                                }
                            } else {
                                openUri();
                            }
                        }
                    }
                }

            });
        }

        /**
         * Shared by the direct path and the dialog's positive button, so both open the link the
         * same way.
         */
        private void openUri() {
            _navigationController.handleUri(_uri, _openInApp);
        }
    }

    /**
     * Blocks the thread that runs it, so inside a sequence it delays the next child. An interrupt
     * becomes a CancellationException, which stops the enclosing group.
     */
    private static class SleepActionTask implements Runnable {

        private int _timeInMs;

        SleepActionTask(int timeInMs) {
            _timeInMs = timeInMs;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(_timeInMs);
            } catch (InterruptedException exception) {
                throw new CancellationException();
            }
        }
    }

    /**
     * Used for top-level simple actions: await returns at once and isCanceled is always false, so
     * the task never throws a cancellation.
     */
    private static final class NonBlockingDelegate implements ActionTaskDelegate {

        @Override
        public void done() {
        }

        @Override
        public void await() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public boolean isCanceled() {
            return false;
        }
    }

    /**
     * A one-count latch that done or cancel releases. Extra calls do nothing, because counting
     * down a latch already at zero has no effect.
     */
    private static final class BlockingDelegate implements ActionTaskDelegate {

        private volatile boolean _canceled = false;
        private final CountDownLatch _flag = new CountDownLatch(1);

        @Override
        public void done() {
            _flag.countDown();
        }

        @Override
        public void await() {
            try {
                // If the target already called done or cancel before this point, the latch is at
                // zero and await returns at once. Otherwise it waits with no timeout.
                _flag.await();
            } catch (InterruptedException exception) {
                throw new CancellationException();
            }
        }

        @Override
        public void cancel() {
            // The flag is set before the latch is released, so a waiter woken by cancel sees true
            // from isCanceled.
            synchronized (this) {
                _canceled = true;
                _flag.countDown();
            }
        }

        @Override
        public synchronized boolean isCanceled() {
            return _canceled;
        }
    }

    /**
     * Applies one overlay action to a resolved target view. It waits for the target only when the
     * task belongs to a group.
     */
    private static class SimpleActionTask implements Runnable {

        private final OverlayAction _action;
        private final IOverlayView _sender;
        private final boolean _forGroup;
        private final Type _event;
        private final OverlayBindingActionService _bindingService;

        SimpleActionTask(OverlayAction action, IOverlayView sender, Type event, OverlayBindingActionService bindingService, boolean forGroup) {
            _bindingService = bindingService;
            _action = action;
            _sender = sender;
            _forGroup = forGroup;
            _event = event;
        }

        @Override
        public void run() {
            // When no target can be resolved, the action is silently skipped.
            final IOverlayActionTarget target = resolveTarget();
            if (target != null) {
                invokeActionOnTarget(target);
            }
        }

        @SuppressWarnings({ "unchecked" })
        private void invokeActionOnTarget(final IOverlayActionTarget target) {
            final ActionTaskDelegate delegate;

            // Group children block here until the target calls done or cancel. A top-level action
            // returns right after executeAction.
            if (_forGroup) {
                delegate = new BlockingDelegate();
            } else {
                delegate = new NonBlockingDelegate();
            }

            target.executeAction(_action, delegate, _event);

            /*
             * Wait for the finished or canceled call from the actions. In the default implementation they will immediately return. Used to
             * support delay in the execution of groups
             */
            delegate.await();
            // Turning a cancel into CancellationException is what ends the enclosing sequence or
            // parallel loop.
            if (delegate.isCanceled()) {
                throw new CancellationException();
            }
        }

        /**
         * A named target is looked up among the sender's article overlays, and a view that is not
         * an IOverlayActionTarget yields null. The fallback to the sender is taken when either the
         * article or the target id is null, so a sender without an article ignores the target id.
         */
        private IOverlayActionTarget resolveTarget() {
            if ((_sender.getArticle() != null) && (_action.target != null)) {
                final View targetView = _bindingService.getOverlayById(_sender.getArticle(), _action.target);

                if (targetView instanceof IOverlayActionTarget) {
                    return (IOverlayActionTarget) targetView;
                }
            }
            // If the action component does not define a target the action can only be applied on the component it self
            else if (_sender instanceof IOverlayActionTarget) {
                return (IOverlayActionTarget) _sender;
            }

            return null;
        }
    }

    /**
     * Runs its children one after another on the calling thread. Blocking children finish before
     * the next one starts.
     */
    private static class SequenceActionTask implements Runnable {

        private final List<Runnable> _tasks = new ArrayList<Runnable>();
        private final OverlayActionGroup _group;

        SequenceActionTask(OverlayActionGroup group, IOverlayView sender, String overlayId, Type event, OverlayBindingActionService bindingService) {
            _group = group;

            // Unsupported children return null and are dropped, so the sequence just skips them.
            for (BaseOverlayAction action : _group.actions) {
                Runnable task = OverlayActionTasks.internalCreateTaskForAction(action, sender, overlayId, event, bindingService, true);
                if (task != null) {
                    _tasks.add(task);
                }
            }
        }

        @Override
        public void run() {
            if (!_tasks.isEmpty()) {
                try {
                    // A negative count repeats until a child throws CancellationException, zero
                    // runs nothing, and a count of 2 runs the whole list twice. A cancel in any
                    // child abandons the rest of that round and all later rounds.
                    if (_group.loopCount < 0) {
                        while (true) {
                            runActions();
                        }
                    } else {
                        int loopCount = _group.loopCount;
                        while (loopCount > 0) {
                            runActions();
                            --loopCount;
                        }
                    }
                }
                // Use this approach to cancel the execution
                catch (CancellationException exception) {
                }
            }
            // Logged whether the sequence finished, was canceled or had no tasks.
            DpsLog.d(DpsLogCategory.OVERLAYS, "Finished with sequence action %s", _group.toString());
        }

        private void runActions() throws CancellationException {
            for (final Runnable task : _tasks) {
                task.run();
            }
        }
    }

    /**
     * Starts every child on the background executor and returns without waiting for any of them;
     * only a group that loops without end waits for each round to finish.
     */
    public static class ParallelActionTask implements Runnable {

        private final List<Runnable> _tasks = new ArrayList<Runnable>();
        private final OverlayActionGroup _group;
        @Inject
        BackgroundExecutor _backgroundExecutor;

        /**
         * Children are built with forGroup true, so each simple child blocks its own executor
         * thread until its target finishes.
         */
        ParallelActionTask(OverlayActionGroup group, IOverlayView sender, String overlayId, Type event, OverlayBindingActionService bindingService) {
            MainApplication.getApplication().getApplicationGraph().inject(this);
            _group = group;

            for (BaseOverlayAction action : _group.actions) {
                Runnable task = OverlayActionTasks.internalCreateTaskForAction(action, sender, overlayId, event, bindingService, true);
                if (task != null) {
                    _tasks.add(task);
                }
            }
        }

        @Override
        public void run() {
            if (!_tasks.isEmpty()) {
                try {
                    // With a negative loop count each round waits for its children to finish and
                    // the loop repeats until a child is canceled.
                    if (_group.loopCount < 0) {
                        while (true) {
                            runActionsAndWait();
                        }
                    } else {
                        // Finite rounds are posted back to back without waiting, so rounds can
                        // overlap. With loopCount 3 and two children, six runs are queued at once.
                        int loopCount = _group.loopCount;
                        while (loopCount > 0) {
                            runActions();
                            --loopCount;
                        }
                    }
                }
                // Use this approach to cancel the execution
                catch (CancellationException exception) {
                }
            }
            DpsLog.d(DpsLogCategory.OVERLAYS, "Finished with parallel action %s", _group.toString());
        }

        private void runActionsAndWait() throws CancellationException {
            // The latch is sized to the number of children. Each wrapper counts down in finally,
            // so the wait ends even when a child throws.
            final CountDownLatch finished = new CountDownLatch(_tasks.size());
            // A one-element array lets the anonymous runnables report a cancel. The latch's
            // countDown and await make their writes visible to this thread after the wait.
            final boolean[] canceled = new boolean[1];
            for (final Runnable task : _tasks) {
                _backgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.run();
                        } catch (CancellationException exception) {
                            canceled[0] = true;
                        } finally {
                            finished.countDown();
                        }
                    }
                });
            }
            try {
                finished.await();
            } catch (InterruptedException exception) {
                throw new CancellationException();
            }
            // One canceled child ends the endless loop, but only after every child of that round
            // has finished.
            if (canceled[0]) {
                throw new CancellationException();
            }
        }

        /**
         * Fire and forget: a CancellationException from a child is thrown on the executor thread
         * and never reaches this task's catch.
         */
        private void runActions() throws CancellationException {
            for (final Runnable task : _tasks) {
                _backgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        task.run();
                    }
                });
            }
        }
    }

    /**
     * Adds await and isCanceled to ExecutionDelegate. SimpleActionTask calls await after
     * executeAction and then checks isCanceled.
     */
    private interface ActionTaskDelegate extends IOverlayActionTarget.ExecutionDelegate {

        public void await();

        public boolean isCanceled();
    }
}
