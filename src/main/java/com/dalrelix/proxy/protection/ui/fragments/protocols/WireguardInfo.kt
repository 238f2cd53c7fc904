/*
 * Shows a bordered, single-line card with the WireGuard connection URL for a given location, plus
 * a download icon that saves that configuration. The composable collects the current subscription
 * from the view model and derives the URL with getConnectionUrl using the "wireguard" key. When
 * the icon is tapped, the same URL and the system DownloadManager are passed to model.saveConfig
 * inside a coroutine.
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.dalrelix.proxy.protection.R
import com.dalrelix.proxy.protection.ui.fragments.getConnectionUrl
import com.dalrelix.proxy.protection.viewmodel.MainViewModel
import kotlinx.coroutines.launch

/**
 * Recomposes each time the subscription flow emits, and passes location through unchanged to
 * getConnectionUrl.
 */
@Composable
fun WireguardInfo(model: MainViewModel, location: String) {
    // Holds null until the flow's first emission, so the first frame is drawn before any
    // subscription arrives and connectionUrl can be null.
    val subscription by model.getCurrentSubscription().collectAsState(null)
    val connectionUrl =
        getConnectionUrl(subscription, location, "wireguard")

    // The scope follows this composable's lifetime in the composition, so a save started from a
    // click is cancelled once the card leaves the screen.
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    // Looked up again on every recomposition and handed to saveConfig along with the URL.
    val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    // The fixed 56dp height minus 16dp of padding on each side leaves 24dp of content (56 - 32 =
    // 24), exactly the height of the inner Row.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .border(
                BorderStroke(1.dp, MaterialTheme.colorScheme.onSurface),
                RoundedCornerShape(8.dp)
            )
            .padding(16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.SpaceBetween
        ) {

            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.Start),
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .height(24.dp)
                    .fillMaxWidth()
            ) {

                // The label and the URL share one line. Taking 0.9 of the row's width leaves room
                // for the 8dp gap and the 24dp icon, and a long URL ends in an ellipsis instead of
                // wrapping.
                Text(
                    buildAnnotatedString {
                        withStyle(
                            style = SpanStyle(
                                color = MaterialTheme.colorScheme.outlineVariant,
                            )
                        ) {
                            append(stringResource(R.string.settingConfig))
                        }
                        // Two spaces separate the dimmed label from the URL.
                        append("  ")
                        // the connection URL is shown in bold
                        withStyle(
                            style = SpanStyle(
                                color = MaterialTheme.colorScheme.primary,
                                fontWeight = FontWeight.Bold,
                            )
                        ) {
                            // A null URL appends an empty span, so only the label shows.
                            append(connectionUrl ?: "")
                        }
                    },
                    modifier = Modifier.fillMaxWidth(0.9f),
                    style = MaterialTheme.typography.bodyLarge,
                    maxLines = 1,
                    textAlign = TextAlign.Left,
                    overflow = TextOverflow.Ellipsis,
                )
                Icon(
                    painter = painterResource(R.drawable.download),
                    contentDescription = null,
                    modifier = Modifier
                        .size(24.dp)
                        .clickable(
                            onClick = {
                                coroutineScope.launch {
                                    // With a null URL the launched coroutine does nothing, so no
                                    // save is attempted while no URL is available.
                                    connectionUrl?.let {
                                        // Uses the same "wireguard" key that built the displayed
                                        // URL, so the saved configuration matches what the card
                                        // shows.
                                        model.saveConfig(
                                            it,
                                            downloadManager,
                                            "wireguard"
                                        )
                                    }
                                }
                            },
                        ),
                )
            }
        }
    }
}
