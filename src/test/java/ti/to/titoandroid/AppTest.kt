package ti.to.titoandroid

import android.os.Looper
import android.view.MotionEvent
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import api.ApiServer
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ti.to.titoandroid.sdk.models.V2.Auth

/**
 * Runs the app under Robolectric against the API stand-in, and acts on its screens as a user would.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    private val api = ApiServer()
    lateinit var activity: MainActivity

    @Before
    fun pointAtApi() {
        System.setProperty("titoandroid.api_url", api.url)
    }

    @After
    fun stopApi() = api.close()

    fun start(token: String? = null): MainActivity {
        token?.let { Auth(it).save() }
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return activity
    }

    /** Signs in with the API stand-in's demo token and opens Acme's events once they are listed. */
    fun openAcmeEvents() {
        start("demo-token")
        await { rows().size == 3 }
        tapRow("Acme Events")
        await { rows().size == 3 }
    }

    /** Runs the main thread until condition holds, as answers from the API arrive. */
    fun await(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    private val host get() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

    val navController: NavController get() = host.navController

    /** Carries out the screens' pending changes at once, before any answer from the API is handled. */
    fun showNow() = host.childFragmentManager.executePendingTransactions()

    /** Lets the answers from the API that are on their way arrive. */
    fun settle() = repeat(10) { await { true }; Thread.sleep(50) }

    val destination get() = navController.currentDestination?.id

    fun list(): RecyclerView = activity.findViewById(
        if (destination == R.id.accountsListFragment) R.id.fragment_accounts_list_recycler_view else R.id.fragment_event_list_recycler_view
    )

    fun rows() = list().let { list -> (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() } }

    fun toolbar(): Toolbar = activity.findViewById(
        if (destination == R.id.accountsListFragment) R.id.fragment_accounts_list_toolbar else R.id.fragment_event_list_toolbar
    )

    fun search(query: String) {
        (toolbar().menu.findItem(R.id.action_search).actionView as SearchView).setQuery(query, false)
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun tapRow(text: String) {
        val list = list()
        val row = (0 until list.childCount).map { list.getChildAt(it) as TextView }.first { it.text.toString() == text }
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }
}
