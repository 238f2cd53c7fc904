/*
 * Lists the five states a VPN connection can be in.
 */
package com.dalrelix.proxy.protection.data.vpn

enum class VPN_STATE{
    DISCONNECTED,
    CONNECTED,
    CONNECTING,
    WAIT,
    ERROR
}
