/*
 * Request body for Gson with type, token and pin; type defaults to two_factor, others start empty.
 */
package com.dalrelix.proxy.protection.data.request

import com.google.gson.annotations.SerializedName

class TwoFARequest {

    @SerializedName("type")
    var type: String = "two_factor"

    @SerializedName("token")
    var token: String = ""

    @SerializedName("pin")
    var pin: String = ""

}
