/*
 * Lets Dagger both create and field-inject Operation. attach resolves OperationManager,
 * SignalFactory and BackgroundExecutor, and getDependencies lists them. get builds an Operation
 * with the no-argument constructor, then injects it. LoadPreview's adapter reuses injectMembers
 * through the members key.
 */
package air.com.joongang.jsunday.A2013.library.operation;

import air.com.joongang.jsunday.A2013.signal.SignalFactory;
import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class Operation$$InjectAdapter extends Binding<Operation> implements MembersInjector<Operation>, Provider<Operation> {
  private Binding<OperationManager> _operationManager;
  private Binding<SignalFactory> _signalFactory;
  private Binding<BackgroundExecutor> _executor;

  public Operation$$InjectAdapter() {
    // Registers both a provide key and a members key, not as a singleton.
    super("air.com.joongang.jsunday.A2013.library.operation.Operation<T>", "members/air.com.joongang.jsunday.A2013.library.operation.Operation", false, Operation.class);
  }

  @Override public void attach(Linker linker) {
    _operationManager = (Binding<OperationManager>) linker.requestBinding("air.com.joongang.jsunday.A2013.library.operation.OperationManager", Operation.class);
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("air.com.joongang.jsunday.A2013.signal.SignalFactory", Operation.class);
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor", Operation.class);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_operationManager);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_executor);
  }

  @Override public Operation get() {
    // Each call returns a new instance; nothing here calls postConstruct.
    Operation result = new Operation();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(Operation object) {
    object._operationManager = _operationManager.get();
    object._signalFactory = _signalFactory.get();
    // This executor is the one resume() uses when it restarts an operation that is not running.
    object._executor = _executor.get();
  }
}
