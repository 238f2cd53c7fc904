/*
 * Checks the connection DAO's rules on a database built with the app's own class and name. Each
 * test opens that database fresh before it runs and closes it afterwards. Writes are suspending
 * calls made inside runBlocking, and reads take the first emission of the DAO's flows, so each
 * assertion sees the table after the writes before it.
 */
package com.dalrelix.proxy.protection

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.dalrelix.proxy.protection.db.base.FirstVpnDataBase
import com.dalrelix.proxy.protection.db.entities.ConnectionProperty
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The DAO's rules that connecting rests on, through Room as the app builds its database. */
@RunWith(RobolectricTestRunner::class)
class ConnectionDaoTest {
    private lateinit var db: FirstVpnDataBase
    /**
     * A getter, so each call reaches the database opened for the current test.
     */
    private val dao get() = db.connectionDAO()

    @Before
    fun open() {
        // Built as newModel builds it, with DATABASE_NAME rather than in memory.
        db = Room.databaseBuilder(ApplicationProvider.getApplicationContext(), FirstVpnDataBase::class.java, MainActivity.DATABASE_NAME).build()
    }

    @After
    fun close() = db.close()

    @Test
    fun oneRowPerSubscriptionGatewayAndProtocol() = runBlocking {
        dao.insert(ConnectionProperty("sub-1", "de-fra-01", "openvpn", false))
        // Same subscription, gateway and protocol: the second insert replaces the first, so the
        // read returns active true.
        dao.insert(ConnectionProperty("sub-1", "de-fra-01", "openvpn", true))
        assertEquals(ConnectionProperty("sub-1", "de-fra-01", "openvpn", true), dao.getConnectionById("sub-1").first())
    }

    @Test
    fun onlyTheConnectionSetActiveIsActiveUntilReset() = runBlocking {
        dao.insert(ConnectionProperty("sub-1", "de-fra-01", "openvpn", false))
        dao.insert(ConnectionProperty("sub-2", "gb-lon-01", "openvpn", false))
        assertNull(dao.getActiveConnection().first())
        // Marks only sub-2; sub-1 stays inactive, and the reset clears the mark again.
        dao.setActiveConnect("sub-2")
        assertEquals("sub-2", dao.getActiveConnection().first()?.subscriptionId)
        dao.resetActiveConnection()
        assertNull(dao.getActiveConnection().first())
    }

    @Test
    fun unknownAndClearedSubscriptionsEmitNull() = runBlocking {
        dao.insert(ConnectionProperty("sub-1", "de-fra-01", "openvpn", true))
        // An id with no row emits null rather than failing.
        assertNull(dao.getConnectionById("sub-unknown").first())
        // After clear, the earlier row emits null as well.
        dao.clear()
        assertNull(dao.getConnectionById("sub-1").first())
    }
}
