/*
 * Shows a list of ResultItem as one row per item with its translation text, and copies a row's
 * text to the clipboard on a long press. The caller's list is held as given, not copied. setItems
 * swaps the list and redraws every row.
 */
package a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.UiHelper;
import c.ResultItem;

import java.util.List;

/** The translations on the main screen, a line each; a long press on a line copies it. */
public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.Holder> {

    private List<ResultItem> items;
    private final Context context;

    public ResultAdapter(List<ResultItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setItems(List<ResultItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public int getResultCount() {
        return items.size();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false: the parent only supplies layout params, and RecyclerView attaches
        // the row itself.
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.text.setText(items.get(position).getTranslation());
    }

    /**
     * Inner rather than static, so the listener can reach the adapter's context.
     */
    class Holder extends RecyclerView.ViewHolder {

        final TextView text;

        Holder(View view) {
            super(view);
            text = view.findViewById(android.R.id.text1);
            // Set once per holder, it reads the text at press time, so a recycled row copies
            // whatever line is bound to it now. Returning true consumes the long press.
            view.setOnLongClickListener(v -> {
                UiHelper.getInstance(context).copyToClipboard(text.getText().toString());
                return true;
            });
        }
    }
}
