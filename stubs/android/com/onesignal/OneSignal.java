/*
 * Stand-in for the push notification service's client (its real package does not resolve here),
 * under the names AERAppContext calls. It registers with no server: init makes a user id for
 * this device and hands it to the ids-available handler.
 */
package com.onesignal;

import android.content.Context;

import java.util.UUID;

public class OneSignal {

    private static IdsAvailableHandler idsHandler;

    /** Sets the handler told of the ids once init has made them. */
    public static void idsAvailable(IdsAvailableHandler handler) {
        idsHandler = handler;
    }

    /** Starts the init builder. */
    public static Builder startInit(Context context) {
        return new Builder();
    }

    /** Ids-available handler. */
    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    /** How a notification shows while the app is in focus. */
    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    /** Init builder. */
    public static class Builder {
        OSInFocusDisplayOption inFocusDisplaying = OSInFocusDisplayOption.InAppAlert;
        boolean unsubscribeWhenDisabled;

        public void inFocusDisplaying(OSInFocusDisplayOption option) {
            inFocusDisplaying = option;
        }

        public void unsubscribeWhenNotificationsAreDisabled(boolean flag) {
            unsubscribeWhenDisabled = flag;
        }

        /** Registers this device: without a push server there is a user id but no registration id. */
        public void init() {
            if (idsHandler != null) {
                idsHandler.idsAvailable(UUID.randomUUID().toString(), null);
            }
        }
    }
}
