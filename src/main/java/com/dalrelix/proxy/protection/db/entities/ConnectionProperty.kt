package com.dalrelix.proxy.protection.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * One row per subscription: storing another gateway for the subscription replaces its row.
 */
@Entity(
    primaryKeys = ["subscription_id"],
    tableName = "connection"
)

data class ConnectionProperty(
    @ColumnInfo(name = "subscription_id") var subscriptionId: String,
    var gateWayCode: String,
    var protocol: String,
    @ColumnInfo(name = "is_active") var isConnected: Boolean
)
