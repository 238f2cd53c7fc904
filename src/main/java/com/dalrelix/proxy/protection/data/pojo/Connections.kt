/*
 * Groups settings for six connection types, one nested object per JSON key, each starting as an
 * empty instance rather than null.
 */
package com.dalrelix.proxy.protection.data.pojo

import com.google.gson.annotations.SerializedName

data class Connections(
    @SerializedName("socks5")
    var socks5: Socks5? = Socks5(),

    @SerializedName("http")
    var http: Http? = Http(),

    @SerializedName("openvpn")
    var openvpn: Openvpn? = Openvpn(),

    @SerializedName("wireguard")
    var wireguard: Wireguard? = Wireguard(),

    @SerializedName("ikev2")
    var ikev2: Ikev2? = Ikev2(),

    @SerializedName("l2tp")
    var l2tp: L2tp? = L2tp(),
)
