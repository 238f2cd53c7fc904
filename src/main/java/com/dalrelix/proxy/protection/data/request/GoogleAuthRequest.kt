/*
 * Request body for Gson with type defaulting to google and a caller-set token.
 */
package com.dalrelix.proxy.protection.data.request

import com.google.gson.annotations.SerializedName

class GoogleAuthRequest {

    @SerializedName("type")
    var type: String = "google"

    @SerializedName("token")
    var token: String = ""

}
