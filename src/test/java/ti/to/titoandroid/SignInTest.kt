/*
 * Checks sign-in and log-out by driving the app's own views: a token is typed into the login field
 * and the button is clicked. The tests then wait on the accounts rows and inspect the stored Auth,
 * the Realm contents and the shared preferences. Each test first calls start or openAcmeEvents,
 * inherited from AppTest, before it touches activity.
 */
package ti.to.titoandroid

import android.content.Context
import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import ti.to.titoandroid.sdk.managers.RealmManager
import ti.to.titoandroid.sdk.models.V2.Auth

class SignInTest : AppTest() {

    private fun signIn(token: String) {
        activity.findViewById<EditText>(R.id.fragment_login_token).setText(token)
        activity.findViewById<Button>(R.id.fragment_login_button).performClick()
    }

    @Test
    fun anEmptyTokenShowsAnError() {
        start()
        // A lone space counts as empty: the test expects an error on the field, to stay on login
        // and to find no Auth saved.
        signIn(" ")
        assertNotNull(activity.findViewById<EditText>(R.id.fragment_login_token).error)
        assertEquals(R.id.loginFragment, destination)
        assertNull(Auth.load())
    }

    @Test
    fun aTokenLeadsToTheAccountsAlone() {
        start()
        signIn("demo-token")
        await { rows().size == 3 }
        assertEquals("demo-token", Auth.load()?.accessToken)
        // With no previous back stack entry, login is not kept behind the accounts list, so Back
        // cannot return to it.
        assertNull(navController.previousBackStackEntry)
    }

    @Test
    fun logOutFromEitherListClearsEverythingAndShowsSignIn() {
        // One pass logs out from the accounts list and the other logs out after opening the Acme
        // Events account's events.
        for (fromEvents in listOf(false, true)) {
            start("demo-token")
            await { rows().size == 3 }
            if (fromEvents) {
                tapRow("Acme Events")
                await { rows().size == 3 }
            }
            toolbar().menu.performIdentifierAction(R.id.action_logout, 0)
            await { destination == R.id.loginFragment }
            assertNull(navController.previousBackStackEntry)
            assertNull(Auth.load())
            assertTrue(RealmManager.getAccountAttributes().isEmpty())
            assertTrue(RealmManager.getEvents("acme", null).isEmpty())
            assertNull(activity.getSharedPreferences("DEFAULTS_CACHE", Context.MODE_PRIVATE).getString("SELECTED_ACCOUNT", null))
        }
    }

    @Test
    fun logOutBeforeTheAccountsRefreshArrivesStoresThemNoMore() {
        openAcmeEvents()
        activity.onBackPressedDispatcher.onBackPressed()
        showNow()
        toolbar().menu.performIdentifierAction(R.id.action_logout, 0)
        showNow()
        settle()
        assertTrue(RealmManager.getAccountAttributes().isEmpty())
    }
}
