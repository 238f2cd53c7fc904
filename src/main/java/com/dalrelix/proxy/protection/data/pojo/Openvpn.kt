/*
 * Gson maps the JSON key config_url onto the nullable configUrl string.
 */
package com.dalrelix.proxy.protection.data.pojo

import com.google.gson.annotations.SerializedName

data class Openvpn(
    @SerializedName("config_url")
    var configUrl: String? = null
)
