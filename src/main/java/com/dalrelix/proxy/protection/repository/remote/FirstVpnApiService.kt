/*
 * Retrofit description of the backend API. Three POST calls hit auth/token with different body
 * types and share AuthResponse. Two GET calls take per-call headers for the user and subscription
 * list.
 */
package com.dalrelix.proxy.protection.repository.remote

import com.dalrelix.proxy.protection.data.request.GoogleAuthRequest
import com.dalrelix.proxy.protection.data.request.TwoFARequest
import com.dalrelix.proxy.protection.data.request.UserRequest
import com.dalrelix.proxy.protection.data.response.AuthResponse
import com.dalrelix.proxy.protection.data.response.SubscriptionsResponse
import com.dalrelix.proxy.protection.data.response.UserResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.POST

interface FirstVpnApiService
{
    // Only this token call declares Content-Type explicitly; the other two use the converter's
    // body content type.
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("auth/token")
    suspend fun getAuthToken(
        @Body
        user: UserRequest)
        :Response<AuthResponse>
    @POST("auth/token")
    suspend fun getTwoFAuthToken(
        @Body
        user: TwoFARequest)
        :Response<AuthResponse>
    @POST("auth/token")
    suspend fun getGoogleAuthToken(
        @Body
        user: GoogleAuthRequest)
        :Response<AuthResponse>

    // Headers come from the caller on each request, so any authorization for this call is the
    // caller's job.
    @GET("auth/user")
    suspend fun getUser(@HeaderMap headers: Map<String, String>)
    :Response<UserResponse>

    // Paging is fixed in the path, so at most the first 50 subscriptions are requested.
    @GET("subscriptions?limit=50&offset=0")
    suspend fun getSubscriptions(@HeaderMap headers: Map<String, String>)
    :Response<Array<SubscriptionsResponse>>

}
