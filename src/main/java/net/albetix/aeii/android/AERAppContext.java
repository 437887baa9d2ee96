package net.albetix.aeii.android;

import android.app.Application;

import com.onesignal.OneSignal;

public class AERAppContext extends Application {
	/**
	 * Stays null until the id callback below has run, so anything reading it must handle null.
	 */
	public static String pushId = null;

	@Override
	public void onCreate() {
		super.onCreate();

		// Remember the push user id once the push service reports it
		OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
			@Override
			public void idsAvailable(String userId, String registrationId) {
			pushId = userId;
			}
		});

		// Set up and start the push notification service
		OneSignal.Builder builder = OneSignal.startInit(this);
		builder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
		builder.unsubscribeWhenNotificationsAreDisabled(true);
		builder.init();
	}
}
