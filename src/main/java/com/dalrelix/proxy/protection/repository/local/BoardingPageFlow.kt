/*
 * Exposes a Preferences flow as a flow of boarding page numbers by wrapping each new downstream
 * collector in a BoardingPageCollector.
 */
package com.dalrelix.proxy.protection.repository.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BoardingPageFlow (
    private val flow: Flow<Preferences>
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        flow.collect(BoardingPageCollector(collector))
    }

}
