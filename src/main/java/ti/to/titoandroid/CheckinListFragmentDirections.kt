/*
 * Builds the NavDirections for each navigation action that leaves the check-in list screen. The
 * companion's factory functions are the only way in, since the class is never instantiated and the
 * action types are private; each action pairs a fixed action id from R.id with a Bundle of its
 * arguments. The progress dialog action takes no arguments, while the others carry checkinListSlug
 * and the ticket detail action also adds ticketId.
 */
package ti.to.titoandroid

import android.os.Bundle

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

/**
 * The private constructor leaves the companion as the only entry point.
 */
class CheckinListFragmentDirections private constructor() {
  companion object {
    /**
     * ActionOnlyNavDirections supplies an empty argument Bundle, as this action needs no data.
     */
    fun actionCheckinListFragmentToCircularProgressFragmentDialog(): NavDirections =
        ActionOnlyNavDirections(R.id.action_checkinListFragment_to_circularProgressFragmentDialog)

    fun actionCheckinListFragmentToTicketQRScannerFragment(checkinListSlug: String): NavDirections
        = ActionCheckinListFragmentToTicketQRScannerFragment(checkinListSlug)

    fun actionCheckinListFragmentToSettingsFragment(checkinListSlug: String): NavDirections =
        ActionCheckinListFragmentToSettingsFragment(checkinListSlug)

    fun actionCheckinListFragmentToTicketDetailFragment(ticketId: Int, checkinListSlug: String):
        NavDirections = ActionCheckinListFragmentToTicketDetailFragment(ticketId, checkinListSlug)

    fun actionCheckinListFragmentToBluetoothDeviceTicketQRScannerFragment(checkinListSlug: String):
        NavDirections = ActionCheckinListFragmentToBluetoothDeviceTicketQRScannerFragment(checkinListSlug)
  }

  /**
   * A data class, so two actions built with the same slug compare equal.
   */
  private data class ActionCheckinListFragmentToTicketQRScannerFragment(
    val checkinListSlug: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_checkinListFragment_to_ticketQRScannerFragment

    /**
     * Built fresh on every read, so each caller gets a new Bundle and changes to it do not affect
     * the action.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("checkinListSlug", this.checkinListSlug)
        return result
      }
  }

  private data class ActionCheckinListFragmentToSettingsFragment(
    val checkinListSlug: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_checkinListFragment_to_settingsFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("checkinListSlug", this.checkinListSlug)
        return result
      }
  }

  private data class ActionCheckinListFragmentToTicketDetailFragment(
    val ticketId: Int,
    val checkinListSlug: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_checkinListFragment_to_ticketDetailFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // Key names must match the arguments the destination reads back, in the same way
        // CheckinListFragmentArgs reads checkinListSlug.
        result.putInt("ticketId", this.ticketId)
        result.putString("checkinListSlug", this.checkinListSlug)
        return result
      }
  }

  private data class ActionCheckinListFragmentToBluetoothDeviceTicketQRScannerFragment(
    val checkinListSlug: String
  ) : NavDirections {
    /**
     * Resolves to the action defined in the navigation graph, which fixes the destination this
     * direction opens.
     */
    override val actionId: Int =
        R.id.action_checkinListFragment_to_bluetoothDeviceTicketQRScannerFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("checkinListSlug", this.checkinListSlug)
        return result
      }
  }
}
