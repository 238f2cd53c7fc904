/*
 * Gson maps the JSON keys host and psk onto these nullable strings.
 */
package com.dalrelix.proxy.protection.data.pojo

import com.google.gson.annotations.SerializedName

data class L2tp(
    @SerializedName("host")
    var host: String? = null,
    @SerializedName("psk")
    var psk: String? = null
)
