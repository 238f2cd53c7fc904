/*
 * Shows a bordered card with three one-line rows giving the OpenVPN connection details for the
 * current subscription and the chosen location: the config address, the user name and the
 * password. All three values come from the view model's current-subscription flow, which is
 * collected as Compose state, so the card recomposes whenever a new subscription value is emitted.
 * The icon on the config row asks the view model to save the config through the system download
 * manager, inside a coroutine tied to this composable. The icons on the other two rows copy their
 * value to the clipboard. A missing value is shown as empty text.
 */
package com.dalrelix.proxy.protection.ui.fragments.protocols

import android.app.DownloadManager
import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.dalrelix.proxy.protection.R
import com.dalrelix.proxy.protection.ui.fragments.getConnectionPassword
import com.dalrelix.proxy.protection.ui.fragments.getConnectionUrl
import com.dalrelix.proxy.protection.ui.fragments.getConnectionUser
import com.dalrelix.proxy.protection.viewmodel.MainViewModel
import kotlinx.coroutines.launch

@Composable
fun OpenVPNInfo(model: MainViewModel, location: String) {
    // collectAsState subscribes to the flow from getCurrentSubscription. Each emission recomposes
    // this function, which recomputes the url, user and password below from the new value.
    val subscription by model.getCurrentSubscription().collectAsState()
    // The result is nullable, as the ?: and ?.let below show. The location and the "openvpn" key
    // are passed through unchanged to build the address for this protocol.
    val connectionUrl = getConnectionUrl(subscription, location, "openvpn")
    val connectionUser = getConnectionUser(subscription)
    val connectionPassword = getConnectionPassword(subscription)
    val clipboardManager = LocalClipboardManager.current
    // This scope is cancelled when the card leaves composition, so a save that is still running
    // from the download icon is cancelled with it.
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    // The download manager comes from the current context and is handed to saveConfig rather than
    // used here.
    val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    // The fixed 136dp height minus 16dp of padding on each side leaves 104dp. The three 24dp rows
    // fill 72dp of it, and SpaceBetween in the column spreads the other 32dp into two 16dp gaps.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(136.dp)
            .border(
                width = 1.dp,
                color = MaterialTheme.colorScheme.onSurface,
                shape = RoundedCornerShape(8.dp)
            )
            .padding(16.dp),
    ) {
        Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.SpaceBetween, horizontalAlignment = Alignment.Start) {
            Row(
                modifier = Modifier
                    .height(24.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(
                    8.dp,
                    Alignment.Start
                ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The text takes 90% of the row width. With maxLines 1 and Ellipsis, a long
                // address is cut off with an ellipsis instead of wrapping and pushing the icon
                // out.
                Text(
                    text = buildAnnotatedString {
                        withStyle(style = SpanStyle(color = MaterialTheme.colorScheme.outlineVariant)) {
                            append(stringResource(R.string.settingConfig))
                        }
                        // The two plain spaces sit outside both styled spans, so they separate the
                        // grey label from the bold value.
                        append("  ")
                        withStyle(
                            style = SpanStyle(
                                color = MaterialTheme.colorScheme.primary,
                                fontWeight = FontWeight.Bold
                            )
                        ) {
                            // A null url leaves only the label visible.
                            append(connectionUrl ?: "")
                        }
                    },
                    modifier = Modifier.fillMaxWidth(0.9f),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyLarge,
                    textAlign = TextAlign.Left,

                    )
                Icon(
                    painter = painterResource(R.drawable.download),
                    contentDescription = null,
                    modifier = Modifier
                        .size(24.dp)
                        .clickable {
                            // saveConfig runs in the remembered scope, so the call is made off the
                            // click handler itself and is bound to the card's lifetime.
                            coroutineScope.launch {
                                // When there is no url, a tap on the download icon does nothing.
                                connectionUrl?.let {
                                    model.saveConfig(it, downloadManager, "openvpn")
                                }
                            }
                        }
                )
            }
            // Same layout as the config row, but its icon copies text instead of starting a
            // download.
            Row(
                modifier = Modifier
                    .height(24.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(
                    8.dp,
                    Alignment.Start
                ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = buildAnnotatedString {
                        withStyle(style = SpanStyle(color = MaterialTheme.colorScheme.outlineVariant)) {
                            append(stringResource(R.string.settingUser))
                        }
                        append("  ")
                        withStyle(
                            style = SpanStyle(
                                color = MaterialTheme.colorScheme.primary,
                                fontWeight = FontWeight.Bold
                            )
                        ) {
                            append(connectionUser ?: "")
                        }
                    },
                    modifier = Modifier.fillMaxWidth(0.9f),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyLarge,
                    textAlign = TextAlign.Left,
                )
                Icon(
                    painter = painterResource(R.drawable.copy),
                    contentDescription = null,
                    modifier = Modifier
                        .size(24.dp)
                        .clickable {
                            // The value is wrapped in an AnnotatedString without styles, so plain
                            // text is copied. A null user copies an empty string instead of
                            // leaving the clipboard unchanged.
                            clipboardManager.setText(AnnotatedString(connectionUser ?: ""))
                        }
                )
            }
            // Unlike the two rows above, this row does not call fillMaxWidth. Its width therefore
            // comes from its children, and the text's 0.9 fraction is measured against the width
            // the column allows.
            Row(
                modifier = Modifier
                    .height(24.dp),
                horizontalArrangement = Arrangement.spacedBy(
                    8.dp,
                    Alignment.Start
                ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = buildAnnotatedString {
                        withStyle(style = SpanStyle(color = MaterialTheme.colorScheme.outlineVariant)) {
                            append(stringResource(R.string.settingPassword))
                        }
                        append("  ")
                        withStyle(
                            style = SpanStyle(
                                color = MaterialTheme.colorScheme.primary,
                                fontWeight = FontWeight.Bold
                            )
                        ) {
                            // The password is shown in full in bold, the same way as the user
                            // name.
                            append(connectionPassword ?: "")
                        }
                    },
                    modifier = Modifier.fillMaxWidth(0.9f),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyLarge,
                    textAlign = TextAlign.Left,
                )
                Icon(
                    painter = painterResource(R.drawable.copy),
                    contentDescription = null,
                    modifier = Modifier
                        .size(24.dp)
                        .clickable {
                            // As with the user row, a null password copies an empty string.
                            clipboardManager.setText(AnnotatedString(connectionPassword ?: ""))
                        }
                )
            }
        }
    }
}
