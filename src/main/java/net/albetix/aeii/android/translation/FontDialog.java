/*
 * A dialog fragment that lists every Font constant by name. A tap passes the chosen constant to
 * the hosting activity through TranslationListener.setFont.
 */
package net.albetix.aeii.android.translation;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import net.albetix.zet.core.font.Font;

/**
 * Lists the fonts; a pick sets the translation's font.
 */
public class FontDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The names array follows the order of values(), so the tapped index `which` points at the
        // matching constant in fonts.
        final Font[] fonts = Font.values();
        String[] names = new String[fonts.length];
        for (int i = 0; i < fonts.length; i++) {
            names[i] = fonts[i].toString();
        }
        return new AlertDialog.Builder(getActivity())
                .setItems(names, new DialogInterface.OnClickListener() {
                    // The host activity must implement TranslationListener, or the cast fails when
                    // an item is tapped.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((TranslationListener) getActivity()).setFont(fonts[which]);
                    }
                })
                .create();
    }
}
