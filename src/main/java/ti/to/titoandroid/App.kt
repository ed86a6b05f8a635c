/*
 * Sets up process-wide services when the app starts and holds the Realm schema migration. On
 * launch it publishes itself through a static handle, turns Crashlytics collection off on Firebase
 * Test Lab devices, starts Intercom and Realm, and builds a Realm configuration at schema version
 * 4 that sends upgrades through migrate. If a stored user has no hmac and a saved access token
 * exists, it fetches the user in the background and, on success, saves it and registers it with
 * Intercom. The Realm configuration becomes the default only at the very end of onCreate.
 */
package ti.to.titoandroid

import android.app.Application
import android.content.Context
import android.provider.Settings

import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.identity.Registration
import io.realm.DynamicRealm
import io.realm.Realm
import io.realm.RealmConfiguration

import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import ti.to.titoandroid.sdk.managers.APIManager
import ti.to.titoandroid.sdk.models.V2.Auth
import ti.to.titoandroid.sdk.models.V2.User

class App : Application() {

    companion object {
        /**
         * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException, so
         * getContext works only once the Application has been created.
         */
        lateinit var application: App
            private set

        fun getContext(): Context {
            return application.applicationContext
        }

        /**
         * Upgrades an on-disk Realm step by step, with each block handling one old version in
         * sequence, so a file at version 0 passes through every block up to 4. A block whose class
         * schema is null is skipped, which leaves a file without that class untouched.
         */
        private fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {

            // DynamicRealm exposes an editable schema
            var oldVersion = oldVersion
            val schema = realm.schema

            if (oldVersion == 0L) {

                val ticketSchema = schema.get("Ticket")
                if(ticketSchema != null) {
                    if(!ticketSchema.hasField("tags")) ticketSchema.addField("tags", String::class.java)
                    ticketSchema.addField("firstNameCharacter", String::class.java)
                    ticketSchema.addField("lastNameCharacter", String::class.java)
                    // Copies the old firstCharacter into the new field and takes the last name's
                    // first character, upper-cased in the default locale: "smith" gives "S", while
                    // a null or empty last name gives "-".
                    ticketSchema.transform {
                        obj ->
                            val firstPart = obj.getString("firstCharacter")
                            if(firstPart != null) {
                                obj.setString("firstNameCharacter", firstPart)
                            }
                            val lastName = obj.getString("lastName")
                            if(lastName != null && !lastName.equals("", ignoreCase = true)) {
                                val lastNamePart = lastName.substring(0, 1).uppercase(Locale.getDefault())
                                obj.setString("lastNameCharacter", lastNamePart)
                            }else{
                                obj.setString("lastNameCharacter", "-")
                            }
                    }
                    // Removed only after transform has read it for every object.
                    ticketSchema.removeField("firstCharacter")
                }
                // The stored User class is dropped outright rather than migrated.
                if(schema.contains("User")) schema.remove("User")
                oldVersion++
            }
            // Replaces an initial that is half of a surrogate pair, such as the first unit of an
            // emoji, with "*", because a lone UTF-16 surrogate is not a complete character.
            if (oldVersion == 1L) {
                val ticketSchema = schema.get("Ticket")
                if(ticketSchema != null){
                    ticketSchema.transform {
                        obj ->
                            val firstName = obj.getString("firstName")
                            if(firstName != null && !firstName.equals("", ignoreCase = true)) {
                                if (Character.isSurrogate(firstName[0])) {
                                    obj.setString("firstNameCharacter", "*")
                                }
                            }
                            val lastName = obj.getString("lastName")
                            if(lastName != null && !lastName.equals("", ignoreCase = true)) {
                                if (Character.isSurrogate(lastName[0])) {
                                    obj.setString("lastNameCharacter", "*")
                                }
                            }
                    }
                }
            }

            // Less-than means files at versions 0, 1 and 2 all gain the md5 field; hasField stops
            // it from being added twice.
            if (oldVersion < 3) {
                val checkinListSchema = schema.get("CheckinList")
                if(checkinListSchema != null && !checkinListSchema.hasField("md5")) checkinListSchema.addField("md5", String::class.java)
            }

            // Marks the identifying fields of each class as required so the stored schema matches
            // version 4.
            if (oldVersion < 4) {
                val checkinSchema = schema.get("Checkin")
                if(checkinSchema != null){
                    checkinSchema.setRequired("createdAt", true)
                    checkinSchema.setRequired("ticketId", true)
                    checkinSchema.setRequired("listSlug", true)
                    checkinSchema.setRequired("uuid", true)
                }

                val ticketSchema = schema.get("Ticket")
                if(ticketSchema != null){
                    ticketSchema.setRequired("id", true)
                    ticketSchema.setRequired("key", true)
                }

                val checkinListSchema = schema.get("CheckinList")
                if(checkinListSchema != null){
                    checkinListSchema.setRequired("slug", true)
                }

                val checkinList2Schema = schema.get("CheckinListV2")
                if(checkinList2Schema != null){
                    checkinList2Schema.setRequired("id", true)
                }

                val eventSchema = schema.get("Event")
                if(eventSchema != null){
                    eventSchema.setRequired("id", true)
                }
            }
        }
    }

    /**
     * Order matters here: application is set first so getContext works for anything called later,
     * and Realm.init runs before the configuration is built. Because enqueue is asynchronous, the
     * user callback may run after setDefaultConfiguration.
     */
    override fun onCreate() {
        super.onCreate()
        application = this
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(shouldRecordAnalyticsAndCrashlytics())
        Intercom.initialize(this, "YOUR_INTERCOM_API_KEY", "YOUR_INTERCOM_APP_ID")
        Realm.init(this)
        // Schema version 4 must equal the last step handled in migrate; opening an older file runs
        // migrate with that file's stored version.
        val config = RealmConfiguration.Builder()
            .allowWritesOnUiThread(true)
            .schemaVersion(4)
            .migration(App.Companion::migrate)
            .build()
        val storedUser: User? = User.loadUser()
        // Refreshes only a stored user that has no hmac, the value later passed to Intercom's
        // setUserHash; without a saved access token nothing is requested.
        if(storedUser != null && storedUser.hmac == null){
            val token = Auth.load()?.accessToken
            if(token != null) {
                APIManager.getUser(token).enqueue(object: Callback<User> {
                    override fun onResponse(call: Call<User>,
                                            response: Response<User>
                    ) {
                        val user = response.body()
                        // Any response other than a 200 with a body is ignored, as is a network
                        // failure in onFailure, so the stored user stays as it was.
                        if (response.code() == 200) {
                            if(user != null){
                                user.saveUser()
                                val email = user.email
                                val userId = user.id
                                // Registration needs both an id and an email, and an id of 0
                                // counts as absent. The hash is set before registering so that the
                                // registration carries it.
                                if(userId != 0 && email != null) {
                                    val hmac = user.hmac
                                    if (hmac != null) Intercom.client().setUserHash(hmac)
                                    Intercom.client()
                                        .registerIdentifiedUser(Registration().withUserId(userId.toString()).withEmail(email))
                                }
                            }
                        }
                    }

                    override fun onFailure(call: Call<User>, t: Throwable) {
                    }

                })
            }
        }
        Realm.setDefaultConfiguration(config)
    }

    private fun shouldRecordAnalyticsAndCrashlytics(): Boolean {
        return !isTestDevice()
    }

    private fun isTestDevice(): Boolean {
        // Firebase Test Lab sets this system setting to "true" on its devices; any other value,
        // null included, counts as a real device.
        return "true" == Settings.System.getString(applicationContext.contentResolver, "firebase.test.lab")
    }
}
