package com.dalrelix.proxy.protection.ui.utils

import androidx.compose.ui.unit.Dp

/**
 * Private constructor means instances can only come from inside this class; height stays mutable,
 * unlike width.
 */
data class DialogSize private constructor(
    val width: Dp,
    var height: Dp)
