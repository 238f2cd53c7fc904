/*
 * Pairs a nested meta object, empty by default, with an upgrade charge string.
 */
package com.dalrelix.proxy.protection.data.pojo

import com.google.gson.annotations.SerializedName

data class Config(
    @SerializedName("meta")
    var meta: Meta? = Meta(),

    @SerializedName("upgrade_charge")
    var upgradeCharge: String? = null,
)
