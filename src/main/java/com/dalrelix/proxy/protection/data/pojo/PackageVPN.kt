package com.dalrelix.proxy.protection.data.pojo

import com.google.gson.annotations.SerializedName

/**
 * The subscription's package: its gateways, and the user and password that every protocol of
 * those gateways takes.
 */
data class PackageVPN(
    @SerializedName("gateways")
    var gateways: ArrayList<Gateways>? = ArrayList(),
    @SerializedName("username")
    var username: String? = null,
    @SerializedName("password")
    var password: String? = null
)
