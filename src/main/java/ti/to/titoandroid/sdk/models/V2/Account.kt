/*
 * Realm account rows; id and slug are primary keys, so storing one again updates the existing row.
 */
package ti.to.titoandroid.sdk.models.V2

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Account : RealmObject() {
    @PrimaryKey
    var id: String = ""
    var attributes: AccountAttributes? = null
}

open class AccountAttributes : RealmObject() {
    @PrimaryKey
    var slug: String? = null
    var name: String? = null
}
