package air.com.joongang.jsunday.A2013.analytics;

import air.com.joongang.jsunday.A2013.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The usage-tracking opt-in prompt of the library screens.
 */
@Singleton
public class TrackerServiceUtils {

	/**
	 * Each answer from the prompt is written here. Being a singleton, every screen shares this
	 * instance.
	 */
	private final TrackerService _trackerService;

	@Inject
	public TrackerServiceUtils(TrackerService trackerService) {
		_trackerService = trackerService;
	}

	/**
	 * Asks whether the app may track its usage. The dialog cannot be cancelled, so the user
	 * answers, and the answer becomes the tracking state.
	 */
	public void showEnableUsageTrackerPrompt(Activity activity) {
		// Both buttons set a definite answer. With setCancelable(false), the back key cannot close
		// the dialog without one.
		new AlertDialog.Builder(activity)
				.setTitle(R.string.usage_tracker_prompt_title)
				.setMessage(R.string.usage_tracker_prompt_message)
				.setCancelable(false)
				.setPositiveButton(R.string.usage_tracker_prompt_allow, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						_trackerService.setTrackerEnabled(true);
					}
				})
				.setNegativeButton(R.string.usage_tracker_prompt_deny, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						_trackerService.setTrackerEnabled(false);
					}
				})
				.show();
	}
}
