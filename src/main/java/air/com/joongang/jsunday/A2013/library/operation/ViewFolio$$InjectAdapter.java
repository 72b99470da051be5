/*
 * Dagger members injector for ViewFolio. attach looks up the FolioOpenController binding and the
 * members binding of the Operation supertype, and getDependencies lists both as members-injection
 * dependencies. injectMembers sets the controller field and then lets the supertype binding inject
 * Operation's fields.
 */
package air.com.joongang.jsunday.A2013.library.operation;

import air.com.joongang.jsunday.A2013.library.FolioOpenController;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link ViewFolio}'s members.
 */
public final class ViewFolio$$InjectAdapter
    extends
        Binding<ViewFolio>
    implements
        MembersInjector<ViewFolio> {

    private Binding<FolioOpenController> _folioOpenController;
    private Binding<Operation> supertype;

    public ViewFolio$$InjectAdapter() {
        super(null, "members/air.com.joongang.jsunday.A2013.library.operation.ViewFolio", false, ViewFolio.class);
    }

    @Override
    public void attach(Linker linker) {
        _folioOpenController = (Binding<FolioOpenController>)linker.requestBinding("air.com.joongang.jsunday.A2013.library.FolioOpenController",
                ViewFolio.class);
        // Used last in injectMembers, so ViewFolio's own field is set before Operation's fields
        // are injected.
        supertype = (Binding<Operation>)linker.requestBinding("members/air.com.joongang.jsunday.A2013.library.operation.Operation",
                ViewFolio.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_folioOpenController);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(ViewFolio object) {
        object._folioOpenController = _folioOpenController.get();
        supertype.injectMembers(object);
    }

}
