/*
 * Each public call builds a new Retrofit service, so the base URL is read from the system property
 * at call time. A value set later, as AppTest does before each test, is therefore used, and an
 * unset property makes !! throw NullPointerException. The returned Call has not been sent yet: the
 * caller enqueues or executes it, and Gson fills the models, with list endpoints going through
 * ArrayObjectWrapper's data.
 */
package ti.to.titoandroid.sdk.managers

import android.os.Handler
import android.os.Looper
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import ti.to.titoandroid.sdk.models.V2.Account
import ti.to.titoandroid.sdk.models.V2.ArrayObjectWrapper
import ti.to.titoandroid.sdk.models.V2.Event
import ti.to.titoandroid.sdk.models.V2.User

/**
 * Calls the ticketing API at the address in the system property "titoandroid.api_url", sending the
 * access token as a bearer token. Callbacks run on the main thread.
 */
object APIManager {

    interface Service {
        @GET("accounts")
        fun getAccounts(@Header("Authorization") authorization: String): Call<ArrayObjectWrapper<Account>>

        @GET("accounts/{slug}/events")
        fun getEventsForAccount(
            @Path("slug") accountSlug: String,
            @Header("Authorization") authorization: String
        ): Call<ArrayObjectWrapper<Event>>

        @GET("user")
        fun getUser(@Header("Authorization") authorization: String): Call<User>
    }

    /**
     * Retrofit rejects a base URL whose path lacks a trailing slash; the paths above resolve
     * relative to it, for example accounts/acme/events.
     */
    private fun service() = Retrofit.Builder()
        .baseUrl(System.getProperty("titoandroid.api_url")!!)
        .addConverterFactory(GsonConverterFactory.create())
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .build()
        .create(Service::class.java)

    fun getAccounts(accessToken: String) = service().getAccounts("Bearer $accessToken")

    fun getEventsForAccount(accountSlug: String, accessToken: String) =
        service().getEventsForAccount(accountSlug, "Bearer $accessToken")

    fun getUser(accessToken: String) = service().getUser("Bearer $accessToken")
}
