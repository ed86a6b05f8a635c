/*
 * Builds the NavDirections for the graph's global actions. The two without arguments return
 * ActionOnlyNavDirections. The other two wrap one slug in a private data class, so equal slugs
 * give equal directions. Each read of arguments puts that slug into a new Bundle, under a key that
 * has to match the destination's declared argument name.
 */
package ti.to.titoandroid

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

/**
 * Never instantiated; only the companion's functions are called.
 */
class MainNavGraphDirections private constructor() {
  private data class ActionGlobalCheckinListFragment(
    val checkinListSlug: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_global_checkinListFragment
      override val arguments: Bundle
        get() {
        val result = Bundle()
        result.putString("checkinListSlug", this.checkinListSlug)
        return result
    }
  }

  private data class ActionGlobalEventListFragment(
    val accountSlug: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_global_eventListFragment
      override val arguments: Bundle
        get() {
        val result = Bundle()
        result.putString("accountSlug", this.accountSlug)
        return result
    }
  }

  companion object {
    fun actionGlobalLoginFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_loginFragment)

    fun actionGlobalAccountsListFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_accountsListFragment)

    fun actionGlobalCheckinListFragment(checkinListSlug: String): NavDirections =
        ActionGlobalCheckinListFragment(checkinListSlug)

    fun actionGlobalEventListFragment(accountSlug: String): NavDirections =
        ActionGlobalEventListFragment(accountSlug)
  }
}
