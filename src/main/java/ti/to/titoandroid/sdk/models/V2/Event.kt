package ti.to.titoandroid.sdk.models.V2

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Event : RealmObject() {
    @PrimaryKey
    var id: String = ""
    var attributes: EventAttributes? = null
}

/**
 * accountSlug ties the event to the account it was listed under.
 */
open class EventAttributes : RealmObject() {
    var title: String? = null
    var slug: String? = null
    var accountId: String? = null
    var accountSlug: String? = null
}
