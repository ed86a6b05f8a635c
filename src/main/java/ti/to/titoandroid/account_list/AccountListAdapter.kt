/*
 * Lists account names in row_account rows with query highlighted; a null item or name gives an
 * empty row.
 */
package ti.to.titoandroid.account_list

import ti.to.titoandroid.R
import ti.to.titoandroid.common.TextListAdapter
import ti.to.titoandroid.sdk.models.V2.AccountAttributes

class AccountListAdapter(val mData: List<AccountAttributes?>, query: String? = null) :
    TextListAdapter<AccountAttributes?>(mData, query, R.layout.row_account, { it?.name })
