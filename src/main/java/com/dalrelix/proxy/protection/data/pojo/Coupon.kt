/*
 * Holds a coupon read from JSON through Gson, each property bound to its annotated key.
 */
package com.dalrelix.proxy.protection.data.pojo

import com.google.gson.annotations.SerializedName

/**
 * All properties default to null, so a key missing from the JSON stays null.
 */
data class Coupon(
    @SerializedName("id") var id: String? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("type") var type: String? = null,
    @SerializedName("duration") var duration: String? = null,
    @SerializedName("percentage") var percentage: Float? = null,
    @SerializedName("amount") var amount: Float? = null,
    @SerializedName("valid_till") var valid_till: Int? = null
)
