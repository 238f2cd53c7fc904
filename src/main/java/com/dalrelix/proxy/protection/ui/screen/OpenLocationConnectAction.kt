package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.runtime.MutableState

/**
 * Returns a lambda rather than acting; both flags go true each time it is invoked, location first,
 * then connect.
 */
private fun openLocationConnectAction(openLocation: MutableState<Boolean>, startConnect: MutableState<Boolean>) = {
    setOpenLocation(openLocation, true)
    setStartConnect(startConnect, true)
}
