package net.albetix.zet.gui;

public enum ZetPlatform {
    Desktop,
    Android,
    iOS
}
