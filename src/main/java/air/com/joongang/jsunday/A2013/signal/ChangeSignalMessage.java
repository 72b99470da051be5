/*
 * Signal payload that carries a previous value; the new value is stored as the base message's
 * data.
 */
package air.com.joongang.jsunday.A2013.signal;

public class ChangeSignalMessage<T> extends SignalMessage<T> {

  private T _oldValue;

  public ChangeSignalMessage(T oldValue, T newValue, Object sender) {
    super(newValue, sender);
    _oldValue = oldValue;
  }
  
  public T getNewValue() {
    return getData();
  }
  
  public T getOldValue() {
    return _oldValue;
  }
}
