/*
 * Supplies navigation directions leaving the login screen. Two argument-free actions wrap a fixed
 * action id in ActionOnlyNavDirections, and one action carries a check-in list slug in its bundle.
 * The global actions are passed unchanged to MainNavGraphDirections so callers can reach them
 * through this class.
 */
package ti.to.titoandroid

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class LoginFragmentDirections private constructor() {
  private data class ActionLoginFragmentToCheckinListNavGraph(
    val checkinListSlug: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_loginFragment_to_checkinListNavGraph
      /**
       * Rebuilt on each read; the slug is stored under the key checkinListSlug, which matches the
       * property name.
       */
      override val arguments: Bundle
        get() {
        val result = Bundle()
        result.putString("checkinListSlug", this.checkinListSlug)
        return result
    }
  }

  companion object {
    fun actionLoginFragmentToWebLoginFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_loginFragment_to_webLoginFragment)

    fun actionLoginFragmentToEventQRScannerFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_loginFragment_to_eventQRScannerFragment)

    fun actionLoginFragmentToCheckinListNavGraph(checkinListSlug: String): NavDirections =
        ActionLoginFragmentToCheckinListNavGraph(checkinListSlug)

    /**
     * These global actions add no logic here; their ids and arguments come from
     * MainNavGraphDirections.
     */
    fun actionGlobalLoginFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalLoginFragment()

    fun actionGlobalAccountsListFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalAccountsListFragment()

    fun actionGlobalCheckinListFragment(checkinListSlug: String): NavDirections =
        MainNavGraphDirections.actionGlobalCheckinListFragment(checkinListSlug)

    fun actionGlobalEventListFragment(accountSlug: String): NavDirections =
        MainNavGraphDirections.actionGlobalEventListFragment(accountSlug)
  }
}
