/*
 * Defines an overlay view that takes part in bindings: it publishes signals for events and
 * property changes, applies match bindings with an append flag, and registers or unregisters its
 * children with a binding action service.
 */
package air.com.joongang.jsunday.A2013.content.overlays.binding;

import air.com.joongang.jsunday.A2013.content.overlays.IOverlayView;
import air.com.joongang.jsunday.A2013.foliomodel.MatchOverlayBinding;
import air.com.joongang.jsunday.A2013.foliomodel.OnEventOverlayBinding;
import air.com.joongang.jsunday.A2013.signal.Signal;

public interface IBindableOverlayView extends IOverlayView
    {
        Signal<Event> getEventSignal();

        Signal<PropertyChange> getPropertyChangeSignal();

        void handleMatch(MatchOverlayBinding match, boolean append);

        void registerChildrenForBinding(OverlayBindingActionService bindingService);

        void unregisterChildrenForBinding(OverlayBindingActionService bindingService);

        /**
         * Payload of the event signal, naming the view that raised it and the event type.
         */
        final class Event
        {
            public IBindableOverlayView view;
            public OnEventOverlayBinding.Type type;
        }

        final class PropertyChange
        {
            public IBindableOverlayView view;
            public String name;
            public String value;
        }
    }
