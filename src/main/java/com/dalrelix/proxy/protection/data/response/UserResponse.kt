/*
 * Models a user account as Gson reads it from JSON, with the profile, credits, personal and
 * company details in nested objects.
 */
package com.dalrelix.proxy.protection.data.response

import com.dalrelix.proxy.protection.data.pojo.Company
import com.dalrelix.proxy.protection.data.pojo.Credits
import com.dalrelix.proxy.protection.data.pojo.Personal
import com.dalrelix.proxy.protection.data.pojo.Profile
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor and any key missing from
 * the JSON keeps its default: null for plain values, an empty object for the nested ones.
 */
data class UserResponse (
        @SerializedName("id") var id: String? = null,
        @SerializedName("email") var email: String? = null,
        @SerializedName("profile") var profile: Profile? = Profile(),
        @SerializedName("profile_type") var profileType: String? = null,
        @SerializedName("credits") var credits: Credits? = Credits(),
        @SerializedName("is_confirmed") var isConfirmed: Boolean? = null,
        @SerializedName("is_blocked") var isBlocked: Boolean? = null,
        @SerializedName("locale") var locale: String? = null,
        @SerializedName("has_password") var hasPassword: Boolean? = null,
        @SerializedName("2fa_enabled") var twoFAEnabled: Boolean? = null,
        @SerializedName("personal") var personal: Personal? = Personal(),
        @SerializedName("company") var company: Company? = Company()
)
