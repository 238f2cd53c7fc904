/*
 * Builds the placeholder screen shown when no location is chosen: a tappable location row, a
 * bordered hint box and a help paragraph with a link. The manual protocol is read from the view
 * model's state flow and mapped to a link by getManualLink. That link and the remembered click
 * flag are handed to manualHelpText. Tapping the location row reports step 1 through onChangeStep.
 * Tapping an annotated span of the help text sets the flag, and the following composition opens
 * the link and clears the flag.
 */
package com.dalrelix.proxy.protection.ui.fragments.protocols

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dalrelix.proxy.protection.R
import com.dalrelix.proxy.protection.ui.utils.nonScaledSp
import com.dalrelix.proxy.protection.ui.utils.manualHelpText
import com.dalrelix.proxy.protection.viewmodel.MainViewModel

/**
 * Reads only the manual protocol from the view model and leaves the meaning of a step change to
 * the caller. Besides the collected state, it keeps only the click flag and the interaction
 * source, both remembered across recompositions.
 */
@Composable
fun EmptyLocationInfo(model: MainViewModel, onChangeStep: (Int) -> Unit) {
    // Collecting as state recomposes this screen whenever the protocol flow emits. A null value
    // falls back to "openvpn", so getManualLink always receives a non-null name.
    val manualProtocol = model.getManualProtocol().collectAsState().value ?: "openvpn"
    val uriHandler = LocalUriHandler.current
    // Recomputed on every recomposition from the current protocol, so the link follows protocol
    // changes.
    val manualLink = getManualLink(manualProtocol)
    val isClick = remember { mutableStateOf(false) }
    // Paired with indication = null on the location row, so that row reacts to taps without a
    // ripple.
    val interactionSource = remember { MutableInteractionSource() }
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Modifier order matters here. The border is drawn at the full 62dp box, then 14dp of
        // padding is applied, then clickable, so only the area inside the padding accepts taps.
        Box(modifier = Modifier
            .fillMaxWidth()
            .height(62.dp)
            .border(
                width = 1.dp,
                color = MaterialTheme.colorScheme.onSurface,
                shape = RoundedCornerShape(4.dp)
            )
            .padding(14.dp)
            .clickable(interactionSource = interactionSource, indication = null) {
                // Passes the fixed step 1 to the caller; nothing else in this function changes
                // steps.
                onChangeStep(1)
            },
            contentAlignment = Alignment.TopStart) {
            Row(modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically) {

                // Takes 58 percent of the row width. On a 360dp wide screen the row is 332dp wide
                // after padding, so the icon and label get about 193dp.
                Row(modifier = Modifier
                    .fillMaxWidth(0.58f)
                    .height(24.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            painter = painterResource(R.drawable.location_point),
                            contentDescription = null,
                        )
                    Spacer(modifier = Modifier
                        .fillMaxHeight()
                        .width(8.dp))
                        Text(
                            modifier = Modifier.fillMaxWidth(),
                            text = stringResource(R.string.location),
                            fontSize = MaterialTheme.typography.bodyLarge.fontSize.nonScaledSp,
                            textAlign = TextAlign.Left,
                            color = MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.bodyLarge
                        )
                }

                // Inside a Row, fillMaxWidth takes only the width left after the first child.
                // Arrangement.End then pushes the label and arrow to the right edge.
                Row(modifier = Modifier
                    .height(24.dp)
                    .fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically) {
                    // The fixed 72dp width with right alignment keeps the label flush against the
                    // spacer and arrow, whatever the text length.
                    Text(
                        modifier = Modifier
                            .width(72.dp)
                            .height(24.dp),
                        text = stringResource(R.string.buttonSelect),
                        fontSize = MaterialTheme.typography.bodyLarge.fontSize.nonScaledSp,
                        textAlign = TextAlign.Right,
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.bodyLarge
                    )
                    Spacer(modifier = Modifier
                        .fillMaxHeight()
                        .width(8.dp))
                    Image(
                        painter = painterResource(R.drawable.rightnextrow),
                        contentDescription = null
                    )
                }
            }
        }
        Spacer(modifier = Modifier
            .height(24.dp)
            .fillMaxWidth())
        // Fixed-height bordered box whose hint text is centered inside 16dp of padding.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(136.dp)
                .border(
                    width = 1.dp,
                    color = MaterialTheme.colorScheme.tertiaryContainer,
                    shape = RoundedCornerShape(8.dp)
                )
                .padding(16.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp),
                text = stringResource(R.string.selectLocatiion),
                fontSize = MaterialTheme.typography.bodyLarge.fontSize.nonScaledSp,
                textAlign = TextAlign.Center,
                color = MaterialTheme.colorScheme.outline,
                style = MaterialTheme.typography.bodyLarge
            )
        }
        Spacer(modifier = Modifier
            .height(24.dp)
            .fillMaxWidth())
        val text = stringResource(R.string.manualLink)
        // Rebuilt on each recomposition with the current click flag, so its result can differ
        // while a tap is being handled.
        val updateText = manualHelpText(text, MaterialTheme.colorScheme.primary, manualLink, isClick.value)
        ClickableText(
            text = updateText,
            modifier = Modifier
                .fillMaxWidth()
                .height(148.dp),
            style = MaterialTheme.typography.bodyLarge.copy(
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = MaterialTheme.typography.bodyLarge.fontSize.nonScaledSp,
                textAlign = TextAlign.Left
            ),
            onClick = {
                if (updateText.getStringAnnotations(it, it).firstOrNull() != null) {
                    // Reached only when the tapped character offset lies inside an annotated
                    // range, as returned by getStringAnnotations(it, it). Taps on plain text find
                    // no annotation and leave the flag false.
                    isClick.value = true
                }
            },
        )
        // A tap on the annotated link opens the manual once, then the flag is reset
        if (isClick.value) {
            // Keyed on the flag, which is always true when this branch runs. openUri is called
            // from the effect's coroutine rather than directly during composition.
            LaunchedEffect(isClick.value) {
                uriHandler.openUri(manualLink)
            }
            // Clearing the flag here means the next link tap changes it from false to true again
            // and re-enters this branch.
            isClick.value = false
        }
    }
}
