package net.albetix.aeii.android.translation;

import net.albetix.zet.core.font.Font;

/**
 * What the list and dialogs of the translation editor call back on; TranslationActivity holds
 * the entries.
 */
public interface TranslationListener {

    void showEditor(String key);

    void putTranslation(String key, String text);

    void setFont(Font font);

    String getSourceText(String key);

    String getTranslation(String key);
}
