package ti.to.titoandroid.sdk.models.V2

import android.content.Context
import ti.to.titoandroid.App

/**
 * The signed-in user's access token, kept in the preferences so that it can be read before Realm
 * is configured.
 */
class Auth(val accessToken: String) {
    fun save() {
        App.getContext().getSharedPreferences("DEFAULTS_CACHE", Context.MODE_PRIVATE).edit()
            .putString("ACCESS_TOKEN", accessToken).apply()
    }

    companion object {
        fun load(): Auth? = App.getContext().getSharedPreferences("DEFAULTS_CACHE", Context.MODE_PRIVATE)
            .getString("ACCESS_TOKEN", null)?.let(::Auth)
    }
}
