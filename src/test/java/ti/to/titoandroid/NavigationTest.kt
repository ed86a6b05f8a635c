/*
 * Checks the generated navigation classes against the graph MainActivity loads. The argument
 * classes for the event list and the checkin list must round-trip through a Bundle and a
 * SavedStateHandle, and must refuse an absent or null slug. Each listed direction's action id,
 * looked up from its starting destination, must reach the named fragment with matching argument
 * keys.
 */
package ti.to.titoandroid

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavDestination
import androidx.navigation.NavDirections
import androidx.navigation.NavGraph
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class NavigationTest : AppTest() {

    @Test
    fun argsRoundTripAndRejectMissingOrNullArguments() {
        assertEquals(EventListFragmentArgs("acme"), EventListFragmentArgs.fromBundle(EventListFragmentArgs("acme").toBundle()))
        assertEquals(EventListFragmentArgs("acme"), EventListFragmentArgs.fromSavedStateHandle(EventListFragmentArgs("acme").toSavedStateHandle()))
        assertEquals(CheckinListFragmentArgs("door"), CheckinListFragmentArgs.fromBundle(CheckinListFragmentArgs("door").toBundle()))
        assertEquals(CheckinListFragmentArgs("door"), CheckinListFragmentArgs.fromSavedStateHandle(CheckinListFragmentArgs("door").toSavedStateHandle()))

        // Both keys are present but null here, which must be refused just like an absent key; one
        // Bundle and one handle serve both args types because each reads only its own key.
        val nullBundle = Bundle().apply { putString("accountSlug", null); putString("checkinListSlug", null) }
        val nullHandle = SavedStateHandle(mapOf("accountSlug" to null, "checkinListSlug" to null))
        // Every reader must throw IllegalArgumentException; the list of lambdas lets one
        // assertThrows cover all eight cases.
        for (read in listOf<() -> Any>(
            { EventListFragmentArgs.fromBundle(Bundle()) },
            { EventListFragmentArgs.fromBundle(nullBundle) },
            { EventListFragmentArgs.fromSavedStateHandle(SavedStateHandle()) },
            { EventListFragmentArgs.fromSavedStateHandle(nullHandle) },
            { CheckinListFragmentArgs.fromBundle(Bundle()) },
            { CheckinListFragmentArgs.fromBundle(nullBundle) },
            { CheckinListFragmentArgs.fromSavedStateHandle(SavedStateHandle()) },
            { CheckinListFragmentArgs.fromSavedStateHandle(nullHandle) }
        )) assertThrows(IllegalArgumentException::class.java) { read() }
    }

    @Test
    fun everyDirectionLeadsWhereItsNameSaysWithItsArguments() {
        // With no token stored, MainActivity starts at the sign-in screen; only the inflated graph
        // is used here.
        start()
        val graph = navController.graph
        // Lists each nested NavGraph itself and then its destinations, recursively, so nodes maps
        // every id in the graph to its node.
        fun NavGraph.all(): List<NavDestination> = flatMap { if (it is NavGraph) listOf(it) + it.all() else listOf(it) }
        val nodes = graph.all().associateBy { it.id }
        // Each triple holds a starting destination, a direction and the fragment it should land
        // on; the global actions listed under loginFragment resolve through its parent graph.
        val directions = listOf<Triple<Int, NavDirections, Int>>(
            Triple(R.id.accountsListFragment, AccountListFragmentDirections.actionAccountsListFragmentToEventNavGraph("acme"), R.id.eventListFragment),
            Triple(R.id.eventListFragment, EventListFragmentDirections.actionEventListFragmentToEventDetailFragment("1", "2", "e"), R.id.eventDetailFragment),
            Triple(R.id.loginFragment, LoginFragmentDirections.actionLoginFragmentToWebLoginFragment(), R.id.webLoginFragment),
            Triple(R.id.loginFragment, LoginFragmentDirections.actionLoginFragmentToEventQRScannerFragment(), R.id.eventQRScannerFragment),
            Triple(R.id.loginFragment, LoginFragmentDirections.actionLoginFragmentToCheckinListNavGraph("door"), R.id.checkinListFragment),
            Triple(R.id.loginFragment, LoginFragmentDirections.actionGlobalLoginFragment(), R.id.loginFragment),
            Triple(R.id.loginFragment, LoginFragmentDirections.actionGlobalAccountsListFragment(), R.id.accountsListFragment),
            Triple(R.id.loginFragment, LoginFragmentDirections.actionGlobalCheckinListFragment("door"), R.id.checkinListFragment),
            Triple(R.id.loginFragment, LoginFragmentDirections.actionGlobalEventListFragment("acme"), R.id.eventListFragment),
            Triple(R.id.checkinListFragment, CheckinListFragmentDirections.actionCheckinListFragmentToCircularProgressFragmentDialog(), R.id.circularProgressFragmentDialog),
            Triple(R.id.checkinListFragment, CheckinListFragmentDirections.actionCheckinListFragmentToTicketQRScannerFragment("door"), R.id.ticketQRScannerFragment),
            Triple(R.id.checkinListFragment, CheckinListFragmentDirections.actionCheckinListFragmentToSettingsFragment("door"), R.id.settingsFragment),
            Triple(R.id.checkinListFragment, CheckinListFragmentDirections.actionCheckinListFragmentToTicketDetailFragment(3, "door"), R.id.ticketDetailFragment),
            Triple(R.id.checkinListFragment, CheckinListFragmentDirections.actionCheckinListFragmentToBluetoothDeviceTicketQRScannerFragment("door"), R.id.bluetoothDeviceTicketQRScannerFragment)
        )
        for ((from, direction, to) in directions) {
            // !! fails the test with NullPointerException when the action cannot be resolved from
            // the starting node.
            val action = nodes.getValue(from).getAction(direction.actionId)!!
            var reached = nodes.getValue(action.destinationId)
            // An action that targets a nested graph is followed one level to that graph's start
            // destination; for example, the event graph must start at eventListFragment.
            if (reached is NavGraph) reached = nodes.getValue(reached.startDestinationId)
            assertEquals(to, reached.id)
            // Names must match exactly, not just in number: the direction's bundle keys against
            // the reached destination's declared arguments.
            assertEquals(reached.arguments.keys, direction.arguments.keySet())
        }
    }
}
