/*
 * Holds promo, refund and excess credit counts mapped by Gson from same-named JSON keys.
 */
package com.dalrelix.proxy.protection.data.pojo

import com.google.gson.annotations.SerializedName

data class Credits(
    @SerializedName("promo") var promo: Int? = null,
    @SerializedName("refund") var refund: Int? = null,
    @SerializedName("excess") var excess: Int? = null
)
