package com.dalrelix.proxy.protection.ui.utils

import androidx.compose.ui.unit.Dp

/**
 * Height stays mutable, unlike width.
 */
data class DialogSize(
    val width: Dp,
    var height: Dp)
