/*
 * Maps the six protocol keys to display names, remote icons and drawable icons, and looks up a
 * gateway location by code. Adding a protocol means updating the list and every when block.
 */
package com.dalrelix.proxy.protection.ui.utils

import androidx.compose.runtime.Composable
import com.dalrelix.proxy.protection.R
import com.dalrelix.proxy.protection.data.pojo.Gateways
import com.dalrelix.proxy.protection.data.pojo.Location
import com.dalrelix.proxy.protection.data.pojo.ProtocolsImg

/**
 * The list order is the order the keys are returned in.
 */
@Composable
fun getProtocols(): ArrayList<String> = arrayListOf(
    "socks5",
    "http",
    "openvpn",
    "wireguard",
    "ikev2",
    "l2tp"
)

@Composable
fun getProtocolName(name: String): String = when(name){
    "openvpn" -> "OpenVPN"
    "wireguard" -> "Wireguard"
    "socks5" -> "Socks5"
    "http" -> "HTTP"
    "l2tp" -> "L2TP"
    "ikev2" -> "IKEv2"
    else -> "Unknow"
}

/**
 * Returns null when protocolImages is null, and an empty string for an unknown name.
 */
fun getProtocolImage(protocolImages: ProtocolsImg?, name: String) = when(name){
    "openvpn" -> protocolImages?.openvpn
    "wireguard" -> protocolImages?.wireguard
    "socks5" -> protocolImages?.socks5
    "http" -> protocolImages?.http
    "l2tp" -> protocolImages?.l2tp
    "ikev2" -> protocolImages?.ikev2
    else -> ""
}

/**
 * Unknown names fall back to the empty_fl drawable.
 */
@Composable
fun getProtocolImageRes(name: String): Int = when (name) {
    "openvpn" -> R.drawable.openvpn
    "wireguard" -> R.drawable.wireguard
    "socks5" -> R.drawable.socks5
    "http" -> R.drawable.http
    "l2tp" -> R.drawable.l2tp
    "ikev2" -> R.drawable.ikev2
    else -> R.drawable.empty_fl
}

/**
 * Returns the first gateway whose code equals location exactly. It returns null for an empty list
 * or when nothing matches.
 */
@Composable
fun getManualLocation(location: String, gateways: ArrayList<Gateways>): Location? {
    gateways.forEach{
        if(it.code == location){
            return it.location
        }
    }
    return null
}
