/*
 * Stand-in for Google Play services' ApiException (see com.google.android.gms.auth.api.signin.GoogleSignIn).
 */
package com.google.android.gms.common.api

class ApiException(val statusCode: Int) : Exception("Google API status $statusCode")
