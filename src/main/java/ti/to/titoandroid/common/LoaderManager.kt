package ti.to.titoandroid.common

import android.app.ProgressDialog
import android.content.Context

/**
 * One progress dialog at a time, shown while the screens wait for the API.
 */
class LoaderManager private constructor() {
    private var dialog: ProgressDialog? = null

    fun showLoader(context: Context?) {
        hideLoader()
        dialog = context?.let { ProgressDialog.show(it, null, "Loading…") }
    }

    fun hideLoader() {
        dialog?.dismiss()
        dialog = null
    }

    companion object {
        private val instance = LoaderManager()

        fun getInstance(): LoaderManager? = instance
    }
}
