/*
 * Holds a payload and the object that sent it, both set at construction and exposed through
 * getters only.
 */
package air.com.joongang.jsunday.A2013.signal;

public class SignalMessage<T> {

  private T _data;
  private Object _sender;
  
  public SignalMessage(T data, Object sender) {
    _data = data;
    _sender = sender;
  }
  
  public T getData() {
    return _data;
  }
  
  public Object getSender() {
    return _sender;
  }
}
