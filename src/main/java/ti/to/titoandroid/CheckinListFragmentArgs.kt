/*
 * Carries the single required checkinListSlug navigation argument for the check-in list screen and
 * converts it to and from a Bundle or a SavedStateHandle. Both readers reject a missing key and a
 * null value with IllegalArgumentException, so any instance they build holds a non-null slug.
 */
package ti.to.titoandroid

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class CheckinListFragmentArgs(
  val checkinListSlug: String
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("checkinListSlug", this.checkinListSlug)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("checkinListSlug", this.checkinListSlug)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): CheckinListFragmentArgs {
      // Sets the class loader so the bundle can unmarshal values using this app's classes.
      bundle.classLoader = CheckinListFragmentArgs::class.java.classLoader
      val __checkinListSlug : String?
      if (bundle.containsKey("checkinListSlug")) {
        // The key can be present yet mapped to null, so containsKey alone does not prove a usable
        // value.
        __checkinListSlug = bundle.getString("checkinListSlug")
        if (__checkinListSlug == null) {
          throw IllegalArgumentException("Argument \"checkinListSlug\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"checkinListSlug\" is missing and does not have an android:defaultValue")
      }
      return CheckinListFragmentArgs(__checkinListSlug)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): CheckinListFragmentArgs {
      val __checkinListSlug : String?
      if (savedStateHandle.contains("checkinListSlug")) {
        // As with the Bundle path, contains is true even when the stored value is null, so the
        // value is checked separately.
        __checkinListSlug = savedStateHandle["checkinListSlug"]
        if (__checkinListSlug == null) {
          throw IllegalArgumentException("Argument \"checkinListSlug\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"checkinListSlug\" is missing and does not have an android:defaultValue")
      }
      return CheckinListFragmentArgs(__checkinListSlug)
    }
  }
}
