/*
 * Builds a Google Sign-In client that asks for the user's email and an ID token.
 */
package com.dalrelix.proxy.protection.ui.utils

import android.content.Context
import com.dalrelix.proxy.protection.R
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

fun getGoogleSignInClient(context: Context): GoogleSignInClient {
    // The ID token is requested for the client id held in the google_back_id string resource.
    val googleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestEmail()
        .requestIdToken(context.getString(R.string.google_back_id))
        .build()
    // A new client is created on every call.
    return GoogleSignIn.getClient(context, googleSignInOptions)
}
