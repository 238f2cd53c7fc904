/*
 * Stand-in for the OpenVPN engine's status (see de.blinkt.openvpn.OpenVpnApi).
 */
package de.blinkt.openvpn.core

object VpnStatus {
    @JvmStatic
    fun isVPNActive(): Boolean = OpenVPNService.getStatus() != "DISCONNECTED"
}
