/*
 * Shows the signed-in account's events in a searchable list and opens an event's detail screen
 * when one is tapped. When the view is built, events already stored in Realm are shown at once,
 * and the fragment listens for changes to them. A network fetch then stores fresh events through
 * RealmManager and re-runs the same query, so the listener rebuilds the adapter. Typing in the
 * search field swaps in a filtered adapter; clearing the text restores the full list.
 */
package ti.to.titoandroid

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmResults
import java.text.Normalizer
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import ti.to.titoandroid.common.Alert
import ti.to.titoandroid.common.LoaderManager
import ti.to.titoandroid.event_list.EventListAdapter
import ti.to.titoandroid.helpers.navigateSafe
import ti.to.titoandroid.sdk.managers.APIManager
import ti.to.titoandroid.sdk.managers.RealmManager
import ti.to.titoandroid.sdk.models.V2.ArrayObjectWrapper
import ti.to.titoandroid.sdk.models.V2.Auth
import ti.to.titoandroid.sdk.models.V2.Event

class EventListFragment : Fragment(),
    SearchView.OnQueryTextListener,
    SearchView.OnCloseListener,
    RealmChangeListener<RealmResults<Event>> {

    private val args: EventListFragmentArgs by navArgs()
    private lateinit var eventsListRecyclerView: RecyclerView
    /**
     * Opened in onCreateView and closed in onDestroyView, so it is valid only while the view
     * exists.
     */
    lateinit var realm: Realm
    lateinit var accountSlug: String
    private lateinit var eventListToolbar: Toolbar
    /**
     * Set in onViewCreated from the toolbar's search item; stays null until then.
     */
    var searchView: SearchView? = null

    /**
     * Replaced, not updated, on every data or query change. It stays null until some events are
     * shown, and loadEvents uses that to decide whether to show the loader.
     */
    var mAdapter: EventListAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val fragmentView = inflater.inflate(R.layout.fragment_event_list, container, false)
        eventListToolbar = fragmentView.findViewById(R.id.fragment_event_list_toolbar)
        eventsListRecyclerView = fragmentView.findViewById(R.id.fragment_event_list_recycler_view)
        // This instance is opened per view creation and closed in onDestroyView, after its change
        // listeners are removed.
        realm = Realm.getDefaultInstance()
        eventsListRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        eventsListRecyclerView.addItemDecoration(
            DividerItemDecoration(
                requireContext(),
                LinearLayoutManager.VERTICAL
            )
        )

        // Must be assigned before setRecyclerView and loadEvents, which both read it.
        accountSlug = args.accountSlug

        val account = RealmManager.getAccount(accountSlug).first()
        eventListToolbar.subtitle = account?.name
        setRecyclerView()
        // Requires a stored access token; the !! throws if Auth.load() or its token is null.
        loadEvents(accountSlug, Auth.load()?.accessToken!!)

        eventListToolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_logout -> {
                    (activity as MainActivity).requestLogout()
                }
            }
            // Every menu click counts as handled, including ids other than logout.
            true
        }

        return fragmentView
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The toolbar menu must already contain action_search, whose action view is a SearchView,
        // or the cast fails.
        val searchItem = eventListToolbar.menu.findItem(R.id.action_search)
        searchView = searchItem.actionView as SearchView
        searchView?.queryHint = getString(R.string.search_by_name_or_location)
        searchView?.apply {
            setOnQueryTextListener(this@EventListFragment)
            setOnCloseListener(this@EventListFragment)
        }
    }

    /**
     * Shows cached events at once when there are any, and registers this fragment as the listener
     * on the query results so that later writes reach onChange.
     */
    fun setRecyclerView() {
        val events = RealmManager.getEvents(realm, accountSlug, null)
        if (events.isNotEmpty()) {
            updateDataSource(events)
        }
        events.addChangeListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (this::realm.isInitialized) {
            realm.removeAllChangeListeners()
            realm.close()
        }
    }

    private fun updateDataSource(events: RealmResults<Event>) {
        // The results are copied into a plain list, so the adapter changes only when a new one is
        // built here.
        mAdapter = EventListAdapter(events.toList()) { event ->
            showEvent(event)
        }
        eventsListRecyclerView.adapter = mAdapter
    }

    private fun loadEvents(accountSlug: String, accessToken: String) {
        // The loader appears only on a cold start. If setRecyclerView already found cached events,
        // mAdapter is set and the refresh runs without the loader.
        if (mAdapter == null) {
            LoaderManager.getInstance()?.showLoader(context)
        }
        APIManager.getEventsForAccount(accountSlug, accessToken)
            .enqueue(object : Callback<ArrayObjectWrapper<Event>> {
                override fun onResponse(
                    call: Call<ArrayObjectWrapper<Event>>,
                    response: Response<ArrayObjectWrapper<Event>>
                ) {
                    LoaderManager.getInstance()?.hideLoader()
                    // Once the user has left the screen its Realm is closed and nothing is stored.
                    if (view == null) return
                    val events = response.body()?.data
                    // A missing body and any status other than 200 are both treated as errors; the
                    // retry action calls this method again with the same slug and token.
                    if (events == null || response.code() != 200) {
                        Alert.handleAPIError(context) {
                            loadEvents(accountSlug, accessToken)
                        }
                        return
                    }

                    // Writing the events triggers onChange on the registered results.
                    // setRecyclerView also re-queries, which covers the case where there were no
                    // results to listen on before.
                    RealmManager.addEvents(events)
                    setRecyclerView()
                }

                override fun onFailure(
                    call: Call<ArrayObjectWrapper<Event>>,
                    t: Throwable
                ) {
                    LoaderManager.getInstance()?.hideLoader()
                    // Transport failures use the same retry flow as bad responses, but they do not
                    // check whether the view still exists.
                    Alert.handleAPIError(context) {
                        loadEvents(accountSlug, accessToken)
                    }
                }
            })
    }

    override fun onChange(element: RealmResults<Event>) {
        updateDataSource(element)
    }

    override fun onQueryTextChange(newText: String): Boolean {
        // Each keystroke queries Realm again and sorts by id, so results come in a stable order.
        val sortedEvents = RealmManager.getEvents(accountSlug, null).sort("id").toTypedArray()
        if (newText.isNotEmpty()) {
            val listFilterUnAccent = arrayListOf<Event>()
            val lowercaseQuery = newText.lowercase()
            val regex = regexBuilder(lowercaseQuery)
            for (i in sortedEvents.indices) {
                val unAccent = Normalizer.normalize(sortedEvents[i].attributes!!.title, Normalizer.Form.NFD)
                // event title in decomposed (NFD) form
                val unAccentLower = unAccent.lowercase()

                val matchesInOrder = regex.matches(unAccentLower.replace(" ", "", false))
                // The contains test is case-sensitive and uses the raw query. The subsequence test
                // uses the lowercased query, so either test can admit a title.
                if (unAccent.contains(newText) || matchesInOrder) {
                    listFilterUnAccent.add(sortedEvents[i])
                }
            }
            // The query text is passed to the adapter only for filtered results.
            mAdapter = EventListAdapter(listFilterUnAccent.toList(), newText) { event ->
                showEvent(event)
            }
        } else {
            mAdapter = EventListAdapter(sortedEvents.toList()) { event ->
                showEvent(event)
            }
        }
        eventsListRecyclerView.adapter = mAdapter

        // Returning true marks the text change as handled.
        return true
    }

    // Matches text containing the query's characters in order, with anything in between
    private fun regexBuilder(query: String): Regex {
        val charsList = query.toCharArray()
        // Requires a non-empty query; charsList[0] throws otherwise. "ab" builds ".*a.*b.*", each
        // character quoted so that it matches itself.
        var queryRegex = ".*"+Regex.escape(charsList[0].toString())
        for (i in 1 until  charsList.size) {
            queryRegex = "$queryRegex.*${Regex.escape(charsList[i].toString())}"
        }
        // The trailing ".*" lets the last query character appear anywhere before the end of the
        // title.
        queryRegex = "$queryRegex.*"
        return queryRegex.toRegex()
    }

    private fun showEvent(event: Event) {
        // Focus leaves the search field before navigating away.
        searchView?.clearFocus()

        val accountId = event.attributes?.accountId
        val slug = event.attributes?.slug

        // The detail screen needs both the slug and the account id, so an event without either
        // shows an error dialog and does not navigate.
        if (slug == null || accountId == null) {
            AlertDialog.Builder(requireContext())
                .setMessage("Failed to get event details")
                .setTitle("Error")
                .setPositiveButton("OK", null)
                .show()
            return
        }

        findNavController().navigateSafe(EventListFragmentDirections.actionEventListFragmentToEventDetailFragment(event.id, accountId, slug))
    }

    /**
     * Returning false lets the SearchView do its default close handling.
     */
    override fun onClose(): Boolean {
        return false
    }

    /**
     * Returning false leaves submit to the SearchView's default handling, because filtering
     * already happens as the text changes.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

}
