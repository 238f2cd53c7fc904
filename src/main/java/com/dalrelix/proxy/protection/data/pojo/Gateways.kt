/*
 * Holds a gateway's code plus nested connections, location and meta objects, all mapped from JSON
 * by Gson.
 */
package com.dalrelix.proxy.protection.data.pojo

import com.google.gson.annotations.SerializedName

/**
 * Each nested object defaults to an instance built with no arguments rather than null.
 */
data class Gateways(
    @SerializedName("code") var code: String? = null,
    @SerializedName("connections") var connections: Connections? = Connections(),
    @SerializedName("location") var location: Location? = Location(),
    @SerializedName("meta") var meta: Meta? = Meta()
)
