/*
 * Dagger binding that builds DirectEntitlementParser objects and fills in their injected members.
 * The constructor registers the provide and members keys, attach looks up the members binding for
 * BaseXmlParser, and getDependencies reports it to the graph. get calls the no-arg constructor and
 * then injectMembers, which hands the object to that supertype binding. attach must run before get
 * or injectMembers, because supertype stays null until then.
 */
package air.com.joongang.jsunday.A2013.entitlement;

import air.com.joongang.jsunday.A2013.utils.BaseXmlParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<DirectEntitlementParser>} implementation which satisfies
 * JIT bindings by delegating to the default implementation.
 */
public final class DirectEntitlementParser$$InjectAdapter 
  extends Binding<DirectEntitlementParser>
  implements MembersInjector<DirectEntitlementParser>, Provider<DirectEntitlementParser> {

  /**
   * Members-injection binding for the BaseXmlParser superclass; it is null until attach runs.
   */
  private Binding<BaseXmlParser> supertype;

  public DirectEntitlementParser$$InjectAdapter() {
    super("air.com.joongang.jsunday.A2013.entitlement.DirectEntitlementParser", "members/air.com.joongang.jsunday.A2013.entitlement.DirectEntitlementParser", true, DirectEntitlementParser.class);
  }

  @Override
  public void attach(Linker linker) {
    // The false flag lets BaseXmlParser have no injectable members without failing the lookup.
    supertype = (Binding<BaseXmlParser>) linker.requestBinding(
        "members/air.com.joongang.jsunday.A2013.utils.BaseXmlParser", DirectEntitlementParser.class, false, true);
  }

  @Override
  public void getDependencies(
      Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // This binding is only used to fill in fields, so it goes in the members set and not the get
    // set.
    injectMembersBindings.add(supertype);
  }

  @Override
  public DirectEntitlementParser get() {
    DirectEntitlementParser result = new DirectEntitlementParser();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DirectEntitlementParser object) {
    // The parser class adds no injected members of its own, so only the supertype's members are
    // filled in.
    supertype.injectMembers(object);
  }

}
