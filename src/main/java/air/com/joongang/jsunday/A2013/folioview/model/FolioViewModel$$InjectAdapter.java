/*
 * Lets the injection graph construct FolioViewModel. attach looks up bindings for
 * OverlayBindingActionService and SignalFactory, getDependencies lists both as constructor
 * dependencies, and get passes their instances to the constructor. attach must run before get, or
 * both binding fields are still null.
 */
package air.com.joongang.jsunday.A2013.folioview.model;

import air.com.joongang.jsunday.A2013.content.overlays.binding.OverlayBindingActionService;
import air.com.joongang.jsunday.A2013.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger injector for the air.com.joongang.jsunday.A2013.folioview.model.FolioViewModel class.
 */
public final class FolioViewModel$$InjectAdapter extends Binding<FolioViewModel>
    implements Provider<FolioViewModel> {
  private Binding<OverlayBindingActionService> bindingService;
  private Binding<SignalFactory> signalFactory;

  public FolioViewModel$$InjectAdapter() {
    // The true flag marks this binding as a singleton, matching the @Singleton annotation on
    // FolioViewModel.
    super("air.com.joongang.jsunday.A2013.folioview.model.FolioViewModel", "members/air.com.joongang.jsunday.A2013.folioview.model.FolioViewModel", true, FolioViewModel.class);
  }

  @Override
  public void attach(Linker linker) {
    bindingService = (Binding<OverlayBindingActionService>) linker.requestBinding("air.com.joongang.jsunday.A2013.content.overlays.binding.OverlayBindingActionService", FolioViewModel.class);
    signalFactory = (Binding<SignalFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.signal.SignalFactory", FolioViewModel.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings go into getBindings rather than injectMembersBindings, because they are
    // constructor arguments, not injected fields.
    getBindings.add(bindingService);
    getBindings.add(signalFactory);
  }

  @Override
  public FolioViewModel get() {
    return new FolioViewModel(bindingService.get(), signalFactory.get());
  }
}
