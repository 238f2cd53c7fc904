/*
 * Builds the FirstVpnApiService client on the first request and passes each auth, user and
 * subscription call straight to it. Callers get the raw Response and must check the status and
 * body themselves. DEBUG_FLAG chooses the base URL and body logging, and decides whether basic
 * auth is added. Since the flag is false, requests go to base_url with no body logging and no
 * basic auth.
 */
package com.dalrelix.proxy.protection.repository.remote

import android.content.Context
import com.dalrelix.proxy.protection.R
import com.dalrelix.proxy.protection.data.request.GoogleAuthRequest
import com.dalrelix.proxy.protection.data.request.TwoFARequest
import com.dalrelix.proxy.protection.data.request.UserRequest
import com.dalrelix.proxy.protection.data.response.AuthResponse
import com.dalrelix.proxy.protection.data.response.SubscriptionsResponse
import com.dalrelix.proxy.protection.data.response.UserResponse
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class MainRepository(private var context: Context)  {

    val DEBUG_FLAG = false

    /**
     * The lazy setup reads resources and builds the client once, on first use, and every later
     * call reuses that instance.
     */
    private val api by lazy {
            createApi()}

    private fun createApi(): FirstVpnApiService {

        val gson = GsonConverterFactory.create()

        val loggingInterceptor = HttpLoggingInterceptor()
        // Bodies carry credentials and tokens, so they are logged only in debug builds
        loggingInterceptor.level = if (DEBUG_FLAG) HttpLoggingInterceptor.Level.BODY
        else HttpLoggingInterceptor.Level.NONE
        // Логин и пароль для авторизации HTTP
        val username = context.getResources().getString(R.string.credential_user)
        val password = context.getResources().getString(R.string.credential_password)

        val httpClientBuilder = OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
        // The credentials are read above even when this branch is skipped.
        if (DEBUG_FLAG){
            httpClientBuilder.addInterceptor(BasicAuthInterceptor(username, password))
        }
        // OkHttp runs interceptors in the order they are added: logging, then basic auth if
        // present, then this one. So this interceptor sees the response first on the way back.
        httpClientBuilder.addInterceptor(ResponseExceptionInterceptor())
        val httpClient = httpClientBuilder.build()
        val baseUrl = if (DEBUG_FLAG) context.resources.getString(R.string.dev_base_url)
        else context.resources.getString(R.string.base_url)

        return Retrofit.Builder()
            .baseUrl("$baseUrl/api/")
            .client(httpClient)
            .addConverterFactory(gson)
            .build()
            .create(FirstVpnApiService::class.java)

    }
    /**
     * Network failures surface as exceptions thrown from these suspend calls. HTTP error statuses
     * come back inside the Response.
     */
    suspend fun auth(
        user: UserRequest)
            :Response<AuthResponse>{
        return api.getAuthToken(user)

    }
    suspend fun twoFAuth(
        user: TwoFARequest)
            :Response<AuthResponse>{
        return api.getTwoFAuthToken(user)

    }
    suspend fun googleAuth(
        user: GoogleAuthRequest)
            :Response<AuthResponse>{
        return api.getGoogleAuthToken(user)

    }
    suspend fun loadUser(headers: Map<String, String>)
            :Response<UserResponse>{
        return api.getUser(headers)

    }

    suspend fun loadSubscriptions(headers: Map<String, String>):
        Response<Array<SubscriptionsResponse>>{
        return api.getSubscriptions(headers)
    }
}
