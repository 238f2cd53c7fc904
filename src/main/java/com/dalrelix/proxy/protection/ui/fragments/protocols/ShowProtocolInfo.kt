/*
 * Builds the screen that shows connection details for the manually chosen protocol and location,
 * plus a link to that protocol's setup manual. The protocol comes from the view model's state and
 * falls back to "openvpn" when it is null. The location string is resolved against the gateways of
 * the current subscription package. A bordered header shows the resolved flag, country and city,
 * and tapping it calls onChangeStep(1). Below the header, the protocol string picks one of six
 * detail composables, and getManualLink picks the matching manual address from string resources; a
 * tap on the link only sets a remembered flag, and the address is opened from an effect in a later
 * composition.
 */
package com.dalrelix.proxy.protection.ui.fragments.protocols

import androidx.compose.foundation.Image
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.dalrelix.proxy.protection.R
import com.dalrelix.proxy.protection.ui.utils.flagImageBuilder
import com.dalrelix.proxy.protection.ui.utils.getManualLocation
import com.dalrelix.proxy.protection.ui.utils.nonScaledSp
import com.dalrelix.proxy.protection.ui.utils.manualHelpText
import com.dalrelix.proxy.protection.viewmodel.MainViewModel

/**
 * Reads both the protocol and the subscription through collectAsState, so a change to either value
 * in the model recomposes the header, the detail section and the manual link together. The
 * location string is used for the header lookup and is also passed unchanged to the detail
 * composable.
 */
@Composable
fun ShowProtocolInfo(
    model: MainViewModel,
    location: String,
    onChangeStep: (Int) -> Unit
) {
    // A null protocol is treated as OpenVPN, so a fresh state shows the OpenVPN details and the
    // OpenVPN manual link.
    val protocol = model.getManualProtocol().collectAsState().value ?: "openvpn"
    val subscription = model.getCurrentSubscription().collectAsState().value
    // The subscription itself is dereferenced directly, while packageVPN may be null and is
    // handled on the following lines.
    val packageVPN = subscription.packageVPN
    // Without a subscription package the gateway list is empty, so the location lookup has nothing
    // to match and manualLocation may be null; the flag, country and city below then fall back to empty
    // strings.
    val gateways = packageVPN?.gateways ?: ArrayList()
    val manualLocation = getManualLocation(location, gateways)
    val uriHandler = LocalUriHandler.current
    // Recomputed on every composition from the current protocol, so the address opened later
    // matches the protocol on screen at that moment.
    val manualLink = getManualLink(protocol)
    // Remembered so the click flag survives recomposition; it is the hand-off between the tap
    // handler on the link and the effect that opens the manual.
    val uriOpenActivity = remember { mutableStateOf(false) }
    // Passed to clickable together with indication = null, so the header reacts to taps without a
    // ripple; remembering it keeps one interaction source across recompositions.
    val protocolsSource = remember { MutableInteractionSource() }
    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The border is applied before the padding, so the outline spans the full 62dp while the
        // content and the clickable area get 62 - 2 × 14 = 34dp of height, inset from the outline.
        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier
                .fillMaxWidth()
                .height(62.dp)
                .border(
                    BorderStroke(1.dp, MaterialTheme.colorScheme.onSurface),
                    RoundedCornerShape(4.dp)
                )
                .padding(14.dp)
                .clickable(
                    interactionSource = protocolsSource,
                    indication = null
                ) {
                    // The step number is the only value sent back; the caller decides what step 1
                    // shows.
                    onChangeStep(1)
                }
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
            ) {
                // Takes 58% of the row width; the right-hand row's fillMaxWidth then gets only the
                // width left over, because Row measures its children in order against the
                // remaining space.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                    modifier = Modifier
                        .fillMaxWidth(0.58f)
                        .fillMaxHeight()
                ) {
                    val context = LocalContext.current
                    // When the location is unresolved, an empty flag value is passed to
                    // flagImageBuilder; the empty_fl drawable is shown as the placeholder while
                    // the image loads.
                    AsyncImage(
                        model = flagImageBuilder(context, manualLocation?.countryFlag ?: ""),
                        contentDescription = null,
                        contentScale = ContentScale.FillBounds,
                        placeholder = painterResource(R.drawable.empty_fl),
                        modifier = Modifier
                            .height(24.dp)
                            .width(32.dp)
                            .border(BorderStroke(0.5.dp, Color.Black))
                    )
                    Spacer(
                        modifier = Modifier
                            .width(12.dp)
                            .fillMaxHeight()
                    )
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                        modifier = Modifier
                            .fillMaxHeight()
                            .fillMaxWidth()
                    ) {
                        // Country and city fall back to empty text when the location is
                        // unresolved; both lines are top-aligned with no line-height trim, so they
                        // sit flush under each other.
                        Text(
                            text = manualLocation?.countryName ?: "",
                            modifier = Modifier
                                .height(20.dp)
                                .fillMaxWidth(),
                            color = MaterialTheme.colorScheme.onSecondary,
                            fontSize = MaterialTheme.typography.titleSmall
                                .fontSize.nonScaledSp,
                            textAlign = TextAlign.Left,
                            style = MaterialTheme.typography.titleSmall.copy(
                                lineHeightStyle = LineHeightStyle(
                                    alignment = LineHeightStyle.Alignment.Top,
                                    trim = LineHeightStyle.Trim.None
                                )
                            )
                        )
                        Text(
                            text = manualLocation?.city ?: "",
                            modifier = Modifier
                                .height(18.dp)
                                .fillMaxWidth(),
                            color = MaterialTheme.colorScheme.outlineVariant,
                            fontSize = MaterialTheme.typography.bodySmall
                                .fontSize.nonScaledSp,
                            textAlign = TextAlign.Left,
                            style = MaterialTheme.typography.bodySmall.copy(
                                lineHeightStyle = LineHeightStyle(
                                    alignment = LineHeightStyle.Alignment.Top,
                                    trim = LineHeightStyle.Trim.None
                                )
                            )
                        )
                    }
                }
                // Holds the change-location label and its arrow; the label has a fixed 80dp width
                // and is right-aligned, with the arrow 8dp to its right at the end of the row.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.End,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(24.dp)
                ) {
                    Text(
                        text = stringResource(R.string.changeLocation),
                        modifier = Modifier
                            .width(80.dp)
                            .height(24.dp),
                        color = MaterialTheme.colorScheme.onSurface,
                        fontSize = MaterialTheme.typography.bodyLarge
                            .fontSize.nonScaledSp,
                        textAlign = TextAlign.Right,
                        style = MaterialTheme.typography.bodyLarge.copy(
                            lineHeightStyle = LineHeightStyle(
                                alignment = LineHeightStyle.Alignment.Center,
                                trim = LineHeightStyle.Trim.None
                            )
                        )
                    )
                    Spacer(
                        modifier = Modifier
                            .width(8.dp)
                            .height(24.dp)
                    )
                    Image(
                        painter = painterResource(R.drawable.rightnextrow),
                        contentDescription = null,
                        alignment = Alignment.Center
                    )
                }
            }
        }
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(24.dp)
        )
        // Picks the detail section by exact string match. These are the same six names that
        // getManualLink maps, and any other value draws no detail section, leaving only the
        // header, the spacers and the manual link.
        when (protocol) {
            "openvpn" -> OpenVPNInfo(model, location)
            "wireguard" -> WireguardInfo(model, location)
            "socks5" -> Socks5Info(model, location)
            "http" -> HttpInfo(model, location)
            "l2tp" -> L2tpInfo(model, location)
            "ikev2" -> Ikev2Info(model, location)
            else -> {}
        }
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(24.dp)
        )
        // isUnderline follows the flag, so for the one composition in which the link is opening,
        // the link is underlined.
        val manualText = manualHelpText(
            linkName = stringResource(R.string.manualLink),
            colorLink = MaterialTheme.colorScheme.primary,
            url = manualLink,
            isUnderline = uriOpenActivity.value
        )
        // The tap handler looks for an annotation at the tapped character offset. A tap on any
        // annotated span sets the flag, and a tap on plain text does nothing; the annotation's
        // contents are not read, since the address opened is always manualLink.
        ClickableText(
            text = manualText,
            style = MaterialTheme.typography.bodyLarge.copy(
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = MaterialTheme.typography.bodyLarge
                    .fontSize.nonScaledSp,
                textAlign = TextAlign.Left
            ),
            modifier = Modifier
                .fillMaxWidth()
                .height(148.dp),
            onClick = { offset ->
                manualText.getStringAnnotations(offset, offset)
                    .firstOrNull()?.let { annotation ->
                        uriOpenActivity.value = true
                    }
            }
        )
        // The effect is keyed on the flag and calls openUri with manualLink when it launches. The
        // flag is written back to false in the same composition, so the next recomposition leaves
        // this branch and a later tap can set it again.
        if (uriOpenActivity.value) {
            LaunchedEffect(uriOpenActivity.value) {
                uriHandler.openUri(manualLink)
            }
            uriOpenActivity.value = false
        }
    }
}

@Composable
fun getManualLink(protocol: String): String {
    return when (protocol) {
        "openvpn" -> stringResource(R.string.manualOpenVPN)
        "wireguard" -> stringResource(R.string.manualWireguard)
        "socks5" -> stringResource(R.string.manualSocks5)
        "http" -> stringResource(R.string.manualHttp)
        "ikev2" -> stringResource(R.string.manualIkev2)
        "l2tp" -> stringResource(R.string.manualL2TP)
        else -> ""
    }
}
