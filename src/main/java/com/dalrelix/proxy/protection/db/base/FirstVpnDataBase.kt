/*
 * Declares the Room database for ConnectionProperty rows, which are reached through ConnectionDAO.
 */
package com.dalrelix.proxy.protection.db.base

import androidx.room.Database
import androidx.room.RoomDatabase
import com.dalrelix.proxy.protection.db.dao.ConnectionDAO
import com.dalrelix.proxy.protection.db.entities.ConnectionProperty

/**
 * If ConnectionProperty's columns change, this version must be raised.
 */
@Database(entities = [(ConnectionProperty::class)], version = 1)
abstract class FirstVpnDataBase : RoomDatabase() {

    abstract fun connectionDAO(): ConnectionDAO

}
