/*
 * Keeps the app's settings and session values in one Preferences DataStore file. Each value has a
 * typed key in the companion object, a Flow property that reads it with a default when the key is
 * absent, and a suspend store method that writes it. Reads are mapped over the store's data flow,
 * so collectors get a fresh value after later edits. getInstance hands out one shared repository.
 */
package com.dalrelix.proxy.protection.repository.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class LocalRepository(
    private val context: Context
) : LocalStoreInterface {

    /**
     * This is the DataStore file name, so changing it opens a different file and values saved
     * under the old name are no longer read.
     */
    private val STORENAME = "FVA-SETTING-PROD"

    /**
     * The delegate belongs to each instance, so every LocalRepository opens its own DataStore.
     * DataStore allows only one active instance per file in a process, which is why callers should
     * go through getInstance.
     */
    private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = STORENAME)

    /**
     * Gives an empty string until a token has been stored.
     */
    override val tokens: Flow<String> = context.dataStore.data.map {
        return@map it[AUTH_TOKEN] ?: ""
    }

    override val firstStart: Flow<Boolean> = context.dataStore.data.map {
        // Reads true until storeFirstStart(false) is called, so a fresh install counts as a first
        // start.
        return@map it[FIRSTSTART] ?: true
    }

    override val currentVersion: Flow<String> = context.dataStore.data.map {
        // Falls back to "3.0.0" when no version has been stored.
        return@map it[CURRENT_VERSION] ?: "3.0.0"
    }

    override val lastSuccessConnection: Flow<String> = context.dataStore.data.map {
        return@map it[LASTSUCCESSSUB] ?: ""
    }

    override val tempLogin: Flow<String> = context.dataStore.data.map {
        return@map it[TEMP_LOGIN] ?: ""
    }

    override val tempPass: Flow<String> = context.dataStore.data.map {
        return@map it[TEMP_PASS] ?: ""
    }

    override val showSubscriptionId: Flow<String> = context.dataStore.data.map {
        return@map it[SHOW_SUBSCRIPTION_ID] ?: ""
    }

    override val boardingPage: Flow<Int> = context.dataStore.data.map {
        return@map it[BOARDING_PAGE] ?: 0
    }

    override val tmpTime: Flow<Long> = context.dataStore.data.map {
        // The literal 0 becomes a Long here because the flow's type is Long.
        return@map it[TMP_TIME] ?: 0
    }

    override val hideBoarding: Flow<Boolean> = context.dataStore.data.map {
        return@map it[HIDE_BOARDING] ?: false
    }
    override val nowConnectedId: Flow<String> = context.dataStore.data.map {
        return@map it[NOW_CONNECTED_ID] ?: ""
    }

    override suspend fun storeAuthToken(token: String) {
        // edit applies the change as one transaction and returns once it has been written, after
        // which every flow above emits again.
        context.dataStore.edit {
            it[AUTH_TOKEN] = token
        }
    }

    override suspend fun store2FAToken(token: String) {
        context.dataStore.edit {
            it[TWOFATOKEN] = token
        }
    }


    override suspend fun storeFirstStart(value: Boolean) {
        context.dataStore.edit {
            it[FIRSTSTART] = value
        }
    }

    override suspend fun storeCurrentVersion(curVersion: String) {
        context.dataStore.edit {
            it[CURRENT_VERSION] = curVersion
        }
    }

    /**
     * Despite sharing the name of the property, this method writes LASTSUCCESSSUB, the key that
     * the lastSuccessConnection flow reads.
     */
    override suspend fun lastSuccessConnection(subscriptionId: String) {
        context.dataStore.edit {
            it[LASTSUCCESSSUB] = subscriptionId
        }
    }

    override suspend fun storeTempLogin(value: String) {
        context.dataStore.edit {
            it[TEMP_LOGIN] = value
        }
    }

    override suspend fun storeTempPass(value: String) {
        context.dataStore.edit {
            it[TEMP_PASS] = value
        }
    }

    override suspend fun storeShowSubscriptionId(value: String) {
        context.dataStore.edit {
            it[SHOW_SUBSCRIPTION_ID] = value
        }
    }

    override suspend fun storeBoardingPage(value: Int) {
        context.dataStore.edit {
            it[BOARDING_PAGE] = value
        }
    }

    override suspend fun storeTmpTime(updateAt: Long) {
        context.dataStore.edit {
            it[TMP_TIME] = updateAt
        }
    }

    override suspend fun storeHideOnBoarding(hide: Boolean) {
        context.dataStore.edit {
            it[HIDE_BOARDING] = hide
        }
    }

    override suspend fun storeNowConnectedID(connectId: String) {
        context.dataStore.edit {
            it[NOW_CONNECTED_ID] = connectId
        }
    }

    companion object {
        private var INSTANCE: LocalRepository? = null

        /**
         * The first check skips the lock once an instance exists. The second check runs under the
         * lock, so two threads calling at the same time still create only one instance. Only the
         * first call's context is used; later contexts are ignored.
         */
        fun getInstance(context: Context): LocalRepository = INSTANCE ?: synchronized(this) {
            INSTANCE ?: LocalRepository(
                context
            ).also {
                INSTANCE = it
            }
        }

        /**
         * These strings are the names stored on disk. Renaming one leaves its saved value unread.
         */
        val AUTH_TOKEN = stringPreferencesKey("auth_token")
        val TWOFATOKEN = stringPreferencesKey("2fa_token")
        val FIRSTSTART = booleanPreferencesKey("first_start_flag")
        val LASTSUCCESSSUB = stringPreferencesKey("last_success_subs")
        val TEMP_LOGIN = stringPreferencesKey("temp_login")
        val TEMP_PASS = stringPreferencesKey("temp_pass")
        val SHOW_SUBSCRIPTION_ID = stringPreferencesKey("show_subscription_id")
        val NOW_CONNECTED_ID = stringPreferencesKey("now_connected_id")
        val CURRENT_VERSION = stringPreferencesKey("current_version")
        val BOARDING_PAGE = intPreferencesKey("boarding_page")
        val TMP_TIME = longPreferencesKey("tmp_time")
        val HIDE_BOARDING = booleanPreferencesKey("hide_boarding")
    }
}
