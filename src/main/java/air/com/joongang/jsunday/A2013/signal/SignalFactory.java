/*
 * Creates signals that keep their handlers in a WeakHashMap keyed by handler, where the value
 * flags a once-only handler. add, addOnce, remove and removeAll lock the signal. dispatch
 * snapshots the handlers under the same lock, drops the once-only entries, and then calls the
 * handlers outside the lock, so a handler may change the signal during dispatch.
 */
package air.com.joongang.jsunday.A2013.signal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SignalFactory {

  @Inject
  public SignalFactory() {

  }
  
  public <T> SignalImpl<T> createSignal() {
    return new SignalImpl<T>();
  }
    
  public static class SignalImpl<T> implements Signal<T> {
    
    /**
     * Keys are weak, so a handler that only the signal still references can be collected and
     * silently stop being called; call order is not defined.
     */
    private WeakHashMap<Handler<T>, Boolean> _listeners;

    private SignalImpl() {
      _listeners = new WeakHashMap<Handler<T>, Boolean>();
    }

    @Override
    public void add(Handler<T> listener) {
      synchronized (this) {
        // Putting an existing handler again only replaces its flag, so calling add after addOnce
        // makes that handler permanent.
        _listeners.put(listener, false);
      }
    }
    
    @Override
    public void addOnce(Handler<T> listener) {
      synchronized (this) {
        _listeners.put(listener, true);
      }
    }

    @Override
    public void remove(Handler<T> listener) {
      synchronized (this) {
        _listeners.remove(listener);
      }
    }

    @Override
    public void removeAll() {
      synchronized (this) {
        _listeners.clear();
      }
    }

    public void dispatch(T data) {
      // copy handlers to defend against modification during dispatch
      List<Handler<T>> listeners = new ArrayList<Handler<T>>();
      synchronized (this) {
        Iterator<Map.Entry<Handler<T>, Boolean>> i = _listeners.entrySet().iterator();
        while (i.hasNext()) {
          Map.Entry<Handler<T>, Boolean> entry = i.next();
          listeners.add(entry.getKey());
          if (entry.getValue()) {
            i.remove();
          }
        }
      }
      // Handlers run on the dispatching thread; if one throws, the rest are skipped, and any
      // once-only entries are already gone.
      for (Handler<T> listener : listeners) {
        listener.onDispatch(data);
      }
    }
  }  
}
