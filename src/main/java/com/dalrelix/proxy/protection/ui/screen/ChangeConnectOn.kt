/*
 * Turns a shared Compose boolean state into a callback that sets it true; repeated calls change
 * nothing.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.runtime.MutableState

/**
 * Sets the "change connect" flag.
 */
internal class ChangeConnectOn(
    private val changeConnect: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        changeConnect.value = true
    }
}
