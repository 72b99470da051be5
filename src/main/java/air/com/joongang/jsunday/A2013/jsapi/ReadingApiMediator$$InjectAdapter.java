/*
 * Injects the seven API fields of ReadingApiMediator from the object graph, then hands the same
 * object to the binding for JsApiMediator's members. The linker first calls attach to resolve each
 * key into a binding. getDependencies then reports those bindings so the graph can check them.
 * injectMembers reads values from them, so it needs attach to have run first, or it finds null
 * bindings. No key for provision is given, so this adapter fills the fields of an instance built
 * elsewhere but never builds one.
 */
package air.com.joongang.jsunday.A2013.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code
 * ReadingApiMediator}
 */
public final class ReadingApiMediator$$InjectAdapter
    extends
      Binding<ReadingApiMediator>
    implements
      MembersInjector<ReadingApiMediator> {
  /**
   * Each field holds the graph's binding for one injected type; attach sets it and injectMembers
   * reads it.
   */
  private Binding<TransactionApi> _transactionApi;
  private Binding<DialogApi> _dialogApi;
  private Binding<DeviceApi> _deviceApi;
  private Binding<ConfigurationApi> _configurationApi;
  private Binding<AnalyticsApi> _analyticsApi;
  private Binding<ReadingApi> _readingApi;
  private Binding<FolioDataApi> _folioDataApi;
  /**
   * Binding that injects the members declared on JsApiMediator, so fields inherited from the
   * parent are filled as well.
   */
  private Binding<JsApiMediator> supertype;

  public ReadingApiMediator$$InjectAdapter() {
    // A null provide key with only a members key means the graph can use this adapter only to
    // inject an existing ReadingApiMediator; false marks it as not a singleton.
    super(null, "members/air.com.joongang.jsunday.A2013.jsapi.ReadingApiMediator", false, ReadingApiMediator.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _transactionApi = (Binding<TransactionApi>) linker.requestBinding("air.com.joongang.jsunday.A2013.jsapi.TransactionApi", ReadingApiMediator.class);
    _dialogApi = (Binding<DialogApi>) linker.requestBinding("air.com.joongang.jsunday.A2013.jsapi.DialogApi", ReadingApiMediator.class);
    _deviceApi = (Binding<DeviceApi>) linker.requestBinding("air.com.joongang.jsunday.A2013.jsapi.DeviceApi", ReadingApiMediator.class);
    _configurationApi = (Binding<ConfigurationApi>) linker.requestBinding("air.com.joongang.jsunday.A2013.jsapi.ConfigurationApi", ReadingApiMediator.class);
    _analyticsApi = (Binding<AnalyticsApi>) linker.requestBinding("air.com.joongang.jsunday.A2013.jsapi.AnalyticsApi", ReadingApiMediator.class);
    _readingApi = (Binding<ReadingApi>) linker.requestBinding("air.com.joongang.jsunday.A2013.jsapi.ReadingApi", ReadingApiMediator.class);
    _folioDataApi = (Binding<FolioDataApi>) linker.requestBinding("air.com.joongang.jsunday.A2013.jsapi.FolioDataApi", ReadingApiMediator.class);
    // The members key requests the parent's field injector rather than a provider of
    // JsApiMediator.
    supertype = (Binding<JsApiMediator>) linker.requestBinding("members/air.com.joongang.jsunday.A2013.jsapi.JsApiMediator", ReadingApiMediator.class, false, true);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All eight bindings, the parent's included, are reported as member-injection dependencies,
    // since none of them is needed to construct the object.
    injectMembersBindings.add(_transactionApi);
    injectMembersBindings.add(_dialogApi);
    injectMembersBindings.add(_deviceApi);
    injectMembersBindings.add(_configurationApi);
    injectMembersBindings.add(_analyticsApi);
    injectMembersBindings.add(_readingApi);
    injectMembersBindings.add(_folioDataApi);
    injectMembersBindings.add(supertype);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void injectMembers(ReadingApiMediator object) {
    // Fields are assigned directly, which works because they are package-private in the same
    // package; the parent's members are injected last, after the seven subclass fields.
    object._transactionApi = _transactionApi.get();
    object._dialogApi = _dialogApi.get();
    object._deviceApi = _deviceApi.get();
    object._configurationApi = _configurationApi.get();
    object._analyticsApi = _analyticsApi.get();
    object._readingApi = _readingApi.get();
    object._folioDataApi = _folioDataApi.get();
    supertype.injectMembers(object);
  }

}
