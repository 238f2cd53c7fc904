package com.dalrelix.proxy.protection.data.pojo

import com.google.gson.annotations.SerializedName

/**
 * period is one of "month_1", "month_6", "year_1" or "year_2".
 */
data class Plan(
    @SerializedName("period")
    var period: String? = null
)
