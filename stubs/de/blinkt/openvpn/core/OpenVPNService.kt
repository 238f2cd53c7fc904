/*
 * Stand-in for the OpenVPN engine's service (see de.blinkt.openvpn.OpenVpnApi): the tunnel's
 * status, broadcast to the app on every change.
 */
package de.blinkt.openvpn.core

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

object OpenVPNService {
    private var status = "DISCONNECTED"
    private var context: Context? = null

    @JvmStatic
    fun getStatus(): String = status

    internal fun connect(context: Context) {
        this.context = context
        setStatus("CONNECTED")
    }

    internal fun disconnect() = setStatus("DISCONNECTED")

    private fun setStatus(state: String) {
        status = state
        context?.let {
            LocalBroadcastManager.getInstance(it)
                .sendBroadcast(Intent("connectionState").putExtra("state", state))
        }
    }
}
