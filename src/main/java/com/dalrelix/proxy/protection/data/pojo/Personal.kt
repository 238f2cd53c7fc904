/*
 * Personal data read by Gson: a phone number and an address that starts as a fresh Address() when
 * nothing else is set.
 */
package com.dalrelix.proxy.protection.data.pojo

import com.google.gson.annotations.SerializedName

data class Personal(
    @SerializedName("phone")
    var phone: String? = null,
    @SerializedName("address")
    var address: Address? = Address()
)
