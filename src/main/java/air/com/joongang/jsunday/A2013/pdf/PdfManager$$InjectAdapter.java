/*
 * A Dagger binding for PdfManager that builds the object with its no-argument constructor and then
 * sets the package-private _backgroundExecutor field. attach looks up the BackgroundExecutor
 * binding and getDependencies reports it as a member-injection dependency. get then runs
 * construction followed by injectMembers.
 */
package air.com.joongang.jsunday.A2013.pdf;

import air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PdfManager$$InjectAdapter extends Binding<PdfManager> implements MembersInjector<PdfManager>, Provider<PdfManager> {
  private Binding<BackgroundExecutor> _backgroundExecutor;

  public PdfManager$$InjectAdapter() {
    // The true flag makes this a singleton binding, matching @Singleton on PdfManager.
    super("air.com.joongang.jsunday.A2013.pdf.PdfManager", "members/air.com.joongang.jsunday.A2013.pdf.PdfManager", true, PdfManager.class);
  }

  @Override
  public void attach(Linker linker) {
    _backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.concurrent.BackgroundExecutor", PdfManager.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings) {
    injectBindings.add(_backgroundExecutor);
  }

  @Override
  public PdfManager get() {
    PdfManager result = new PdfManager();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PdfManager object) {
    object._backgroundExecutor = _backgroundExecutor.get();
  }
}
