/*
 * Allows connecting only for the states "active", "non_renewing" and "in_trial". A null or any
 * other string gives false, in both the composable and the plain form.
 */
package com.dalrelix.proxy.protection.ui.utils

import androidx.compose.runtime.Composable

@Composable
fun enableConnect(state: String?): Boolean {
        return when (state) {
            "active", "non_renewing", "in_trial" -> true
            else -> false
    }
}

fun checkEnableConnect(state: String?): Boolean {
    return when (state) {
        "active", "non_renewing", "in_trial" -> true
        else -> false
    }
}
