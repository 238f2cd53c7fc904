/*
 * Returns a lambda that opens the location panel and raises the connect-start flag together.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.runtime.MutableState

internal fun openLocationConnectAction(openLocation: MutableState<Boolean>, startConnect: MutableState<Boolean>) = {
    openLocation.value = true
    startConnect.value = true
}
