/*
 * Lists the services each platform must supply to the GUI: device and orientation queries, screen
 * padding, exception reporting, text input dialogs, a push notification id and file requests.
 */
package net.albetix.zet.gui;

import com.badlogic.gdx.Input;

import net.albetix.zet.gui.util.ScreenPadding;

public interface NativeContext {

    boolean isTablet();

    boolean isPortrait();

    boolean isLandscapeSupported();

    void setPortrait(boolean portrait);

    ScreenPadding getPadding();

    void onException(Exception e);

    boolean isNativeTextInputSupported();

    void getNativeTextInput(Input.TextInputListener listener, String text, String hint, String title);

    void getNativeTranslationInput(Input.TextInputListener listener, String title, String text);

    String getPushNotificationUserID();

    boolean onRequestFile(int requestCode);

}
