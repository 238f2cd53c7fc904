/*
 * Turns each emitted Preferences snapshot into the stored boarding page number and passes it on,
 * sending 0 when that key is absent.
 */
package com.dalrelix.proxy.protection.repository.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class BoardingPageCollector (
    private val collector: FlowCollector<Int>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[LocalRepository.BOARDING_PAGE] ?: 0)
    }

}
