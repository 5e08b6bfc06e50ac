/*
 * Shows a nullable list of stored messages in a RecyclerView, one item_message row per entry, and
 * copies each entry's title, time and content into the row's three text views; a null list shows
 * no rows.
 */
package app.dialog.logout

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.sdk.presenter.support.db.entity.MessageInfo
import com.zaldenia.sdk.R

/**
 * Stored push messages, one row each: title, time and content.
 */
class MessageAdapter(val context: Context, val data: List<MessageInfo>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Rows use a bare anonymous ViewHolder that caches nothing, so every bind looks its text views
     * up again by id.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getItemCount reports 0 for a null list, so binding is only asked for positions of a
        // non-null list.
        val item = data!![position]
        holder.itemView.findViewById<TextView>(R.id.item_title)!!.text = item.title
        // The time is shown in its toString form, with no date formatting.
        holder.itemView.findViewById<TextView>(R.id.item_time)!!.text = item.time.toString()
        holder.itemView.findViewById<TextView>(R.id.item_value)!!.text = item.content
    }

    override fun getItemCount(): Int = data?.size ?: 0
}
