/*
 * Declares the local store contract: suspend setters that persist tokens, onboarding state,
 * temporary credentials, version and subscription IDs, and Flow properties through which callers
 * read those values back.
 */
package com.dalrelix.proxy.protection.repository.local

import kotlinx.coroutines.flow.Flow

interface LocalStoreInterface {
    suspend fun store2FAToken(token: String)
    suspend fun storeAuthToken(token: String)
    suspend fun storeNowConnectedID(connectId: String)
    suspend fun storeHideOnBoarding(hide: Boolean)
    suspend fun storeBoardingPage(value: Int)
    suspend fun storeFirstStart(value: Boolean)
    suspend fun storeTempLogin(value: String)
    suspend fun storeTempPass(value: String)
    suspend fun storeTmpTime(updateAt: Long)
    suspend fun storeCurrentVersion(curVersion: String)
    suspend fun storeShowSubscriptionId(value: String)
    /**
     * The same name is both this setter and the Flow property below that reads the value back.
     */
    suspend fun lastSuccessConnection(subscriptionId: String)
    val lastSuccessConnection: Flow<String>
    val tempLogin: Flow<String>
    val tempPass: Flow<String>
    val tmpTime: Flow<Long>
    val firstStart: Flow<Boolean>
    val tokens: Flow<String>
    val nowConnectedId: Flow<String>
    val hideBoarding: Flow<Boolean>
    val boardingPage: Flow<Int>
    /**
     * This Flow and the next may emit null when nothing is stored, so collectors must handle it.
     */
    val currentVersion: Flow<String?>
    val showSubscriptionId: Flow<String?>
}
