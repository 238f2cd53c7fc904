/*
 * A suspend edit block over MutablePreferences that stores the given token under AUTH_TOKEN and
 * replaces whatever value was there before.
 */
package com.dalrelix.proxy.protection.repository.local

import androidx.datastore.preferences.core.MutablePreferences

internal class StoreAuthTokenEdit(
    private val token: String
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[LocalRepository.AUTH_TOKEN] = token
    }
}
