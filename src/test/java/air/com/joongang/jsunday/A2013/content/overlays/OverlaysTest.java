package air.com.joongang.jsunday.A2013.content.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.com.joongang.jsunday.A2013.R;
import air.com.joongang.jsunday.A2013.ViewTrees;
import air.com.joongang.jsunday.A2013.content.MediaPlaybackManager;
import air.com.joongang.jsunday.A2013.content.delegates.IPlayable.PlayState;
import air.com.joongang.jsunday.A2013.foliomodel.AudioOverlay;
import air.com.joongang.jsunday.A2013.foliomodel.VideoOverlay;
import air.com.joongang.jsunday.A2013.folioview.ReaderTestBase;
import air.com.joongang.jsunday.A2013.folioview.controller.NavigationController;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The overlays of the sample folio's pages, used in the reader: the cover's button and web link,
 * the guide's slideshow, panning image and scrollable frame, the media page's videos and sound (its
 * navto link: FolioActivityTest). The device's media player plays the files there are and cannot
 * open a missing one.
 */
public class OverlaysTest extends ReaderTestBase {

	private final Application _app = RuntimeEnvironment.getApplication();

	@Test
	public void theCoversButtonChangesTheBoxAndItsWebLinkAsksBeforeLeaving() throws Exception {
		View box = overlay("Box");
		assertEquals("first", shownState(box));
		tap(overlay("Show the second state"));
		// The state changes on the main looper after the tap, so this waits rather than checks.
		awaitUntil("the box shows its second state", () -> "second".equals(shownState(box)));

		// A link out of the app asks first; the device has a browser for it.
		tap(overlay("Web site"));
		awaitUntil("the app asks before leaving", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog question = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(_app.getString(R.string.detectedExternalLinkTitle), shadowOf(question).getTitle().toString());
		// Nothing is opened before the user answers.
		assertNull(shadowOf(_app).getNextStartedActivity());
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com/"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		// Robolectric matches this resolve info only for an equal intent, so another URL or action
		// would find no browser.
		shadowOf(_app.getPackageManager()).addResolveInfoForIntent(view, browser);
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the click posted, which starts the browser activity.
		ShadowLooper.idleMainLooper();
		Intent opened = shadowOf(_app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://www.example.com/", opened.getDataString());
	}

	@Test
	public void theGuidesSlideshowPlaysAndItsPanAndFrameScroll() throws Exception {
		goTo("guide");
		View slides = overlay("Slides");
		// On its timer from the first slide, stopping at the last.
		awaitUntil("the slideshow shows its second slide", () -> "slide2".equals(shownState(slides)));
		awaitUntil("the slideshow shows its third slide", () -> "slide3".equals(shownState(slides)));
		// A second more without touch still shows the last slide: the show does not wrap on its
		// timer.
		letRun(1000);
		assertEquals("slide3", shownState(slides));
		// A tap shows the next slide, from the last the first.
		tap(slides);
		awaitUntil("a tap shows the first slide", () -> "slide1".equals(shownState(slides)));
		tap(slides);
		awaitUntil("a tap shows the second slide", () -> "slide2".equals(shownState(slides)));

		// The panning image moves once a tap has turned it on; the frame moves at once.
		View pan = overlay("Panning image");
		int panX = pan.getScrollX(), panY = pan.getScrollY();
		tap(pan);
		// Dragging up and left by a third of its size moves the content so both scroll values
		// grow.
		swipe(pan, -pan.getWidth() / 3, -pan.getHeight() / 3);
		awaitUntil("the image pans", () -> pan.getScrollX() > panX && pan.getScrollY() > panY);
		View frame = overlay("Scrolling frame");
		swipe(frame, -frame.getWidth() / 3, -frame.getHeight() / 3);
		awaitUntil("the frame scrolls", () -> frame.getScrollX() > 0 && frame.getScrollY() > 0);
		// The overlays' gestures must not turn the page: the reader stays on the guide.
		assertEquals(article("guide").getIndex(), _folio.getScrollPosition().getFocusIndex());
	}

	@Test
	public void videosPlayPauseGoFullScreenAndBackOrFailWhenMissing() throws Exception {
		goTo("media");
		VideoOverlayView video = (VideoOverlayView) overlay("Video");
		// Registered before the first tap, so the shadow player knows the file and its 1000 ms
		// length when it opens it.
		devicePlays(video, 1000);
		CustomVideoView player = ViewTrees.find(video, CustomVideoView.class);
		View playButton = video.findViewById(R.id.button_toggle_play);

		tap(playButton);
		awaitUntil("the video plays", () -> player.isPlaying() && player.getProgress() > 0);
		tap(playButton);
		awaitUntil("the video pauses", () -> player.getState() == CustomVideoView.State.PAUSED);
		int pausedAt = player.getProgress();
		letRun(300);
		// 300 ms of looper time pass with the progress unchanged while paused.
		assertEquals(pausedAt, player.getProgress());

		// Full screen it goes on from where it was; back inline, from where it got to.
		tap(playButton);
		awaitUntil("the video plays again", player::isPlaying);
		tap(video.findViewById(R.id.button_toggle_fullscreen));
		awaitUntil("the inline video pauses", () -> player.getState() == CustomVideoView.State.PAUSED);
		// The point handed to the full-screen player, which must go on past it.
		int handedOver = player.getProgress();
		Intent fullscreen = shadowOf(_app).getNextStartedActivity();
		assertEquals(FullscreenVideoActivity.class.getName(), fullscreen.getComponent().getClassName());
		// The device moves the reader behind the player and brings it back.
		_controller.pause();
		ActivityController<FullscreenVideoActivity> fullscreenController = Robolectric.buildActivity(FullscreenVideoActivity.class, fullscreen).setup();
		_controller.stop();
		CustomVideoView fullscreenPlayer = fullscreenController.get().findViewById(R.id.fullscreen_overlay_custom_video_view);
		awaitUntil("the video plays full screen", () -> fullscreenPlayer.isPlaying() && fullscreenPlayer.getProgress() > handedOver);
		fullscreenController.get().findViewById(R.id.fullscreen_overlay_custom_video_controls).findViewById(R.id.button_toggle_fullscreen).performClick();
		// The full-screen button inside the full-screen player finishes its activity.
		assertTrue(fullscreenController.get().isFinishing());
		int handedBack = fullscreenPlayer.getProgress();
		// The finishing activity pauses, the reader restarts and resumes, then the finished one
		// stops and is destroyed, as on the device.
		fullscreenController.pause();
		_controller.restart().resume();
		fullscreenController.stop().destroy();
		awaitUntil("the video plays inline again", () -> player.isPlaying() && player.getProgress() >= handedBack);

		VideoOverlayView missing = (VideoOverlayView) overlay("Missing video");
		devicePlays(missing, 1000);
		// A while after the last tap, so that this one is not taken for its second.
		letRun(500);
		tap(missing);
		// The failure is only seen through the VIDEO log.
		awaitUntil("the missing video's player fails", () -> ShadowLog.getLogsForTag("VIDEO").stream().anyMatch(log -> log.msg.contains("missingClip cannot play")));
		assertEquals(CustomVideoView.State.UNPREPARED, ViewTrees.find(missing, CustomVideoView.class).getState());
		assertEquals(PlayState.RESET, missing.getPlayDelegate().getPlayState());
	}

	@Test
	public void theSoundPlaysWithItsBackgroundNotificationAndStops() throws Exception {
		goTo("media");
		AudioOverlayView sound = (AudioOverlayView) overlay("Sound");
		devicePlays(sound, 2000);
		tap(sound);
		MediaPlaybackManager playback = fromGraph(MediaPlaybackManager.class);
		awaitUntil("the sound plays", () -> playback.getBackgroundAudioPlayable() != null && playback.getBackgroundAudioPlayable().getPlayDelegate().getPlayState() == PlayState.PLAYING);
		AudioPlayable playable = playback.getBackgroundAudioPlayable();

		// The device runs the service the app starts, which shows the notification.
		Intent command = shadowOf(_app).getNextStartedService();
		assertEquals(BackgroundAudioService.class.getName(), command.getComponent().getClassName());
		// The device numbers start commands 1, 2, 3 in order; the later commands follow on.
		ServiceController<BackgroundAudioService> service = Robolectric.buildService(BackgroundAudioService.class, command).create().startCommand(0, 1);
		Notification notification = shadowOf(service.get()).getLastForegroundNotification();
		assertEquals("Media", notification.tickerText.toString());
		ViewGroup shown = (ViewGroup) notification.contentView.apply(_app, new FrameLayout(_app));
		assertEquals("Sample issue", ((TextView) shown.findViewById(R.id.caption)).getText().toString());

		// A headset's pause button: the device makes the app's receiver for it, which has the
		// service pause the sound. The notification's stop button stops the sound and the service.
		Intent pause = new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(_app.getPackageName())
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE));
		// The first receiver the package declares for media buttons; none declared fails with
		// IndexOutOfBoundsException.
		String receiver = _app.getPackageManager().queryBroadcastReceivers(pause, 0).get(0).activityInfo.name;
		((BroadcastReceiver) Class.forName(receiver).getConstructor().newInstance()).onReceive(_app, pause);
		// The receiver only sends a command, so the test hands it on to the running service.
		service.withIntent(startedService("PAUSE_BACKGROUND_AUDIO")).startCommand(0, 2);
		assertEquals(PlayState.PAUSED, playable.getPlayDelegate().getPlayState());
		shown.findViewById(R.id.cancelButton).performClick();
		service.withIntent(startedService("STOP_BACKGROUND_AUDIO")).startCommand(0, 3);
		assertEquals(PlayState.RESET, playable.getPlayDelegate().getPlayState());
		assertNull(playback.getBackgroundAudioPlayable());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	/**
	 * The latest service command the app has sent with the action.
	 */
	private Intent startedService(String action) {
		Intent found = null;
		// Drains the queue of started services, keeping the last match, so each call sees only
		// commands sent since the last one.
		for (Intent command; (command = shadowOf(_app).getNextStartedService()) != null;) {
			if (action.equals(command.getAction())) {
				found = command;
			}
		}
		assertNotNull(action, found);
		return found;
	}

	/**
	 * The name of the state a multi-state overlay shows.
	 */
	private static String shownState(View overlay) {
		// The overlay must be a ViewGroup whose children are StateViews, or a cast throws.
		ViewGroup states = (ViewGroup) overlay;
		for (int i = 0; i < states.getChildCount(); i++) {
			if (states.getChildAt(i).getVisibility() == View.VISIBLE) {
				return ((StateView) states.getChildAt(i)).getName();
			}
		}
		// Null if no state is visible.
		return null;
	}

	/**
	 * Lets the reader run for that long, without a touch.
	 */
	private static void letRun(int milliseconds) {
		// Only the main looper's clock moves; other threads are not waited for.
		ShadowLooper.idleMainLooper(milliseconds, TimeUnit.MILLISECONDS);
	}

	private void goTo(String article) throws InterruptedException {
		fromGraph(NavigationController.class).setFolioPosition(article(article));
		// Waits until the reader's focus is on that article, not just until the request is made.
		awaitUntil("the reader shows " + article, () -> _folio.getScrollPosition().getFocusIndex() == article(article).getIndex());
	}

	/**
	 * The device's media player plays the overlay's file, of that length, if it is there; it cannot
	 * open a missing one.
	 */
	private void devicePlays(IOverlayView overlay, int milliseconds) {
		// Any data that is not a VideoOverlay is cast to AudioOverlay.
		Uri file = overlay.getData() instanceof VideoOverlay ? ((VideoOverlay) overlay.getData()).uri : ((AudioOverlay) overlay.getData()).uri;
		DataSource source = DataSource.toDataSource(_app, file);
		// Existence is checked on the URI's path, so only file URIs can count as there.
		if (new File(file.getPath()).exists()) {
			// The file plays for that many milliseconds, with no preparation delay.
			ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(milliseconds, 0));
		} else {
			ShadowMediaPlayer.addException(source, new FileNotFoundException(file.getPath()));
		}
	}
}
