package ti.to.titoandroid.sdk.models.V2

import android.content.Context
import com.google.gson.Gson
import ti.to.titoandroid.App

/**
 * The signed-in user, kept in the preferences as JSON; hmac is the user hash Intercom identifies
 * the user by.
 */
class User(val id: Int, val email: String?, val hmac: String?) {
    fun saveUser() {
        App.getContext().getSharedPreferences("DEFAULTS_CACHE", Context.MODE_PRIVATE).edit()
            .putString("USER", Gson().toJson(this)).apply()
    }

    companion object {
        fun loadUser(): User? = App.getContext().getSharedPreferences("DEFAULTS_CACHE", Context.MODE_PRIVATE)
            .getString("USER", null)?.let { Gson().fromJson(it, User::class.java) }
    }
}
