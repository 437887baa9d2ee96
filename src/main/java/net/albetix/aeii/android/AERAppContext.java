package net.albetix.aeii.android;

import android.app.Application;

import com.onesignal.m0;

public class AERAppContext extends Application {
	/**
	 * Stays null until the id callback below has run, so anything reading it must handle null.
	 */
	public static String pushId = null;

	@Override
	public void onCreate() {
		super.onCreate();

		// Remember the push user id once the push service reports it
		m0.a(new m0.t() {
			@Override
			public void a(String userId, String registrationId) {
			pushId = userId;
			}
		});

		// Set up and start the push notification service
		m0.m builder = m0.n(this);
		builder.a(m0.x.Notification);
		builder.a(true);
		builder.a();
	}
}
