package air.com.joongang.jsunday.A2013.purchasing;

import air.com.joongang.jsunday.A2013.MainApplication;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * The observer of the Amazon store: it receives the store's answers, which come back apart from
 * the requests, and hands each to the caller waiting for the answer to its request id. An answer
 * may come before the caller waits for it.
 */
public class AmazonPurchasingManager extends BasePurchasingObserver {

  /**
   * Holds one queue per request id. Whichever side comes first makes it, the waiting caller or the
   * store's answer. All access is synchronized on the map.
   */
  private final Map<String, BlockingQueue<Object>> _answers = new HashMap<String, BlockingQueue<Object>>();

  public AmazonPurchasingManager() {
    super(MainApplication.getAppContext());
  }

  /**
   * Waits for the answer to the request.
   */
  @SuppressWarnings("unchecked")
  public <T> T waitForResponse(String requestId) throws InterruptedException {
    // take blocks until the answer is added. The entry is removed only afterwards, so an answer
    // that arrived first is still found.
    T answer = (T) getQueue(requestId).take();
    synchronized (_answers) {
      _answers.remove(requestId);
    }
    return answer;
  }

  @Override
  public void onItemDataResponse(ItemDataResponse response) {
    getQueue(response.getRequestId()).add(response);
  }

  @Override
  public void onPurchaseResponse(PurchaseResponse response) {
    getQueue(response.getRequestId()).add(response);
  }

  @Override
  public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
    getQueue(response.getRequestId()).add(response);
  }

  private BlockingQueue<Object> getQueue(String requestId) {
    synchronized (_answers) {
      BlockingQueue<Object> queue = _answers.get(requestId);
      if (queue == null) {
        // Capacity one: a request gets one answer. If a second answer arrives for the same id
        // before the first is taken, add throws IllegalStateException.
        queue = new ArrayBlockingQueue<Object>(1);
        _answers.put(requestId, queue);
      }
      return queue;
    }
  }
}
