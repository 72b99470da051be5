/*
 * Supplies FolioViewGestureDetector instances through Dagger: attach must run first to look up the
 * Context and FolioViewGestureListener bindings, getDependencies reports both to the graph, and
 * get builds a detector from their current values.
 */
package air.com.joongang.jsunday.A2013.folioview.gesture;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class FolioViewGestureDetector$$InjectAdapter extends Binding<FolioViewGestureDetector>
        implements Provider<FolioViewGestureDetector>
{
    private Binding<Context> context;
    private Binding<FolioViewGestureListener> listener;

    public FolioViewGestureDetector$$InjectAdapter()
    {
        // Registers the class under its provide key and members key, marked as a singleton
        // binding, with the detector class as the requester.
        super("air.com.joongang.jsunday.A2013.folioview.gesture.FolioViewGestureDetector",
                "members/air.com.joongang.jsunday.A2013.folioview.gesture.FolioViewGestureDetector", true,
                FolioViewGestureDetector.class);
    }

    @Override
    public void attach(Linker linker)
    {
        context = (Binding<Context>) linker.requestBinding("android.content.Context",
                FolioViewGestureDetector.class);
        listener = (Binding<FolioViewGestureListener>) linker
                .requestBinding("air.com.joongang.jsunday.A2013.folioview.gesture.FolioViewGestureListener",
                        FolioViewGestureDetector.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> injectBindings, Set<Binding<?>> moduleBindings)
    {
        injectBindings.add(context);
        injectBindings.add(listener);
    }

    @Override
    public FolioViewGestureDetector get()
    {
        // Calls each binding's get, so attach must have filled both fields or this throws a
        // NullPointerException.
        return new FolioViewGestureDetector(context.get(), listener.get());
    }

}
