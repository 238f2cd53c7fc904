/*
 * Stores each new code value in the shared state and ignores the filled flag passed with it.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.runtime.MutableState

class CodeChangeHandler(private val codes: MutableState<String>) : (String, Boolean) -> Unit {
    override fun invoke(value: String, isFilled: Boolean) {
        codes.value = value
    }

}
