package air.com.joongang.jsunday.A2013.utils;

import air.com.joongang.jsunday.A2013.MainApplication;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class NotificationHelper {
	/**
	 * Fetched when the field is initialized, so the application context must be ready before this
	 * class is constructed.
	 */
	private NotificationManager _notificationManager =
			(NotificationManager) MainApplication.getAppContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
	
	@Inject
	public NotificationHelper() {
	}
	
    /**
     * Return new Notification.Builder
     *
     * @return Notification.Builder instantiated from getAppContext()
     */
    public Notification.Builder getNewBuilder() {
		// Each call returns a new builder, so builders are never shared between notifications.
		return new Notification.Builder(MainApplication.getAppContext());
	}

    /**
     * Notify Notification object to Android Notification Manager
     *
     * @param id integer based number to represent notification
     * @param notification of notification builder assembled
     */
    public void managerNotify(int id, Notification notification) {
		// Posting again with an id already in use replaces that notification.
		_notificationManager.notify(id, notification);
	}

	/**
	 * Cancel registered Notifications
	 *
	 * @param id to cancel
	 */
	public void managerCancel(int id) {
		_notificationManager.cancel(id);
	}

}
