/*
 * Shows the user's accounts from the local Realm store, refreshes them from the API with the
 * stored access token, and opens the chosen account's event screens. Cached accounts are shown
 * first; a successful fetch writes to Realm and reopens the query, and the Realm change listener
 * rebuilds the adapter. `mAdapter` is shared state: while it is null, nothing has been shown yet,
 * so the loader and the error alert with retry are used only then. Search text builds a filtered
 * adapter from a fresh name-sorted read.
 */
package ti.to.titoandroid

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuItemCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmResults

import java.text.Normalizer
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import ti.to.titoandroid.account_list.AccountListAdapter
import ti.to.titoandroid.common.Alert
import ti.to.titoandroid.common.ClickListener
import ti.to.titoandroid.common.LoaderManager
import ti.to.titoandroid.common.RecyclerTouchListener
import ti.to.titoandroid.helpers.navigateSafe
import ti.to.titoandroid.sdk.managers.APIManager
import ti.to.titoandroid.sdk.managers.RealmManager
import ti.to.titoandroid.sdk.models.V2.Account
import ti.to.titoandroid.sdk.models.V2.AccountAttributes
import ti.to.titoandroid.sdk.models.V2.ArrayObjectWrapper
import ti.to.titoandroid.sdk.models.V2.Auth

class AccountListFragment : Fragment(), SearchView.OnQueryTextListener, SearchView.OnCloseListener, RealmChangeListener<RealmResults<AccountAttributes>> {

    /**
     * Owns the live results and their change listener; replaced in setRecyclerView and closed in
     * onDestroy.
     */
    var realm: Realm? = null
    /**
     * Stays null until data is first shown; getAccounts reads this to decide on the loader and
     * alerts.
     */
    var mAdapter: AccountListAdapter? = null
    private lateinit var accountsLinearLayout: LinearLayout
    private  lateinit var accountListToolbar: Toolbar
    private lateinit var accountsListRecyclerView: RecyclerView

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_accounts_list, container, false)

        accountListToolbar = view.findViewById(R.id.fragment_accounts_list_toolbar)
        accountsListRecyclerView = view.findViewById(R.id.fragment_accounts_list_recycler_view)
        accountsLinearLayout = view.findViewById(R.id.fragment_accounts_linear_layout)


        //Setting Toolbar
        accountListToolbar.title = ""
        accountListToolbar.subtitle = getString(R.string.accounts)
        // Returns true for every item, including ones with no branch here.
        accountListToolbar.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {

                R.id.action_logout -> {
                 (activity as MainActivity).requestLogout()

                }
            }
            true
        }

        requireContext().let { contextCopy ->
            // Recycler View Settings
            accountsListRecyclerView.layoutManager = LinearLayoutManager(contextCopy)
            accountsListRecyclerView.addItemDecoration(DividerItemDecoration(contextCopy, LinearLayoutManager.VERTICAL))

            val listener = object : ClickListener {
                override fun onClick(view: View, position: Int) {
                    // Looks up the position in the adapter's current list, which may be filtered;
                    // a missing adapter, row or slug does nothing.
                    mAdapter?.mData?.get(position)?.slug?.let { accountSlug ->
                        val defaultCache = App.getContext().getSharedPreferences("DEFAULTS_CACHE", Context.MODE_PRIVATE)
                        // The slug is saved under SELECTED_ACCOUNT before navigating; apply writes
                        // it in the background.
                        defaultCache.edit().putString("SELECTED_ACCOUNT", accountSlug).apply()
                        findNavController().navigateSafe(
                                AccountListFragmentDirections.actionAccountsListFragmentToEventNavGraph(
                                        accountSlug = accountSlug
                                )
                        )
                    }
                }
            }

            accountsListRecyclerView.addOnItemTouchListener(RecyclerTouchListener(contextCopy, accountsListRecyclerView, listener))

            // Cached rows load first, so getAccounts skips the loader when the cache already
            // filled `mAdapter`.
            setRecyclerView()

            // No request is made without a stored auth with an access token.
            Auth.load()?.accessToken?.let { accessToken ->
                getAccounts(accessToken)
            }
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val menuItem = accountListToolbar.menu.findItem(R.id.action_search)
        // The cast fails unless the search item's action view is an appcompat SearchView.
        val searchView = MenuItemCompat.getActionView(menuItem) as SearchView
        searchView.queryHint = getString(R.string.search_accounts)
        searchView.setOnQueryTextListener(this)
        searchView.setOnCloseListener(this)
    }

    /**
     * Any Realm change to the accounts rebuilds the unfiltered adapter, replacing a search result
     * that is showing.
     */
    override fun onChange(element: RealmResults<AccountAttributes>) {
       updateDataSource(element)
    }

    fun setRecyclerView() {
        // The previous instance is closed with its listeners before a new one replaces it.
        realm?.close()
        realm = Realm.getDefaultInstance()
        val accountAttributes = realm?.where(AccountAttributes::class.java)?.findAll()
        // Empty results leave `mAdapter` null, so a failed fetch can still show the retry alert.
        if (accountAttributes?.isEmpty() == false) {
            updateDataSource(accountAttributes)
        }
        // The listener is added even when empty, so the first accounts saved by addAccounts
        // appear.
        accountAttributes?.addChangeListener(this)
    }

    private fun updateDataSource(attributes: RealmResults<AccountAttributes>) {
        // Copies the live results into a plain list for the adapter.
        attributes.toList().let {
            mAdapter = AccountListAdapter(it)
        }

        accountsListRecyclerView.adapter = mAdapter
    }

    override fun onDestroy() {
        super.onDestroy()
        realm?.removeAllChangeListeners()
        realm?.close()
    }

    override fun onQueryTextChange(query: String): Boolean {
        // Re-reads all accounts sorted by name on each keystroke, so filtering never narrows an
        // earlier filter.
        val sortedAccounts: List<AccountAttributes?> = RealmManager.getAccountAttributes().sort("name")?.toList() ?: emptyList()

        query.let { queryString ->
            if (queryString.isNotEmpty()) {
                val filterArray = ArrayList<AccountAttributes?>()
                val lowercaseQuery = queryString.toLowerCase(Locale.ROOT)
                val queryRegex = regexBuilder(lowercaseQuery)
                sortedAccounts.forEach { accountAttributes ->
                    val normalizeName = Normalizer.normalize(accountAttributes?.name, Normalizer.Form.NFD)
                    val normalizeLowerCaseName = normalizeName.toLowerCase(Locale.ROOT)
                    // Subsequence match with spaces removed: query "tc" matches "Tito Conf" as
                    // "titoconf", t then c.
                    val matchesInOrder = queryRegex.matches(normalizeLowerCaseName.replace(" ", ""))
                    // The plain check uses the case-sensitive query against the normalized name
                    // that has not been lowercased.
                    if (normalizeName.contains(queryString) || matchesInOrder) {
                        filterArray.add(accountAttributes)
                    }
                }

                filterArray.toList().let {
                    mAdapter = AccountListAdapter(it, queryString)
                }
            } else {
                // Empty text restores the full sorted list.
                sortedAccounts.let {
                    mAdapter = AccountListAdapter(it)
                }
            }
        }

        accountsListRecyclerView.adapter = mAdapter
        return true
    }

    private fun regexBuilder(queryString: String): Regex {
        val queryArray = queryString.toCharArray()
        // Needs a non-empty query, which the caller ensures; "ab" becomes ".*a.*b.*", each
        // character escaped.
        var queryRegex = ".*${Regex.escape(queryArray[0].toString())}"
        for (i in 1 until queryArray.size) queryRegex += ".*${Regex.escape(queryArray[i].toString())}"
        queryRegex +=  ".*"
        return queryRegex.toRegex()
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        // False leaves submit handling to the SearchView.
        return false
    }

    override fun onClose(): Boolean {
        return false
    }

    fun getAccounts(accessToken: String) {
        if (mAdapter == null) {
            LoaderManager.getInstance()?.showLoader(context)
        }
        APIManager.getAccounts(accessToken).enqueue(object: Callback<ArrayObjectWrapper<Account>> {
            override fun onResponse(
                call: Call<ArrayObjectWrapper<Account>>,
                response: Response<ArrayObjectWrapper<Account>>
            ) {
                // Hidden before the view check, so the loader never stays up after leaving.
                LoaderManager.getInstance()?.hideLoader()
                // Once the user has left the screen, such as by logging out, nothing is stored.
                if (view == null) return
                // Body is null for error responses.
                val data: List<Account>? = response.body()?.data

                // Only a 200 with data is saved; setRecyclerView then reopens Realm and reads the
                // new rows.
                if (response.code() == 200 && data != null) {
                    RealmManager.addAccounts(data)
                    setRecyclerView()
                } else {
                    // Errors are silent when a list is already shown; otherwise the alert retries
                    // with the same token.
                    if (mAdapter == null) {
                        Alert.handleAPIError(context) { getAccounts(accessToken) }
                    }
                }
            }

            override fun onFailure(call: Call<ArrayObjectWrapper<Account>>, t: Throwable) {
                LoaderManager.getInstance()?.hideLoader()
                // Network failures follow the same rule as error responses.
                if (mAdapter == null) {
                    Alert.handleAPIError(context) { getAccounts(accessToken) }
                }
            }
        })
    }
}
