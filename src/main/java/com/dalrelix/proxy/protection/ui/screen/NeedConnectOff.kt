/*
 * Turns a shared Compose boolean state into a callback that sets it false; repeated calls change
 * nothing.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.runtime.MutableState

/**
 * Clears the "need connect" flag.
 */
internal class NeedConnectOff(
    private val needConnect: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        needConnect.value = false
    }
}
