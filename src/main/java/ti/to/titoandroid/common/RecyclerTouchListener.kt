/*
 * Feeds each touch event that lands on a row to a GestureDetector, which answers true only on the
 * up event of a single tap, and then reports the row under that point.
 */
package ti.to.titoandroid.common

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * Reports a tap on a row of recyclerView to clickListener with the row's adapter position.
 */
class RecyclerTouchListener(
    context: Context,
    recyclerView: RecyclerView,
    private val clickListener: ClickListener
) : RecyclerView.SimpleOnItemTouchListener() {

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent) = true
    })

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        val child = rv.findChildViewUnder(e.x, e.y)
        if (child != null && gestureDetector.onTouchEvent(e)) {
            clickListener.onClick(child, rv.getChildAdapterPosition(child))
        }
        // Returning false leaves the gesture uncaptured, so scrolling and the rows' own listeners
        // still get it.
        return false
    }
}
