/*
 * Holds company contact, registration and tax identifiers with a nested address, mapped to
 * snake_case JSON keys by Gson.
 */
package com.dalrelix.proxy.protection.data.pojo

import com.google.gson.annotations.SerializedName

/**
 * Address starts as an empty instance, not null.
 */
data class Company(
    @SerializedName("name")
    var name: String? = null,

    @SerializedName("phone")
    var phone: String? = null,

    @SerializedName("website")
    var website: String? = null,

    @SerializedName("registration_number")
    var registrationNumber: String? = null,

    @SerializedName("vat_number")
    var vatNumber: String? = null,

    @SerializedName("address")
    var address: Address? = Address(),
)
