/*
 * Holds a discount's amount and description, bound by Gson to same-named JSON keys.
 */
package com.dalrelix.proxy.protection.data.pojo

import com.google.gson.annotations.SerializedName

data class Discount(
    @SerializedName("amount") var amount: Float? = null,
    @SerializedName("description") var description: String? = null
)
