/*
 * Stand-in for the OpenVPN engine's thread (see de.blinkt.openvpn.OpenVpnApi): stop() takes the
 * tunnel down.
 */
package de.blinkt.openvpn.core

class OpenVPNThread {
    companion object {
        @JvmStatic
        fun stop() = OpenVPNService.disconnect()
    }
}
