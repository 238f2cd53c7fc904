/*
 * Logout step that stops the OpenVPN thread and then empties the view model's connecting id; any
 * exception is only printed.
 */
package com.dalrelix.proxy.protection.viewmodel

import de.blinkt.openvpn.core.OpenVPNThread

internal class ClearDataOnLogoutAction(
    private val viewModel: MainViewModel
) {
    suspend operator fun invoke() {
        try {

            OpenVPNThread.stop()
            viewModel.connectingId.value = ""

        } catch (e: Exception) {
            e.printStackTrace()

        }
    }
}
