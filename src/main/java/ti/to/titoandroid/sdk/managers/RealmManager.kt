package ti.to.titoandroid.sdk.managers

import io.realm.Realm
import io.realm.RealmResults
import ti.to.titoandroid.sdk.models.V2.Account
import ti.to.titoandroid.sdk.models.V2.AccountAttributes
import ti.to.titoandroid.sdk.models.V2.Event

/**
 * Reads and writes the stored accounts and events. An account or event stored again replaces the
 * earlier one.
 */
object RealmManager {

    fun getAccountAttributes(): RealmResults<AccountAttributes> =
        Realm.getDefaultInstance().where(AccountAttributes::class.java).findAll()

    fun getAccount(accountSlug: String): RealmResults<AccountAttributes> =
        Realm.getDefaultInstance().where(AccountAttributes::class.java).equalTo("slug", accountSlug).findAll()

    fun addAccounts(accounts: List<Account>) = write { it.insertOrUpdate(accounts) }

    /**
     * The account's events, sorted by the field named in sortField when one is given.
     */
    fun getEvents(realm: Realm, accountSlug: String, sortField: String?): RealmResults<Event> {
        val events = realm.where(Event::class.java).equalTo("attributes.accountSlug", accountSlug).findAll()
        return if (sortField == null) events else events.sort(sortField)
    }

    fun getEvents(accountSlug: String, sortField: String?) = getEvents(Realm.getDefaultInstance(), accountSlug, sortField)

    fun addEvents(events: List<Event>) = write { it.insertOrUpdate(events) }

    private fun write(transaction: Realm.Transaction) = Realm.getDefaultInstance().use { it.executeTransaction(transaction) }
}
