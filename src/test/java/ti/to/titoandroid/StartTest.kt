/*
 * Checks start-up: the Realm default configuration, whether crash collection is on, and which
 * fragment is shown first with and without a token.
 */
package ti.to.titoandroid

import android.provider.Settings
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class StartTest : AppTest() {

    @Test
    fun appConfiguresRealmAndCrashCollection() {
        assertEquals(4L, Realm.getDefaultConfiguration()!!.schemaVersion)
        assertNotNull(Realm.getDefaultConfiguration()!!.migration)
        assertEquals(true, FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled)

        val app = RuntimeEnvironment.getApplication()
        // Marks the device as a Firebase Test Lab one and reruns onCreate, after which crash
        // collection is expected to be off.
        Settings.System.putString(app.contentResolver, "firebase.test.lab", "true")
        app.onCreate()
        assertEquals(false, FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled)
    }

    @Test
    fun firstScreenIsSignInWithoutTokenAndAccountsWithOne() {
        start()
        assertEquals(R.id.loginFragment, destination)
        start("demo-token")
        assertEquals(R.id.accountsListFragment, destination)
    }
}
