/*
 * Handler registry contract: handlers are added permanently or for one dispatch only, and removed
 * singly or all together.
 */
package air.com.joongang.jsunday.A2013.signal;

public interface Signal<T> {

  public interface Handler<T> {
    public void onDispatch(T data);
  }

  public void add(Handler<T> listener);

  public void addOnce(Handler<T> listener);

  public void remove(Handler<T> listener);

  public void removeAll();
}
