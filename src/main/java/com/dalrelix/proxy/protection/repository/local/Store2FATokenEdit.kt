/*
 * A suspend edit block over MutablePreferences that writes the given token under TWOFATOKEN and
 * overwrites any earlier value.
 */
package com.dalrelix.proxy.protection.repository.local

import androidx.datastore.preferences.core.MutablePreferences

internal class Store2FATokenEdit(
    private val token: String
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[LocalRepository.TWOFATOKEN] = token
    }
}
