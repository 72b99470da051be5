package air.com.joongang.jsunday.A2013.purchasing;

import air.com.joongang.jsunday.A2013.MainApplication;

import android.app.Activity;

/**
 * Base of the activities purchases start from: the store shows its purchase screen over the
 * activity. While the activity is in front it is MainApplication's current activity. The billing
 * service answers the purchase call itself, which waits for it off the main thread, so no store
 * result comes back through onActivityResult.
 */
public class PurchasingActivity extends Activity {

  @Override
  protected void onResume() {
    super.onResume();
    MainApplication.setCurrentActivity(this);
  }

  @Override
  protected void onPause() {
    MainApplication.setCurrentActivity(null);
    super.onPause();
  }
}
