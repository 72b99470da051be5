/*
 * Builds alert dialogs on the current activity and guards downloads on metered networks. The check
 * runs the proceed action directly when the user has opted out of warnings or the network is not
 * metered. Otherwise it shows a three-button confirmation on the UI thread. The collaborators are
 * injected into fields after construction.
 */
package air.com.joongang.jsunday.A2013.utils;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.R;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils;

import android.app.AlertDialog;
import android.content.DialogInterface;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AlertUtils {
	@Inject NetworkUtils _networkUtils;
	@Inject PreferencesService _preferencesService;
	@Inject ThreadUtils _threadUtils;
	
	@Inject
	public AlertUtils() {
	}
	
	/**
	 * Returns null and logs an error when there is no current activity, so every caller must
	 * null-check the result.
	 */
	public AlertDialog.Builder createAlertBuilder() {
		AlertDialog.Builder builder;
		
		if (MainApplication.getCurrentActivity() != null)
			builder = new AlertDialog.Builder(MainApplication.getCurrentActivity());
		else {
			DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot create dialog because the currentActivity is null");
			builder = null;
		}
		
		return builder;
	}
	
	public void warnUserIfMeteredConnectionBeforeDownload(final Runnable positiveRunnable, final Runnable negativeRunnable) {
		// The preference is tested first, so the network is not queried once the user has opted
		// out. In this branch positiveRunnable runs on the calling thread, not the UI thread.
		if ((_preferencesService.getBoolean(R.string.dont_warn_about_metered_connection, false))||(_networkUtils.isNetworkMetered() == false))
			positiveRunnable.run();
		else {
			
			// Android dialogs have to be created and shown on the main thread.
			_threadUtils.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Without a current activity no dialog can be shown, so the download is treated as cancelled.
					AlertDialog.Builder builder = createAlertBuilder();
					if (builder == null) {
						if (negativeRunnable != null)
							negativeRunnable.run();
						return;
					}
		
					builder.setTitle(R.string.metered_warning_title);
					builder.setMessage(R.string.metered_warning_message);
					// With cancel disabled, back presses and outside taps cannot close the dialog,
					// so the user must pick one of the three buttons.
					builder.setCancelable(false);
		
					builder.setPositiveButton(R.string.action_proceed, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							positiveRunnable.run();
							dialog.dismiss();
						}
					});
		
					builder.setNeutralButton(R.string.action_do_not_warn, new DialogInterface.OnClickListener() {
		
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The opt-out is saved before proceeding, so later calls skip the
							// dialog.
							_preferencesService.setBoolean(R.string.dont_warn_about_metered_connection, true);
							positiveRunnable.run();
							dialog.dismiss();
						}
					});
					builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
		
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// negativeRunnable may be null; positiveRunnable is called without a
							// null check and must not be null.
							if (negativeRunnable != null)
								negativeRunnable.run();
							dialog.dismiss();
						}
					});
		
					builder.show();
				}
			});
		}
	}
}
