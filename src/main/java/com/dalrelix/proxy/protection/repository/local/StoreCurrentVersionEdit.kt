/*
 * A suspend edit block over MutablePreferences that stores the given version string under
 * CURRENT_VERSION and replaces any earlier stored version.
 */
package com.dalrelix.proxy.protection.repository.local

import androidx.datastore.preferences.core.MutablePreferences

internal class StoreCurrentVersionEdit(
    private val curVersion: String
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[LocalRepository.CURRENT_VERSION] = curVersion
    }
}
