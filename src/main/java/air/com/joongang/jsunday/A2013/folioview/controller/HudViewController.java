/*
 * Shows and hides the activity's action bar and system bars as a heads-up display over folio
 * content. showHud reveals the bars and posts a task on the content view that calls hideHud after
 * three seconds; hideHud hides them and cancels any pending task. Only one task is tracked at a
 * time, because starting a new one first cancels the last. The activity is held weakly, and once
 * it is gone initWithFolio, hideHud and showHud skip their work and hudIsVisible returns false.
 */
package air.com.joongang.jsunday.A2013.folioview.controller;

import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.library.model.Marketplace;
import air.com.joongang.jsunday.A2013.model.Folio;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

public class HudViewController
{
	/**
	 * A fresh instance is posted on each start, so removeCallbacks can target exactly the pending
	 * one.
	 */
	static final class HudTimerTask implements Runnable
	{
		private final HudViewController _controller;
		
		HudTimerTask(HudViewController controller)
		{
			_controller = controller;
		}

		@Override
		public void run()
		{
			_controller.hideHud();
		}
	}
	
	/**
	 * Holds the pending hide task, or null when none is posted; it is changed under this object's
	 * lock in start and stop.
	 */
	private Runnable _hudTimerTask = null;
	/**
	 * Held weakly, so this controller does not by itself keep the activity from being collected.
	 */
	private final WeakReference<Activity> _activity;
	private final SettingsService _settingsService;
	
	/**
	 * Initializes an instance of <code>HudViewController</code> with the specified <code>Activity</code>.
	 */
	HudViewController(Activity activity, SettingsService settingsService)
	{
		// Rejecting null here surfaces the error at construction instead of as a HUD that silently
		// never appears.
		if (activity == null)
		{
			throw new NullPointerException("Expected a non-null activity!");
		}
		_activity = new WeakReference<Activity>(activity);
		_settingsService = settingsService;
	}
	
	public void initWithFolio(Folio folio)
	{
		Activity activity = _activity.get();
		if (activity != null)
		{
			// requestWindowFeature must be called before the activity's content is set, so this
			// method has to run early in the activity's setup.
			activity.requestWindowFeature(Window.FEATURE_ACTION_BAR);
			
			ActionBar actionBar = activity.getActionBar();
			// Up navigation is enabled for every marketplace except SAMSUNG.
			if (_settingsService.getMarketplace() != Marketplace.SAMSUNG)
			{
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
			
			actionBar.setTitle(folio.getMagazineTitle());
			actionBar.setSubtitle(folio.getFolioNumber());
		}
	}
	
	public synchronized void startHudTimer()
	{
		// The earlier task is cancelled first, so only one hide is ever pending.
		stopHudTimer();
		
		_hudTimerTask = new HudTimerTask(this);
		View contentView = getContentView();
		// The HUD hides 3000 ms after this call unless it is stopped or restarted first.
		contentView.postDelayed(_hudTimerTask, 3000);
	}
	
	/**
	 * Cancels the HUD hide timer if there is an active one running.
	 */
	public synchronized void stopHudTimer()
	{
		if (_hudTimerTask != null)
		{
			View contentView = getContentView();
			contentView.removeCallbacks(_hudTimerTask);
			// Clearing the field makes a later stop a no-op.
			_hudTimerTask = null;
		}
	}
	
	/**
	 * Hides the action bar.
	 */
	@SuppressLint("InlinedApi")
	public void hideHud()
	{
		final Activity activity = _activity.get();
		if (activity != null)
		{
			activity.getActionBar().hide();
		}
		
		View contentView = getContentView();
		if (contentView != null)
		{
			// KitKat and later also hide the navigation bar using immersive mode. Versions above
			// ICE_CREAM_SANDWICH_MR1 only go fullscreen, and older versions change no system UI
			// flags.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				        | View.SYSTEM_UI_FLAG_FULLSCREEN
				        | View.SYSTEM_UI_FLAG_LOW_PROFILE
				        | View.SYSTEM_UI_FLAG_IMMERSIVE);
				// The window fullscreen flag is added only while the activity has focus.
				if (activity.hasWindowFocus())
				{
					activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			}
			else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			{
				contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				        | View.SYSTEM_UI_FLAG_FULLSCREEN);
				
				if (activity.hasWindowFocus())
				{
					activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			}
			
			// A manual hide also cancels any pending task, so the timer cannot fire afterwards.
			stopHudTimer();
		}
	}
	
	/**
	 * Shows the action bar.
	 */
	@SuppressLint("InlinedApi")
	public void showHud()
	{
		Activity activity = _activity.get();
		if (activity != null)
		{
			ActionBar actionBar = activity.getActionBar();
			actionBar.show();
			
			// Clears the window fullscreen flag that hideHud may have set.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			{
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
		
		View contentView = getContentView();
		if (contentView != null)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				// The layout flags stay set while the bars are shown, so content keeps its
				// fullscreen layout and does not jump when they hide again.
				contentView.setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE
		                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
		                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			}
			else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			{
				contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			}
			
			// Every show re-arms the auto-hide and restarts the three-second countdown.
			startHudTimer();
		}
	}
	
	public boolean hudIsVisible()
	{
		Activity activity = _activity.get();
		// Once the activity is gone, the HUD counts as hidden.
		return (activity != null) ? activity.getActionBar().isShowing() : false;
	}
	
	private View getContentView()
	{
		Activity activity = _activity.get();
		// android.R.id.content is the root container of the activity's content; this returns null
		// when the activity has been collected.
		return (activity == null) ? null : activity.findViewById(android.R.id.content);
	}
}
