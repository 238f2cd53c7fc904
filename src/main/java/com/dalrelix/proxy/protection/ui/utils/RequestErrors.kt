/*
 * Turns a request error code into the texts and sizes of an error dialog; each helper is
 * composable because it reads string resources. Codes 400, 401, 409, 410 and 429 get their own
 * entries, and any other code falls to the unexpected-error branch. The button helpers only test
 * whether the code is above 429. Passing the same code to every helper keeps the title, message,
 * button and size in step.
 */
package com.dalrelix.proxy.protection.ui.utils

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dalrelix.proxy.protection.R

@Composable
fun requestErrorMessage(errorCode: Int): String{
    return when (errorCode) {
        400 -> stringResource(R.string.errorBadRequestMessage)

        401 -> stringResource(R.string.errorUnauthorizedMessage)

        409 -> stringResource(R.string.errorConflictMessage)

        410 -> stringResource(R.string.errorGoneMessage)

        429 -> stringResource(R.string.errorTooManyMessage)

        else -> stringResource(R.string.errorUnexpectedMessage)
    }
}

@Composable
fun requestErrorTitle(errorCode: Int): String{
    return when (errorCode) {
        400 -> stringResource(R.string.errorBadRequestTitle)

        401 -> stringResource(R.string.errorUnauthorizedTitle)

        409 -> stringResource(R.string.errorConflictTitle)

        410 -> stringResource(R.string.errorGoneTitle)

        429 -> stringResource(R.string.errorTooManyTitle)

        else -> stringResource(R.string.errorUnexpectedTitle)
    }
}

@Composable
fun errorButtonTitle(errorCode: Int): String{
    // A 404 or 0 is not above 429, so it gets the confirm label even though its title and message
    // are the unexpected ones, while 500 gets buttonOk.
    return if (errorCode > 429)
        stringResource(R.string.buttonOk)
    else
        stringResource(R.string.loginErrorConfirm)
}

@Composable
fun errorDialogSize(errorCode: Int): DialogSize{
    return when(errorCode){
        // Width stays 316.dp for every code and only the height changes: 236 for 400, 226 for the
        // fallback, and 186 for 409, 410 and 429.
        400 -> DialogSize(width = 316.dp, height = 236.dp)

        401 -> DialogSize(width = 316.dp, height = 224.dp)

        409 -> DialogSize(width = 316.dp, height = 186.dp)

        410 -> DialogSize(width = 316.dp, height = 186.dp)

        429 -> DialogSize(width = 316.dp, height = 186.dp)

        else -> DialogSize(width = 316.dp, height = 226.dp)
    }
}

@Composable
fun buttonSize(errorCode: Int, locale: Locale): Dp{
    // Example: 500 gives 54.dp in any locale, while 401 gives 54.dp when the language is ru and
    // 128.dp otherwise.
    return if (errorCode > 429)
        54.dp
    else{
        if (locale.language == "ru")
            54.dp
        else
            128.dp
    }

}

@Composable
fun twoFaErrorMessage(errorCode: Int): String {
    return when (errorCode) {
        // Differs from requestErrorMessage only for 400, which shows the PIN error text instead of
        // the bad-request message.
        400 -> stringResource(R.string.twoFAPinError)

        401 -> stringResource(R.string.errorUnauthorizedMessage)

        409 -> stringResource(R.string.errorConflictMessage)

        410 -> stringResource(R.string.errorGoneMessage)

        429 -> stringResource(R.string.errorTooManyMessage)

        else -> stringResource(R.string.errorUnexpectedMessage)
    }
}
