// Stand-in for Intercom, a remote customer-messaging service: it keeps what it was told.
package io.intercom.android.sdk

import android.app.Application
import io.intercom.android.sdk.identity.Registration

class Intercom private constructor(val apiKey: String, val appId: String) {
    var userHash: String? = null
        private set
    var registration: Registration? = null
        private set

    fun setUserHash(userHash: String) {
        this.userHash = userHash
    }

    /**
     * Only records the registration, where Intercom registers the user with its service.
     */
    fun registerIdentifiedUser(registration: Registration) {
        this.registration = registration
    }

    companion object {
        private var client: Intercom? = null

        @JvmStatic
        fun initialize(application: Application, apiKey: String, appId: String) {
            client = Intercom(apiKey, appId)
        }

        @JvmStatic
        fun client() = client!!
    }
}
