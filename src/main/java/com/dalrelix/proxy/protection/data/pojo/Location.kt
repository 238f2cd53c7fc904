/*
 * Gson fills these location properties from JSON, and the property names differ from the keys.
 */
package com.dalrelix.proxy.protection.data.pojo

import com.google.gson.annotations.SerializedName

/**
 * The key country fills countryName, while country_code fills country and flag fills countryFlag.
 */
data class Location(
    @SerializedName("country_code")
    var country: String? = null,
    @SerializedName("city")
    var city: String? = null,
    @SerializedName("country")
    var countryName: String? = null,
    @SerializedName("flag")
    var countryFlag: String? = null
)
