/*
 * Writes the connection ID under NOW_CONNECTED_ID in a DataStore preferences edit.
 */
package com.dalrelix.proxy.protection.repository.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.storeNowConnectedID(connectId: String) {
    set(LocalRepository.NOW_CONNECTED_ID, connectId)
}
