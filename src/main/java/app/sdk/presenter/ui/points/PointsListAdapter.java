/*
 * Subclasses give only a data-row layout and a bind method; this class does the rest.
 * getItemViewType marks position 0 as type 0 when inviteRow is set. onCreateViewHolder inflates
 * item_points_invite for that type and the subclass layout for the others. onBindViewHolder wires
 * the listener on the invite row, or calls bind with the position shifted back by one. setData and
 * addData refresh the whole list.
 */
package app.sdk.presenter.ui.points;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldenia.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter of the points screens: holds the rows, inflates one layout per row and passes the
 * screen's click listener to the row's buttons. With inviteRow, the first row shares the invite
 * code (detail_inviter) and the data rows follow it.
 */
public abstract class PointsListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    /**
     * The constructor copies the given elements into this list, so later changes to the caller's
     * list do not show until setData or addData.
     */
    public List<T> data = new ArrayList<>();
    /**
     * Must be set before rows are bound; rows bound earlier keep a null listener until they are
     * bound again.
     */
    public View.OnClickListener onClickListener;
    public final boolean inviteRow;

    public PointsListAdapter(Context context, List<T> data) {
        this(context, data, false);
    }

    public PointsListAdapter(Context context, List<T> data, boolean inviteRow) {
        this.context = context;
        this.inviteRow = inviteRow;
        // A null list leaves the adapter empty instead of throwing.
        if (data != null) {
            this.data.addAll(data);
        }
    }

    /**
     * Does not refresh rows that are already bound.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setData(List<T> list) {
        // Clearing first and then calling addData ends in one full refresh.
        data.clear();
        addData(list);
    }

    public void addData(List<T> list) {
        if (list != null) {
            data.addAll(list);
        }
        // Refreshes even when list is null, which redraws the rows unchanged.
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return data;
    }

    /**
     * Always gets viewType 1 from this class, because type 0 only occurs with inviteRow and then
     * uses the invite layout.
     */
    public abstract int getLayoutId(int viewType);

    /** Binds the data row of data.get(position). */
    public abstract void bind(View itemView, int position);

    /** Shows a row's three texts: item_title, item_time and item_value. */
    public static void setTexts(View itemView, Object title, Object time, Object value) {
        ((TextView) itemView.findViewById(R.id.item_title)).setText(String.valueOf(title));
        ((TextView) itemView.findViewById(R.id.item_time)).setText(String.valueOf(time));
        ((TextView) itemView.findViewById(R.id.item_value)).setText(String.valueOf(value));
    }

    @Override
    public int getItemViewType(int position) {
        // With inviteRow and 3 items the positions 0 to 3 give types 0, 1, 1, 1; without it every
        // position is type 1.
        return inviteRow && position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = inviteRow && viewType == 0 ? R.layout.item_points_invite : getLayoutId(viewType);
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        // ViewHolder is abstract, so an empty anonymous subclass is enough to hold the row view.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!inviteRow) {
            bind(holder.itemView, position);
        } else if (position == 0) {
            // Only the share button is wired; the invite row has no data item to bind.
            holder.itemView.findViewById(R.id.detail_inviter).setOnClickListener(onClickListener);
        } else {
            // Adapter position 3 binds data.get(2) because the invite row takes position 0.
            bind(holder.itemView, position - 1);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the invite row: 3 items give a count of 4, and an empty list still
        // shows the invite row.
        return inviteRow ? data.size() + 1 : data.size();
    }
}
