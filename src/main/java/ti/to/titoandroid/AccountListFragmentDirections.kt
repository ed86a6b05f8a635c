/*
 * Builds the navigation action from the account list into the event graph, carrying the account
 * slug. The factory returns a private NavDirections whose arguments bundle holds the slug.
 */
package ti.to.titoandroid

import android.os.Bundle

import androidx.navigation.NavDirections

class AccountListFragmentDirections private constructor() {
    private data class ActionAccountsListFragmentToEventNavGraph(
            val accountSlug: String
    ) : NavDirections {
        override val actionId: Int = R.id.action_accountsListFragment_to_eventNavGraph

        override val arguments: Bundle
            get() {
            val result = Bundle()
            // The key must match the argument name the destination reads.
            result.putString("accountSlug", this.accountSlug)
            return result
        }
    }

    companion object {
        fun actionAccountsListFragmentToEventNavGraph(accountSlug: String): NavDirections =
                ActionAccountsListFragmentToEventNavGraph(
                        accountSlug
                )
    }
}
