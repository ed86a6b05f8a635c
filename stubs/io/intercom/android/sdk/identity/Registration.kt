// Stand-in for Intercom's user registration (see io/intercom/android/sdk/Intercom.kt).
package io.intercom.android.sdk.identity

class Registration {
    var userId: String? = null
        private set
    var email: String? = null
        private set

    fun withUserId(userId: String) = apply { this.userId = userId }

    fun withEmail(email: String) = apply { this.email = email }
}
