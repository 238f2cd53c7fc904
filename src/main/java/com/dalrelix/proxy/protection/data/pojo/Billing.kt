/*
 * Holds billing values for Gson; price is a nullable Int, and estimation starts as an empty
 * instance rather than null.
 */
package com.dalrelix.proxy.protection.data.pojo

import com.google.gson.annotations.SerializedName

data class Billing(
    @SerializedName("price")
    var price: Int? = null,

    @SerializedName("period")
    var period: String? = null,

    @SerializedName("currency")
    var currency: String? = null,

    @SerializedName("estimation")
    var estimation: Estimation? = Estimation(),
)
