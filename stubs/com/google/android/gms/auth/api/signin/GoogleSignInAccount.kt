/*
 * Stand-in for Google sign-in (see GoogleSignIn): the signed-in account.
 */
package com.google.android.gms.auth.api.signin

class GoogleSignInAccount internal constructor(val email: String?, val idToken: String?)
