/*
 * Builds a Coil image request for a flag image served behind basic authentication.
 */
package com.dalrelix.proxy.protection.ui.utils

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import coil.request.ImageRequest
import com.dalrelix.proxy.protection.R
import okhttp3.Credentials

@Composable
fun flagImageBuilder(context: Context, flagUrl: String): ImageRequest {
    // The flag path is appended directly to the base URL, so any separating slash must already be
    // in one of them.
    val flagImgUrl = buildString {
        append(stringResource(R.string.base_url))
        append(flagUrl)
    }
    // The username and password come from string resources.
    val basicAuth = Credentials.basic(
        stringResource(R.string.credential_user),
        stringResource(R.string.credential_password)
    )
    // Memory and disk cache keys use the bare flagUrl rather than the full URL, so the same path
    // reuses one cached entry.
    return ImageRequest.Builder(context)
        .data(flagImgUrl)
        .removeHeader("expires")
        .setHeader("cache-control", "public, max-age=300, no-transform")
        .setHeader("Authorization", basicAuth)
        .memoryCacheKey(flagUrl)
        .diskCacheKey(flagUrl)
        .build()
}
