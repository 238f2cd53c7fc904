/*
 * Gives Room access to the connection table. Both queries return Flows that emit again whenever
 * the table changes, and the suspend calls add, change or delete rows and move the active flag.
 */
package com.dalrelix.proxy.protection.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dalrelix.proxy.protection.db.entities.ConnectionProperty
import kotlinx.coroutines.flow.Flow

@Dao
interface ConnectionDAO {

    /**
     * If several rows have is_active set to 1, Room emits only the first. Calling
     * resetActiveConnection before setActiveConnect keeps at most one row active.
     */
    @Query("SELECT * FROM connection WHERE is_active is 1")
    fun getActiveConnection(): Flow<ConnectionProperty?>

    /**
     * Emits null while no row has that subscription_id.
     */
    @Query("SELECT * FROM connection WHERE subscription_id = :subscriptionId")
    fun getConnectionById(subscriptionId: String): Flow<ConnectionProperty?>

    /**
     * REPLACE removes any row with the same primary key before inserting.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(connection: ConnectionProperty)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun update(connection: ConnectionProperty)

    @Delete
    suspend fun delete(connection: ConnectionProperty)

    @Query("UPDATE connection SET is_active = 0")
    suspend fun resetActiveConnection()

    @Query("UPDATE connection SET is_active = 1 WHERE subscription_id = :subscriptionId")
    suspend fun setActiveConnect(subscriptionId: String)

    @Query("DELETE FROM connection")
    suspend fun clear()

}
