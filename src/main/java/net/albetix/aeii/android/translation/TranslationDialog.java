/*
 * An editing dialog for one entry. It shows the key as the title, its source text, and an input
 * prefilled with the current translation. Pressing OK hands the typed text back to the hosting
 * TranslationListener, and Cancel leaves everything unchanged.
 */
package net.albetix.aeii.android.translation;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.albetix.aeii.android.R;

/**
 * Shows the source text of one key and takes its translation; OK stores it.
 */
public class TranslationDialog extends DialogFragment {

    /**
     * The key travels in the fragment's arguments, so it is still there when the system recreates
     * the fragment.
     */
    public static TranslationDialog newInstance(String key) {
        TranslationDialog dialog = new TranslationDialog();
        Bundle args = new Bundle();
        args.putString("key", key);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String key = getArguments().getString("key");
        // The hosting activity must implement TranslationListener, or this cast throws when the
        // dialog is built.
        final TranslationListener listener = (TranslationListener) getActivity();
        // Inflated without a parent because the AlertDialog adds the view itself through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_translation, null);
        ((TextView) view.findViewById(R.id.text_source)).setText(listener.getSourceText(key));
        final EditText input = view.findViewById(R.id.input_translation);
        // Starts from the current translation, which is empty for an untranslated key, so OK
        // without typing keeps the stored text.
        input.setText(listener.getTranslation(key));
        return new AlertDialog.Builder(getActivity())
                .setTitle(key)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the text as typed, including an empty one, which puts the key
                        // back among the untranslated ones.
                        listener.putTranslation(key, input.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
