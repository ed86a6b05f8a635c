/*
 * Turns each item into one string through text and puts it in the row layout's root, which has to
 * be a TextView or the cast throws. The first case-insensitive occurrence of query gets a yellow
 * background, and when onClick is given, tapping a row passes back its item. The list is shown
 * exactly as given, with no filtering.
 */
package ti.to.titoandroid.common

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Rows of one line of text each, the layout's TextView, with query highlighted where it occurs.
 */
open class TextListAdapter<T>(
    private val items: List<T>,
    private val query: String?,
    private val rowLayout: Int,
    private val text: (T) -> String?,
    private val onClick: ((T) -> Unit)? = null
) : RecyclerView.Adapter<TextListAdapter.Row>() {

    class Row(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Row(LayoutInflater.from(parent.context).inflate(rowLayout, parent, false) as TextView)

    override fun onBindViewHolder(holder: Row, position: Int) {
        val item = items[position]
        val rowText = SpannableString(text(item) ?: "")
        // Only the first match is marked: for query "me" in "Acme Meetup", indexOf returns 2, so
        // the span covers characters 2 and 3 (end 4 is exclusive).
        val start = if (query.isNullOrEmpty()) -1 else rowText.indexOf(query, ignoreCase = true)
        if (start >= 0) {
            rowText.setSpan(BackgroundColorSpan(Color.YELLOW), start, start + query!!.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        holder.textView.text = rowText
        onClick?.let { click -> holder.textView.setOnClickListener { click(item) } }
    }
}
