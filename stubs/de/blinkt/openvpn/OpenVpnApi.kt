/*
 * Stand-in for the OpenVPN engine library (de.blinkt.openvpn), a device-level VPN that can't run
 * here. It opens no tunnel: it checks the profile, keeps the tunnel's status and reports each
 * change as the app listens for it (a local "connectionState" broadcast with a String "state").
 */
package de.blinkt.openvpn

import android.content.Context
import de.blinkt.openvpn.core.OpenVPNService

object OpenVpnApi {
    /**
     * Starts the tunnel of an .ovpn profile. A profile without a "remote" line can't be started
     * and throws, as the engine refuses it.
     */
    @JvmStatic
    fun startVpn(context: Context, config: String, country: String, user: String, password: String) {
        require(config.lineSequence().any { it.trim().startsWith("remote ") }) { "The profile has no remote" }
        OpenVPNService.connect(context.applicationContext)
    }
}
