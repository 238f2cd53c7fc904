/*
 * Holds a postal address as six nullable strings, each bound by Gson to the JSON key in its
 * SerializedName annotation.
 */
package com.dalrelix.proxy.protection.data.pojo

import com.google.gson.annotations.SerializedName

data class Address(
    @SerializedName("line1")
    var line1: String? = null,

    @SerializedName("line2")
    var line2: String? = null,

    @SerializedName("country")
    var country: String? = null,

    @SerializedName("state")
    var state: String? = null,

    @SerializedName("city")
    var city: String? = null,

    @SerializedName("zip")
    var zip: String? = null,
)
