/*
 * Drives the account and event lists through MainActivity as a user would, one scenario per test.
 * The token picks the API's answer: "demo-token" lists three accounts, while "wrong-token" makes
 * requests fail. Results are read from the visible rows, the navigation destination, the latest
 * dialog and the stored data.
 */
package ti.to.titoandroid

import android.content.Context
import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import ti.to.titoandroid.sdk.managers.RealmManager
import ti.to.titoandroid.sdk.models.V2.Account
import ti.to.titoandroid.sdk.models.V2.AccountAttributes

class ListsTest : AppTest() {

    /**
     * as? yields null before any dialog exists or when the latest dialog is another kind, so await
     * can poll it.
     */
    private fun alert() = ShadowDialog.getLatestDialog() as? AlertDialog

    private fun storeAccount() = RealmManager.addAccounts(listOf(Account().apply {
        id = "1"
        attributes = AccountAttributes().also { it.slug = "acme"; it.name = "Acme Events" }
    }))

    @Test
    fun accountsAreLoadedStoredAndListed() {
        start("demo-token")
        await { rows().size == 3 }
        // Whatever dialog the load showed must be gone once the rows are in.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(setOf("Acme Events", "Northwind Conferences", "Zürich Jazz Club"), RealmManager.getAccountAttributes().map { it.name }.toSet())
    }

    @Test
    fun aRejectedTokenWithNothingStoredShowsAnAlertWhoseRetryAsksAgain() {
        start("wrong-token")
        await { alert()?.isShowing == true }
        val first = alert()!!
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Retry must send the request again, and the second failure brings a new alert.
        await { alert()?.isShowing == true && alert() !== first }
        assertNotSame(first, alert())
    }

    @Test
    fun storedAccountsStayWithoutAlertWhenTheApiFails() {
        storeAccount()
        start("wrong-token")
        assertEquals(listOf("Acme Events"), rows())
        // Stored rows show at once; settle lets the failed refresh arrive, and it must neither
        // raise a dialog nor clear the list.
        settle()
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(listOf("Acme Events"), rows())
    }

    @Test
    fun accountSearchMatchesSubstringsAndLettersInOrder() {
        start("demo-token")
        await { rows().size == 3 }
        // Expected matching: "Events" as a substring, "nwc" as letters in that order within
        // Northwind Conferences, "nwcz" matching nothing, and "(" giving no rows rather than an
        // error.
        search("Events")
        assertEquals(listOf("Acme Events"), rows())
        search("nwc")
        assertEquals(listOf("Northwind Conferences"), rows())
        search("nwcz")
        assertEquals(emptyList<String>(), rows())
        search("(")
        assertEquals(emptyList<String>(), rows())
        search("")
        assertEquals(listOf("Acme Events", "Northwind Conferences", "Zürich Jazz Club"), rows())
    }

    @Test
    fun choosingAnAccountShowsItsEventsAndSearchFindsAccentedTitles() {
        start("demo-token")
        await { rows().size == 3 }
        tapRow("Acme Events")
        assertEquals("acme", activity.getSharedPreferences("DEFAULTS_CACHE", Context.MODE_PRIVATE).getString("SELECTED_ACCOUNT", null))
        assertEquals(R.id.eventListFragment, destination)
        assertEquals("Acme Events", toolbar().subtitle)
        await { rows().size == 3 }
        // The unaccented query must match "Café Conférence", so accents are ignored when matching.
        search("cafe")
        assertEquals(listOf("Café Conférence"), rows())
        search("(")
        assertEquals(emptyList<String>(), rows())
        search("")
        assertEquals(listOf("Café Conférence", "Summer Meetup", "Draft Workshop"), rows())
    }

    /**
     * Backs out of a freshly opened event list before its API answer returns; once that answer
     * arrives, the app must still be on the accounts list.
     */
    @Test
    fun leavingStoredEventsBeforeTheirRefreshArrivesIsSafe() {
        openAcmeEvents()
        activity.onBackPressedDispatcher.onBackPressed()
        await { destination == R.id.accountsListFragment }
        navController.navigate(AccountListFragmentDirections.actionAccountsListFragmentToEventNavGraph("acme"))
        showNow()
        activity.onBackPressedDispatcher.onBackPressed()
        showNow()
        settle()
        assertEquals(R.id.accountsListFragment, destination)
    }

    @Test
    fun choosingAnEventOpensItsDetailOrSaysWhyNot() {
        openAcmeEvents()
        // Draft Workshop must yield an alert and keep the list, while Café Conférence opens its
        // detail.
        tapRow("Draft Workshop")
        assertEquals("Failed to get event details", alert()!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals(R.id.eventListFragment, destination)
        tapRow("Café Conférence")
        assertEquals(R.id.eventDetailFragment, destination)
        val detail = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment
        assertEquals("Café Conférence", (detail!!.view as TextView).text.toString())
    }

    @Test
    fun eventsThatFailToLoadShowAnAlert() {
        // The stored account lets its row be tapped although the account load fails.
        storeAccount()
        start("wrong-token")
        tapRow("Acme Events")
        await { alert()?.isShowing == true }
    }
}
