/*
 * Builds navigation directions from the event list to event detail, packing the event id, account
 * id and slug into the action's argument bundle.
 */
package ti.to.titoandroid

import android.os.Bundle
import androidx.navigation.NavDirections

class EventListFragmentDirections private constructor() {
  private data class ActionEventListFragmentToEventDetailFragment(
    val eventId: String,
    val accountId: String,
    val slug: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_eventListFragment_to_eventDetailFragment
      /**
       * A new Bundle is built on each read, keyed by the property names, so every caller gets a
       * fresh copy.
       */
      override val arguments: Bundle
        get() {
        val result = Bundle()
        result.putString("eventId", this.eventId)
        result.putString("accountId", this.accountId)
        result.putString("slug", this.slug)
        return result
    }
  }

  companion object {
    fun actionEventListFragmentToEventDetailFragment(
      eventId: String,
      accountId: String,
      slug: String
    ): NavDirections = ActionEventListFragmentToEventDetailFragment(eventId, accountId, slug)
  }
}
