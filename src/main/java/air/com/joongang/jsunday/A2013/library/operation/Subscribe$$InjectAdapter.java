/*
 * Dagger members injector for Subscribe. attach asks the linker for the EntitlementService
 * binding, the FolioFactory binding and the members binding of the Operation supertype.
 * getDependencies reports those three as members-injection dependencies. injectMembers fills
 * Subscribe's two fields and then hands the object to the supertype binding, so Operation's own
 * fields are injected too. attach must run before injectMembers, because the three binding fields
 * stay null until then.
 */
package air.com.joongang.jsunday.A2013.library.operation;

import air.com.joongang.jsunday.A2013.entitlement.EntitlementService;
import air.com.joongang.jsunday.A2013.model.FolioFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link Subscribe}'s members.
 */
public final class Subscribe$$InjectAdapter
    extends
        Binding<Subscribe>
    implements
        MembersInjector<Subscribe> {

    private Binding<EntitlementService> _entitlementService;
    private Binding<FolioFactory> _folioFactory;
    private Binding<Operation> supertype;

    public Subscribe$$InjectAdapter() {
        // The key has the members/ prefix because this binding only injects fields into an
        // existing instance. The null provide key and false singleton flag mean it never creates
        // instances itself.
        super(null, "members/air.com.joongang.jsunday.A2013.library.operation.Subscribe", false, Subscribe.class);
    }

    @Override
    public void attach(Linker linker) {
        _entitlementService = (Binding<EntitlementService>)linker.requestBinding("air.com.joongang.jsunday.A2013.entitlement.EntitlementService",
                Subscribe.class);
        _folioFactory = (Binding<FolioFactory>)linker.requestBinding("air.com.joongang.jsunday.A2013.model.FolioFactory", Subscribe.class);
        // The extra arguments let the Operation members binding resolve even when Operation
        // declares no injected members of its own.
        supertype = (Binding<Operation>)linker.requestBinding("members/air.com.joongang.jsunday.A2013.library.operation.Operation",
                Subscribe.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_folioFactory);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(Subscribe object) {
        // Fields are assigned directly, so Subscribe's injected fields must stay visible within
        // this package.
        object._entitlementService = _entitlementService.get();
        object._folioFactory = _folioFactory.get();
        supertype.injectMembers(object);
    }

}
