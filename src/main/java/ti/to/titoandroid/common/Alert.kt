package ti.to.titoandroid.common

import android.content.Context
import androidx.appcompat.app.AlertDialog

object Alert {
    /**
     * Says that the data could not be loaded; Retry calls retry.
     */
    fun handleAPIError(context: Context?, retry: () -> Unit) {
        AlertDialog.Builder(context ?: return)
            .setTitle("Error")
            .setMessage("The data could not be loaded.")
            .setPositiveButton("Retry") { _, _ -> retry() }
            .setNegativeButton("Cancel", null)
            .show()
    }
}
