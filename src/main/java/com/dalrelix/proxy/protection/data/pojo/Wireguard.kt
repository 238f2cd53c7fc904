/*
 * Holds two nullable URLs that Gson fills from the config_url and qr_url keys.
 */
package com.dalrelix.proxy.protection.data.pojo

import com.google.gson.annotations.SerializedName

data class Wireguard(
    @SerializedName("config_url")
    var configUrl: String? = null,

    @SerializedName("qr_url")
    var qrUrl: String? = null,
)
