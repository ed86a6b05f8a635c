/*
 * Receives the tapped row's view and its adapter position from RecyclerTouchListener.
 */
package ti.to.titoandroid.common

import android.view.View

interface ClickListener {
    fun onClick(view: View, position: Int)
}
