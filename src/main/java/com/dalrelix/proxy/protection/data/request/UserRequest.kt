/*
 * Request body for Gson with type, email and password; type defaults to password, others start
 * empty.
 */
package com.dalrelix.proxy.protection.data.request

import com.google.gson.annotations.SerializedName

class UserRequest {

    @SerializedName("type")
    var type: String = "password"

    @SerializedName("email")
    var email: String = ""

    @SerializedName("password")
    var password: String = ""

}
