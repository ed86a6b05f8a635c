package ti.to.titoandroid

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import io.realm.Realm
import ti.to.titoandroid.helpers.navigateSafe
import ti.to.titoandroid.sdk.models.V2.Auth

/**
 * Hosts the navigation graph: a user with a stored token starts at the accounts, any other at the
 * sign-in screen.
 */
class MainActivity : AppCompatActivity() {

    private val navController
        get() = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        navController.graph = navController.navInflater.inflate(R.xml.main_nav_graph).apply {
            setStartDestination(if (Auth.load() == null) R.id.loginFragment else R.id.accountsListFragment)
        }
    }

    /**
     * Forgets the token, the user, the stored accounts and events and the selected account, and
     * shows the sign-in screen alone.
     */
    fun requestLogout() {
        getSharedPreferences("DEFAULTS_CACHE", Context.MODE_PRIVATE).edit().clear().apply()
        Realm.getDefaultInstance().use { it.executeTransaction(Realm::deleteAll) }
        navController.navigateSafe(MainNavGraphDirections.actionGlobalLoginFragment())
    }
}
