/*
 * Returns a lambda that clears both the protocol and location open flags when invoked.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.runtime.MutableState

internal fun closeProtocolLocationAction(
    openProtocol: MutableState<Boolean>,
    openLocation: MutableState<Boolean>
) = {
    openProtocol.value = false
    openLocation.value = false
}
