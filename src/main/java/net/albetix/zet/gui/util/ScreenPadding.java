package net.albetix.zet.gui.util;

/**
 * Screen edges taken by the system (notches, bars), in pixels.
 */
public record ScreenPadding(float left, float top, float right, float bottom) {
}
