/*
 * Writes the temporary login under TEMP_LOGIN in a DataStore preferences edit.
 */
package com.dalrelix.proxy.protection.repository.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.storeTempLogin(value: String) {
    set(LocalRepository.TEMP_LOGIN, value)
}
