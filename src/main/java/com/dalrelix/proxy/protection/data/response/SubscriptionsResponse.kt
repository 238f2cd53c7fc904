/*
 * Maps a subscription JSON object onto nullable fields by SerializedName key; coupons defaults to
 * an empty list, and package, billing and plan to new default objects.
 */
package com.dalrelix.proxy.protection.data.response

import com.dalrelix.proxy.protection.data.pojo.Billing
import com.dalrelix.proxy.protection.data.pojo.Coupon
import com.dalrelix.proxy.protection.data.pojo.PackageVPN
import com.dalrelix.proxy.protection.data.pojo.Plan
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a no-argument constructor exists; keys missing from JSON keep
 * these defaults, but an explicit JSON null still sets the field to null.
 */
data class SubscriptionsResponse(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("status")
    var status: String? = null,
    @SerializedName("state")
    var state: String? = null,
    @SerializedName("coupons")
    var coupons: ArrayList<Coupon> = arrayListOf(),
    @SerializedName("package")
    var packageVPN: PackageVPN? = PackageVPN(),
    @SerializedName("current_term_start")
    var currentTermStart: Long? = null,
    @SerializedName("current_term_end")
    var currentTermEnd: Long? = null,
    @SerializedName("cancelled_at")
    var cancelledAt: Long? = null,
    @SerializedName("resource_version")
    var resourceVersion: Long? = null,
    @SerializedName("billing")
    var billing: Billing? = Billing(),
    @SerializedName("plan")
    var plan: Plan? = Plan()
)
