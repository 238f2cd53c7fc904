/*
 * A SOCKS5 endpoint read by Gson; both host and port may be null.
 */
package com.dalrelix.proxy.protection.data.pojo

import com.google.gson.annotations.SerializedName

data class Socks5(
    @SerializedName("host") var host: String? = null,
    @SerializedName("port") var port: Int? = null
)
