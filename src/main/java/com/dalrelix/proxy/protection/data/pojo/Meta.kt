/*
 * Gson reads the protocols_img JSON object into a nested ProtocolsImg value.
 */
package com.dalrelix.proxy.protection.data.pojo

import com.google.gson.annotations.SerializedName

data class Meta(
    @SerializedName("protocols_img")
    var protocolsImg: ProtocolsImg? = null
)
