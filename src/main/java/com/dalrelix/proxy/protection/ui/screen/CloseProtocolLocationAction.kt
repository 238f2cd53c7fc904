package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.runtime.MutableState

/**
 * Returns a lambda that closes both the protocol and location panels together.
 */
private fun closeProtocolLocationAction(
    openProtocol: MutableState<Boolean>,
    openLocation: MutableState<Boolean>
) = {
   setOpenProtocol(openProtocol, false)
    setOpenLocation(openLocation, false)
}
