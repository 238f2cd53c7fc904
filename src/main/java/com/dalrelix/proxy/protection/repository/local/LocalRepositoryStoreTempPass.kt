/*
 * Writes the temporary password under TEMP_PASS in a DataStore preferences edit.
 */
package com.dalrelix.proxy.protection.repository.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.storeTempPass(value: String) {
    set(LocalRepository.TEMP_PASS, value)
}
