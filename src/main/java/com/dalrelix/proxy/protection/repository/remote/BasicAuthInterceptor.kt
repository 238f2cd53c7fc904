package com.dalrelix.proxy.protection.repository.remote

import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Signs every request with HTTP basic auth, as the flag images are signed (ImageLoad.kt).
 */
class BasicAuthInterceptor(username: String, password: String) : Interceptor {
    private val credentials = Credentials.basic(username, password)

    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("Authorization", credentials).build())
}
