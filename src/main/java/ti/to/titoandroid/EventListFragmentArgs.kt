/*
 * Carries this fragment's single required navigation argument, accountSlug, as a typed value. The
 * object can be written to, and read from, a Bundle or a SavedStateHandle under the same key. Both
 * readers throw IllegalArgumentException when the key is absent or holds null, so a built instance
 * always has a non-null slug.
 */
package ti.to.titoandroid

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class EventListFragmentArgs(
  val accountSlug: String
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("accountSlug", this.accountSlug)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("accountSlug", this.accountSlug)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): EventListFragmentArgs {
      // The class loader is set on the Bundle before any values are read from it.
      bundle.classLoader = EventListFragmentArgs::class.java.classLoader
      val __accountSlug : String?
      if (bundle.containsKey("accountSlug")) {
        __accountSlug = bundle.getString("accountSlug")
        if (__accountSlug == null) {
          throw IllegalArgumentException("Argument \"accountSlug\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"accountSlug\" is missing and does not have an android:defaultValue")
      }
      return EventListFragmentArgs(__accountSlug)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): EventListFragmentArgs {
      // Applies the same presence and non-null checks as fromBundle, but reads from the
      // saved-state handle.
      val __accountSlug : String?
      if (savedStateHandle.contains("accountSlug")) {
        __accountSlug = savedStateHandle["accountSlug"]
        if (__accountSlug == null) {
          throw IllegalArgumentException("Argument \"accountSlug\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"accountSlug\" is missing and does not have an android:defaultValue")
      }
      return EventListFragmentArgs(__accountSlug)
    }
  }
}
