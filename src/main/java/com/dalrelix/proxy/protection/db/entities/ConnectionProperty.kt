/*
 * Room entity for the connection table, holding one row per subscription, gateway and protocol
 * triple with an active flag.
 */
package com.dalrelix.proxy.protection.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(
    primaryKeys = ["subscription_id", "gateWayCode", "protocol"],
    tableName = "connection"
)

data class ConnectionProperty(
    @ColumnInfo(name = "subscription_id") var subscriptionId: String,
    var gateWayCode: String,
    var protocol: String,
    @ColumnInfo(name = "is_active") var isConnected: Boolean
)
