/*
 * Stand-in for Google sign-in (com.google.android.gms), a sign-in service that is not rebuilt
 * here. The sign-in intent is answered by whatever hosts the app: an answer carrying the extra
 * "id_token" (and "email") gives the signed-in account; one without a token is a failed sign-in.
 */
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task

object GoogleSignIn {
    /** Status code of a sign-in that the user cancelled or that brought no account. */
    const val SIGN_IN_CANCELLED = 12501

    @JvmStatic
    fun getClient(context: Context, options: GoogleSignInOptions): GoogleSignInClient =
        GoogleSignInClient(context, options)

    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val idToken = data?.getStringExtra(GoogleSignInClient.EXTRA_ID_TOKEN)
            ?: return Task(null, ApiException(SIGN_IN_CANCELLED))
        return Task(GoogleSignInAccount(data.getStringExtra(GoogleSignInClient.EXTRA_EMAIL), idToken), null)
    }
}
