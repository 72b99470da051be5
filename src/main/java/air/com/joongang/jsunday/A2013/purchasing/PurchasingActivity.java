package air.com.joongang.jsunday.A2013.purchasing;

import air.com.joongang.jsunday.A2013.utils.DpsActivity;

/**
 * Base of the activities purchases start from: the store shows its purchase screen over the
 * activity. As a DpsActivity it is MainApplication's current activity while in front. The billing
 * service answers the purchase call itself, which waits for it off the main thread, so no store
 * result comes back through onActivityResult.
 */
public class PurchasingActivity extends DpsActivity {
}
