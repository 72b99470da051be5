/*
 * Declares a target that executes an overlay action for a triggering event and reports back
 * through a delegate offering done and cancel callbacks.
 */
package air.com.joongang.jsunday.A2013.content.overlays.binding;

import air.com.joongang.jsunday.A2013.foliomodel.OnEventOverlayBinding;
import air.com.joongang.jsunday.A2013.foliomodel.OverlayAction;

public interface IOverlayActionTarget
    {
        void executeAction(OverlayAction action, ExecutionDelegate delegate, OnEventOverlayBinding.Type triggeringEvent);

        interface ExecutionDelegate
        {
            void done();

            void cancel();
        }
    }
