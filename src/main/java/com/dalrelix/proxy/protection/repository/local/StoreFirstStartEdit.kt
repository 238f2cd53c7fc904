/*
 * A suspend edit block over MutablePreferences that writes the given flag under FIRSTSTART and
 * overwrites whatever flag was stored there.
 */
package com.dalrelix.proxy.protection.repository.local

import androidx.datastore.preferences.core.MutablePreferences

internal class StoreFirstStartEdit(
    private val value: Boolean
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[LocalRepository.FIRSTSTART] = value
    }

}
