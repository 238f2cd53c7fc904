/*
 * Reads connection details out of a subscription response. Gateways are matched by their code, and
 * each helper returns null as soon as any link in the chain is null.
 */
package com.dalrelix.proxy.protection.ui.fragments

import com.dalrelix.proxy.protection.data.pojo.Gateways
import com.dalrelix.proxy.protection.data.response.SubscriptionsResponse

/**
 * Takes the first gateway whose code equals the given string; any later gateway with the same code
 * is never reached.
 */
private fun getGateway(subscription: SubscriptionsResponse?, gateway: String): Gateways? =
    subscription?.packageVPN?.gateways?.find { it.code == gateway }

fun getConnectionUrl(subscription: SubscriptionsResponse?, gateway: String, protocol: String): String? {
    val connections = getGateway(subscription, gateway)?.connections
    // openvpn and wireguard give a config URL, while the other four protocols give a host. Any
    // other protocol name gives null.
    return when (protocol) {
        "openvpn" -> connections?.openvpn?.configUrl
        "wireguard" -> connections?.wireguard?.configUrl
        "http" -> connections?.http?.host
        "socks5" -> connections?.socks5?.host
        "ikev2" -> connections?.ikev2?.host
        "l2tp" -> connections?.l2tp?.host
        else -> null
    }
}

fun getConnectionUser(subscription: SubscriptionsResponse?): String? = subscription?.packageVPN?.username

fun getConnectionPassword(subscription: SubscriptionsResponse?): String? = subscription?.packageVPN?.password

fun getConnectionCountry(subscription: SubscriptionsResponse?, gateway: String): String? =
    getGateway(subscription, gateway)?.location?.countryName

/**
 * The location argument is matched against gateway codes in the same way as gateway in the other
 * helpers.
 */
fun getL2TpPSK(subscription: SubscriptionsResponse?, location: String): String? =
    getGateway(subscription, location)?.connections?.l2tp?.psk
