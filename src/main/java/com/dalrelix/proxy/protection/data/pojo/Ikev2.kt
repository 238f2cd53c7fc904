/*
 * Gson maps the JSON keys host, port, nat_port and remote_id onto these nullable properties.
 */
package com.dalrelix.proxy.protection.data.pojo

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so a key absent from the JSON stays null.
 */
data class Ikev2(
    @SerializedName("host")
    var host: String? = null,
    @SerializedName("port")
    var port: Int? = null,
    @SerializedName("nat_port")
    var natPort: Int? = null,
    @SerializedName("remote_id")
    var remoteId: String? = null
)
