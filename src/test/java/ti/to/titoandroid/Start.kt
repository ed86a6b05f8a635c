package ti.to.titoandroid

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import api.ApiServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import ti.to.titoandroid.sdk.models.V2.Auth
import ti.to.titoandroid.sdk.models.V2.User
import java.io.File

/**
 * The host's part of a start, not a test: serves the API stand-in's data on this machine, points
 * the app at it, starts the app under Robolectric and prints what the first screen shows, drawing it
 * into target/start.png. With -Dtoken=… a sign-in is taken as done, leaving that token and a user
 * without hmac, as earlier versions stored it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start(): Unit = ApiServer().use { api ->
        System.setProperty("titoandroid.api_url", api.url)
        System.getProperty("token")?.let {
            Auth(it).save()
            User(0, null, null).saveUser()
        }
        RuntimeEnvironment.getApplication().onCreate()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        repeat(20) { Thread.sleep(50); shadowOf(activity.mainLooper).idle() }
        val screen = activity.window.decorView
        texts(screen).forEach(::println)
        User.loadUser()?.let { println("stored user: id ${it.id}, ${it.email}, hmac ${it.hmac}") }
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf("${view.text.ifEmpty { view.hint ?: "" }}")
        else -> emptyList()
    }
}
