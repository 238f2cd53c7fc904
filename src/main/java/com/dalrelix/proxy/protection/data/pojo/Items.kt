/*
 * Gson fills this class from JSON and maps snake_case keys such as date_from and subscription_id
 * onto camelCase properties.
 */
package com.dalrelix.proxy.protection.data.pojo

import com.google.gson.annotations.SerializedName

/**
 * The date, amount and quantity fields are Int, so a fractional JSON number there fails parsing.
 */
data class Items(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("date_from")
    var dateFrom: Int? = null,
    @SerializedName("date_to")
    var dateTo: Int? = null,
    @SerializedName("amount")
    var amount: Int? = null,
    @SerializedName("quantity")
    var quantity: Int? = null,
    @SerializedName("description")
    var description: String? = null,
    @SerializedName("subscription_id")
    var subscriptionId: String? = null
)
