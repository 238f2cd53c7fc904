/*
 * Writes the Long update value under TMP_TIME in a DataStore preferences edit.
 */
package com.dalrelix.proxy.protection.repository.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.storeTmpTime(updateAt: Long) {
    set(LocalRepository.TMP_TIME, updateAt)
}
