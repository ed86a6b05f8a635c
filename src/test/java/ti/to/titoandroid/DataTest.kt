/*
 * Exercises the data layer on the default Realm and the shared preferences under Robolectric. It
 * covers the migration of a version-zero store, the refetch of a stored user at app start, and how
 * RealmManager replaces, separates and watches accounts and events. AppTest's @Before has already
 * pointed the API address at its ApiServer.
 */
package ti.to.titoandroid

import io.intercom.android.sdk.Intercom
import io.realm.DynamicRealm
import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import ti.to.titoandroid.sdk.managers.RealmManager
import ti.to.titoandroid.sdk.models.V2.Account
import ti.to.titoandroid.sdk.models.V2.AccountAttributes
import ti.to.titoandroid.sdk.models.V2.Auth
import ti.to.titoandroid.sdk.models.V2.Event
import ti.to.titoandroid.sdk.models.V2.EventAttributes
import ti.to.titoandroid.sdk.models.V2.User

class DataTest : AppTest() {

    @Test
    fun versionZeroStoreIsMigratedWhenTheAppOpensIt() {
        // DynamicRealm needs no model classes, so the old table layout can be written by hand at
        // schema version zero.
        val old = DynamicRealm.getInstance(RealmConfiguration.Builder().schemaVersion(0).build())
        old.schema.create("Ticket").addField("firstCharacter", String::class.java)
            .addField("firstName", String::class.java).addField("lastName", String::class.java)
        old.schema.create("User")
        old.schema.create("CheckinList")
        for ((first, name, lastName) in listOf(listOf("j", "jane", "smith"), listOf("b", "bo", ""), listOf("?", "\uD83D\uDE00x", "\uD83D\uDE00y"))) {
            old.createObject("Ticket").apply {
                setString("firstCharacter", first)
                setString("firstName", name)
                setString("lastName", lastName)
            }
        }

        // Opening the default instance is expected to migrate that store; old stays open on it,
        // and the assertions below read the migrated schema and rows through it.
        Realm.getDefaultInstance()

        val tickets = old.where("Ticket").findAll()
        // Expected per ticket: firstNameCharacter keeps the lower-case "j" and "b", and
        // lastNameCharacter is the upper-case "S" of the last name. An empty last name gives "-",
        // and the third ticket gets "*" for both.
        assertEquals(listOf("j", "b", "*"), tickets.map { it.getString("firstNameCharacter") })
        assertEquals(listOf("S", "-", "*"), tickets.map { it.getString("lastNameCharacter") })
        assertFalse(old.schema.get("Ticket")!!.hasField("firstCharacter"))
        assertNull(tickets[0].getString("firstCharacter"))
        assertTrue(old.schema.get("Ticket")!!.isRequired("key"))
        assertFalse(old.schema.contains("User"))
        assertTrue(old.schema.get("CheckinList")!!.hasField("md5"))
    }

    /**
     * A stored user with a null hmac plus a stored token should make App.onCreate fetch the user
     * again and save it with an hmac. Intercom must then hold that hash and a registration with id
     * 42 as text and the stored email.
     */
    @Test
    fun startRefetchesAStoredUserWithoutHmacAndRegistersIt() {
        val app = RuntimeEnvironment.getApplication()
        User(42, "ada@example.com", null).saveUser()
        Auth("demo-token").save()
        app.onCreate()
        await { User.loadUser()?.hmac != null }
        assertEquals("5d41402abc4b2a76b9719d911017c592", Intercom.client().userHash)
        assertEquals("42", Intercom.client().registration?.userId)
        assertEquals("ada@example.com", Intercom.client().registration?.email)

        // The same refetch for a user with id 0 must leave Intercom with no registration.
        User(0, "guest@example.com", null).saveUser()
        Auth("guest-token").save()
        app.onCreate()
        await { User.loadUser()?.hmac != null }
        assertNull(Intercom.client().registration)
    }

    @Test
    fun storedAccountsAndEventsAreReplacedKeptPerAccountAndWatched() {
        fun account(slug: String, name: String) = Account().apply {
            id = slug
            attributes = AccountAttributes().also { it.slug = slug; it.name = name }
        }
        fun event(id: String, accountSlug: String) = Event().apply {
            this.id = id
            attributes = EventAttributes().also { it.title = id; it.accountSlug = accountSlug }
        }
        RealmManager.addAccounts(listOf(account("acme", "Acme"), account("zeta", "Zeta")))
        // The keys are the same as before, so insertOrUpdate rewrites that row: two accounts
        // remain, and acme now has the new name.
        RealmManager.addAccounts(listOf(account("acme", "Acme Events")))
        assertEquals(listOf("Acme Events", "Zeta"), RealmManager.getAccountAttributes().sort("name").map { it.name })

        val realm = Realm.getDefaultInstance()
        val acmeEvents = RealmManager.getEvents(realm, "acme", null)
        var changes = 0
        // Counts notifications on acme's live results, which stay open through realm until the
        // listeners are removed.
        acmeEvents.addChangeListener(RealmChangeListener { changes++ })
        RealmManager.addEvents(listOf(event("2", "acme"), event("1", "acme"), event("3", "zeta")))
        assertEquals(1, changes)
        assertEquals(listOf("1", "2"), RealmManager.getEvents("acme", "id").map { it.id })
        // A batch that touches only zeta's event must not notify the acme results.
        RealmManager.addEvents(listOf(event("3", "zeta")))
        assertEquals(1, changes)
        realm.removeAllChangeListeners()
        RealmManager.addEvents(listOf(event("4", "acme")))
        assertEquals(1, changes)
    }
}
