/*
 * Holds a host and port pair read from JSON through Gson.
 */
package com.dalrelix.proxy.protection.data.pojo

import com.google.gson.annotations.SerializedName

data class Http(
    @SerializedName("host") var host: String? = null,
    @SerializedName("port") var port: Int? = null
)
