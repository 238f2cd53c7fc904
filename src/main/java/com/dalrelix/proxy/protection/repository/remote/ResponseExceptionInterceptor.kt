package com.dalrelix.proxy.protection.repository.remote

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import java.io.IOException

/**
 * Turns a call that fails on the network into a 503 response, so the view model, which catches
 * nothing, sees an error code that the screens show as unexpected.
 */
class ResponseExceptionInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = try {
        chain.proceed(chain.request())
    } catch (e: IOException) {
        Response.Builder()
            .request(chain.request())
            .protocol(Protocol.HTTP_1_1)
            .code(503)
            .message(e.message ?: "Service Unavailable")
            .body("".toResponseBody("text/plain".toMediaType()))
            .build()
    }
}
