/*
 * Validates login email and password input, and can push an email-error flag to the view model.
 */
package com.dalrelix.proxy.protection.ui.utils

import android.util.Patterns
import com.dalrelix.proxy.protection.viewmodel.MainViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun validationLogin(
    login: String,
    model: MainViewModel,
    needSetError: Boolean,
    scope: CoroutineScope? = null
): Boolean {
    // The isNotEmpty check runs after the pattern match.
    val validLogin =
        Patterns.EMAIL_ADDRESS.matcher(login).matches() && login.isNotEmpty()
    // The error is set only when both needSetError is true and a scope is given, and it is
    // launched asynchronously.
    if (needSetError && scope != null) {
        scope.launch {
            model.setEmailError(!validLogin)
        }
    }
    return validLogin
}

fun validPassword(password: String, passwordPattern: String): Boolean{
    // The length must be from 6 to 54 inclusive. Newlines are stripped before the check, and find
    // accepts a match anywhere in the string.
    return password.length <= 54 &&
                password.length >= 6 &&
                passwordPattern.toRegex().find(password.replace("\n", "")) != null
}
