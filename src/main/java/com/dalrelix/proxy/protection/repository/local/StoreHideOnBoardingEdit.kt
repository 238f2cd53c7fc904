/*
 * A suspend edit block over MutablePreferences that stores the given hide flag under HIDE_BOARDING
 * and replaces any flag stored there before.
 */
package com.dalrelix.proxy.protection.repository.local

import androidx.datastore.preferences.core.MutablePreferences

internal class StoreHideOnBoardingEdit(
    private val hide: Boolean
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[LocalRepository.HIDE_BOARDING] = hide
    }
}
