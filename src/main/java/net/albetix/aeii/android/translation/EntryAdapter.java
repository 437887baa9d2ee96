/*
 * Shows the editor's filtered keys in a RecyclerView, one row per key with its key, source text
 * and translation. Both texts are asked from the TranslationListener each time a row binds, and
 * tapping a row asks the listener to open the editor for that key.
 */
package net.albetix.aeii.android.translation;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.badlogic.gdx.utils.Array;

import net.albetix.aeii.android.R;

/**
 * One row per listed key with its source text and translation; a tap opens the editor.
 */
public class EntryAdapter extends RecyclerView.Adapter<EntryAdapter.EntryHolder> {

    private final TranslationListener listener;
    /**
     * Starts empty, so the list shows no rows until setEntries is called.
     */
    private Array<String> entries = new Array<>();

    public EntryAdapter(TranslationListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the given array itself and rebinds every row. Edits made later to that array only
     * appear after another notify.
     */
    public void setEntries(Array<String> entries) {
        this.entries = entries;
        notifyDataSetChanged();
    }

    @Override
    public EntryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EntryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_entry, parent, false));
    }

    @Override
    public void onBindViewHolder(EntryHolder holder, int position) {
        // Final so the click listener below can capture it. Each bind replaces the listener, so a
        // recycled row opens the key it currently shows.
        final String key = entries.get(position);
        holder.key.setText(key);
        // The texts are read at bind time, so a new translation only shows once the row is bound
        // again.
        holder.source.setText(listener.getSourceText(key));
        holder.translation.setText(listener.getTranslation(key));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showEditor(key);
            }
        });
    }

    @Override
    public int getItemCount() {
        return entries.size;
    }

    /**
     * Looks up the three text views once per inflated row, so binding does not search the view
     * tree again.
     */
    static class EntryHolder extends RecyclerView.ViewHolder {
        final TextView key;
        final TextView source;
        final TextView translation;

        EntryHolder(View view) {
            super(view);
            key = view.findViewById(R.id.text_key);
            source = view.findViewById(R.id.text_source);
            translation = view.findViewById(R.id.text_translation);
        }
    }
}
