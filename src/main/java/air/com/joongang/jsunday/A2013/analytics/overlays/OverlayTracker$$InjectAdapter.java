/*
 * Gives OverlayTracker its two injected services through Dagger's binding mechanism. attach
 * resolves bindings for FolioViewUtils and TrackerService by their fully qualified keys.
 * getDependencies reports both to the graph as members-injection dependencies. injectMembers then
 * copies their current values into the tracker. attach has to run before injectMembers, because
 * both binding fields stay null until it does.
 */
package air.com.joongang.jsunday.A2013.analytics.overlays;

import air.com.joongang.jsunday.A2013.analytics.TrackerService;
import air.com.joongang.jsunday.A2013.folioview.controller.FolioViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger Members adapter class for dagger injection (auto-generated file)
 * 
 * This file is exposing the {@link TrackerService} and {@link FolioViewUtils} services to this context.
 * 
 */
public final class OverlayTracker$$InjectAdapter extends Binding<OverlayTracker> implements MembersInjector<OverlayTracker>
{
   private Binding<FolioViewUtils> _folioViewUtils;
   private Binding<TrackerService> _trackerService;

   public OverlayTracker$$InjectAdapter()
   {
      // The null provide key, the "members/" key and the false singleton flag make this a
      // members-only binding: it fills in fields of an existing tracker and never builds one.
      super(null, "members/air.com.joongang.jsunday.A2013.analytics.overlays.OverlayTracker", false, air.com.joongang.jsunday.A2013.analytics.overlays.OverlayTracker.class);
   }

   @SuppressWarnings("unchecked")
   @Override
   public void attach(Linker linker)
   {
      _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.folioview.controller.FolioViewUtils", air.com.joongang.jsunday.A2013.analytics.overlays.OverlayTracker.class);
      _trackerService = (Binding<TrackerService>) linker.requestBinding("air.com.joongang.jsunday.A2013.analytics.TrackerService", air.com.joongang.jsunday.A2013.analytics.overlays.OverlayTracker.class);
   }

   @Override
   public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
   {
      injectMembersBindings.add(_folioViewUtils);
      injectMembersBindings.add(_trackerService);
   }

   @Override
   public void injectMembers(air.com.joongang.jsunday.A2013.analytics.overlays.OverlayTracker object)
   {
      // Writes straight into a package-private field and a protected field, so this class has to
      // stay in OverlayTracker's package.
      object._folioViewUtils = _folioViewUtils.get();
      object._trackerService = _trackerService.get();
   }

}
