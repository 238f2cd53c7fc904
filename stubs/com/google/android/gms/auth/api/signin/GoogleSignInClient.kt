/*
 * Stand-in for Google sign-in (see GoogleSignIn): the client that makes the sign-in intent.
 */
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent

class GoogleSignInClient internal constructor(private val context: Context, private val options: GoogleSignInOptions) {
    /** The intent that asks the host for an account; it names the server client id. */
    val signInIntent: Intent
        get() = Intent(ACTION_SIGN_IN).putExtra(EXTRA_SERVER_CLIENT_ID, options.serverClientId)

    fun signOut() {}

    companion object {
        const val ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN"
        const val EXTRA_SERVER_CLIENT_ID = "server_client_id"
        const val EXTRA_ID_TOKEN = "id_token"
        const val EXTRA_EMAIL = "email"
    }
}
