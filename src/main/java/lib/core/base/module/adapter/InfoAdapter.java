/*
 * RecyclerView adapter that shows a list of strings, one per row, using the platform's
 * simple_list_item_1 layout. The list is held as passed, so a change to it shows once the adapter
 * is notified.
 */
package lib.core.base.module.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** One line of text per item. */
public class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.Holder> {

    private final Context context;
    private final List<String> items;

    public InfoAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent still supplies
        // its layout params.
        return new Holder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.text.setText(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View itemView) {
            super(itemView);
            // Looked up once per holder, not on each bind.
            text = itemView.findViewById(android.R.id.text1);
        }
    }
}
