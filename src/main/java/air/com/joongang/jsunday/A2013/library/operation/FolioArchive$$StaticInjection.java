/*
 * Fills FolioArchive's static PersistenceManager field. attach resolves the binding, and inject,
 * which must follow it, writes the value into the static field. FolioArchive.getDao reads that
 * field on its first call, so this injection has to run before any archive touches the database.
 */
package air.com.joongang.jsunday.A2013.library.operation;

import air.com.joongang.jsunday.A2013.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A {@code StaticInjection} implementation which satisfies static injection
 * of the {@code @Inject}-annotated static fields in {@code FolioArchive}.
 */
public final class FolioArchive$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("air.com.joongang.jsunday.A2013.persistence.PersistenceManager", air.com.joongang.jsunday.A2013.library.operation.FolioArchive.class);
  }

  @Override public void inject() {
    air.com.joongang.jsunday.A2013.library.operation.FolioArchive._persistenceManager = _persistenceManager.get();
  }
}
