/*
 * Holds one token that Gson reads from JSON key token or 2fa_token; getToken returns it.
 */
package com.dalrelix.proxy.protection.data.response

import com.google.gson.annotations.SerializedName

data class AuthResponse(
    @SerializedName(value = "token", alternate = ["2fa_token"])
    var token: String = ""
)

fun AuthResponse.getToken(): String = token
