/*
 * Holds an estimate with total, currency, next billing value and lists of items and discounts,
 * read from JSON by Gson.
 */
package com.dalrelix.proxy.protection.data.pojo

import com.google.gson.annotations.SerializedName

/**
 * Both lists default to empty, and next_billing_at is the only key mapped to a differently named
 * property.
 */
data class Estimation(
    @SerializedName("total") var total: Int? = null,
    @SerializedName("currency") var currency: String? = null,
    @SerializedName("next_billing_at") var nextBillingAt: Int? = null,
    @SerializedName("items") var items: ArrayList<Items> = arrayListOf(),
    @SerializedName("discounts") var discounts: ArrayList<Discount> = arrayListOf()
)
