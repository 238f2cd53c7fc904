/*
 * A suspend edit block over MutablePreferences that writes the given page number under
 * BOARDING_PAGE and overwrites the previous number.
 */
package com.dalrelix.proxy.protection.repository.local

import androidx.datastore.preferences.core.MutablePreferences

internal class StoreBoardingPageEdit(
    private val value: Int
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[LocalRepository.BOARDING_PAGE] = value
    }

}
