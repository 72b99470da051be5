/*
 * Provides FileUtils through its no-argument constructor; with no injected fields it needs no
 * attach step, and true marks one shared instance.
 */
package air.com.joongang.jsunday.A2013.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@link Binding} for {@link FileUtils}.
 *
 */
public final class FileUtils$$InjectAdapter extends Binding<FileUtils> implements Provider<FileUtils> {

  public FileUtils$$InjectAdapter() {
    super("air.com.joongang.jsunday.A2013.utils.FileUtils", "members/air.com.joongang.jsunday.A2013.utils.FileUtils", true, FileUtils.class);
  }

  @Override
  public FileUtils get() {
    FileUtils result = new FileUtils();
    return result;
  }
}
