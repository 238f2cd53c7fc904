/*
 * Stand-in for Google sign-in (see GoogleSignIn): what the sign-in asks for.
 */
package com.google.android.gms.auth.api.signin

class GoogleSignInOptions private constructor(val serverClientId: String?) {
    class Builder(options: GoogleSignInOptions) {
        private var serverClientId = options.serverClientId

        /**
         * Records nothing in this stub, unlike Play services, where requestEmail adds the email
         * scope to the options.
         */
        fun requestEmail(): Builder = this

        fun requestIdToken(serverClientId: String): Builder = apply { this.serverClientId = serverClientId }

        fun build(): GoogleSignInOptions = GoogleSignInOptions(serverClientId)
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions(null)
    }
}
