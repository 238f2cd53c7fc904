package com.dalrelix.proxy.protection.data.pojo

import com.google.gson.annotations.SerializedName

/**
 * Image URLs, one per protocol.
 */
data class ProtocolsImg(
    @SerializedName("openvpn") var openvpn: String? = null,
    @SerializedName("wireguard") var wireguard: String? = null,
    @SerializedName("socks5") var socks5: String? = null,
    @SerializedName("http") var http: String? = null,
    @SerializedName("l2tp") var l2tp: String? = null,
    @SerializedName("ikev2") var ikev2: String? = null
)
