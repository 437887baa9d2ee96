/*
 * Stand-in for the push notification service's client (its real package does not resolve here),
 * under the names AERAppContext calls. It registers with no server: init makes a user id for
 * this device and hands it to the ids-available handler.
 */
package com.onesignal;

import android.content.Context;

import java.util.UUID;

public class m0 {

    private static t idsHandler;

    /** Sets the handler told of the ids once init has made them. */
    public static void a(t handler) {
        idsHandler = handler;
    }

    /** Starts the init builder. */
    public static m n(Context context) {
        return new m();
    }

    /** Ids-available handler. */
    public interface t {
        void a(String userId, String registrationId);
    }

    /** How a notification shows while the app is in focus. */
    public enum x {
        None, InAppAlert, Notification
    }

    /** Init builder. */
    public static class m {
        x inFocusDisplaying = x.InAppAlert;
        boolean unsubscribeWhenDisabled;

        public void a(x option) {
            inFocusDisplaying = option;
        }

        public void a(boolean flag) {
            unsubscribeWhenDisabled = flag;
        }

        /** Registers this device: without a push server there is a user id but no registration id. */
        public void a() {
            if (idsHandler != null) {
                idsHandler.a(UUID.randomUUID().toString(), null);
            }
        }
    }
}
