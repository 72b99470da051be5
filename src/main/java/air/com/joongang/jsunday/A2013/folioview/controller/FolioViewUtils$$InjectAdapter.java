/*
 * Lets Dagger build FolioViewUtils by calling its no-argument constructor; there are no instance
 * fields to inject.
 */
package air.com.joongang.jsunday.A2013.folioview.controller;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class FolioViewUtils$$InjectAdapter extends Binding<FolioViewUtils> implements Provider<FolioViewUtils> {

  public FolioViewUtils$$InjectAdapter() {
    // The two key strings identify the type for provision and for member injection, and true marks
    // the binding as a singleton.
    super("air.com.joongang.jsunday.A2013.folioview.controller.FolioViewUtils", "members/air.com.joongang.jsunday.A2013.folioview.controller.FolioViewUtils", true, FolioViewUtils.class);
  }

  @Override
  public FolioViewUtils get() {
    return new FolioViewUtils();
  }

}
