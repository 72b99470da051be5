package air.com.joongang.jsunday.A2013.analytics;

import air.com.joongang.jsunday.A2013.folioview.controller.FolioViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code air.com.joongang.jsunday.A2013.analytics.AnalyticsFolioController}.  This binding
 * specifies how an instance of {@code AnalyticsFolioController} should be
 * created, including its dependencies and how they should be created. It can
 * be used for constructing instances and satisfying member injections.
 *
 */
public final class AnalyticsFolioController$$InjectAdapter
    extends Binding<AnalyticsFolioController>
    implements MembersInjector<AnalyticsFolioController>, Provider<AnalyticsFolioController> {
  /**
   * Both set by attach() and must be linked before injectMembers() or get().
   */
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<TrackerService> _trackerService;

  public AnalyticsFolioController$$InjectAdapter() {
    // Provides key and members key both name the controller; true marks it singleton, matching
    // @Singleton on the class.
    super("air.com.joongang.jsunday.A2013.analytics.AnalyticsFolioController", "members/air.com.joongang.jsunday.A2013.analytics.AnalyticsFolioController", true, AnalyticsFolioController.class);
  }
  /**
   * Requests the bindings this binding depends on from the linker.
   */
  @Override public void attach(Linker linker) {
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.folioview.controller.FolioViewUtils", AnalyticsFolioController.class);
    _trackerService = (Binding<TrackerService>) linker.requestBinding("air.com.joongang.jsunday.A2013.analytics.TrackerService", AnalyticsFolioController.class);
  }
  /**
   * Collects other bindings that this binding depends on.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both dependencies are injected fields, so they go only in the members set, none in the
    // constructor set.
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(_trackerService);
  }
  /**
   * Injects the member fields of the given instance.
   */
  @Override public void injectMembers(AnalyticsFolioController object) {
    object._folioViewUtils = _folioViewUtils.get();
    // Field order does not matter; neither value is used during injection.
    object._trackerService = _trackerService.get();
  }
  /**
   * Constructs an instance and injects its members.
   */
  @Override public AnalyticsFolioController get() {
    // Constructed with defaults (-1 indices, MAX_VALUE pages) before fields are injected.
    AnalyticsFolioController result = new AnalyticsFolioController();
    injectMembers(result);
    return result;
  }
}
