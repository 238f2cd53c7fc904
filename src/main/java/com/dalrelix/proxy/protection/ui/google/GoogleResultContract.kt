/*
 * Wraps Google Sign-In as an activity result contract. Launching with an Int opens the sign-in
 * screen, and the result becomes a task holding the signed-in account, or null when sign-in did
 * not finish.
 */
package com.dalrelix.proxy.protection.ui.google

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.dalrelix.proxy.protection.ui.utils.getGoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.Task

class GoogleResultContract : ActivityResultContract<Int, Task<GoogleSignInAccount>?>() {
    /**
     * Signs the client out first so an earlier account is not reused. The Int input is added as
     * the "input" extra.
     */
    override fun createIntent(context: Context, input: Int): Intent =
        getGoogleSignInClient(context)
        .apply { signOut() }
        .signInIntent
        .putExtra("input", input)

    override fun parseResult(
        resultCode: Int,
        intent: Intent?
    ): Task<GoogleSignInAccount>? = when (resultCode) {
        // Any code other than RESULT_OK, such as cancelling, yields null rather than a failed
        // task.
        Activity.RESULT_OK -> GoogleSignIn.getSignedInAccountFromIntent(intent)
        else -> null
    }
}
