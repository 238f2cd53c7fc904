/*
 * Writes the subscription ID to show under SHOW_SUBSCRIPTION_ID in a DataStore preferences edit.
 */
package com.dalrelix.proxy.protection.repository.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.storeShowSubscriptionId(value: String) {
    set(LocalRepository.SHOW_SUBSCRIPTION_ID, value)
}
