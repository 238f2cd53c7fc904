package com.dalrelix.proxy.protection.db.entities

import androidx.room.Entity

/**
 * Composite key: one row per subscription, gateway and protocol; inserting the same triple again
 * conflicts with the existing row.
 */
@Entity(
    primaryKeys = ["subscriptionId", "gateWayCode", "protocol"],
    tableName = "ConnectionProperties"
)

data class ConnectionProperty(
    var subscriptionId: String,
    var gateWayCode: String,
    var protocol: String,
    var isConnected: Boolean
)
