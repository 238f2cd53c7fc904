/*
 * Shows a protocol picker in a scrollable column: a title, then the entries from getProtocols() as
 * bordered cards laid out two per row, then a select button. The current choice lives in
 * remembered local state, and clicking a card only updates that state. The choice leaves this
 * composable only when the button is pressed, which passes it to onSelected.
 */
package com.dalrelix.proxy.protection.ui.fragments

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dalrelix.proxy.protection.R
import com.dalrelix.proxy.protection.data.response.SubscriptionsResponse
import com.dalrelix.proxy.protection.ui.utils.getProtocolName
import com.dalrelix.proxy.protection.ui.utils.getProtocols
import com.dalrelix.proxy.protection.viewmodel.MainViewModel

@Composable
fun SelectProtocol(viewModel: MainViewModel?, subscription: SubscriptionsResponse, onSelected: (String) -> Unit) {
    // Starting value of the selection. If getProtocols() holds no equal string, no card is
    // bordered at first, yet pressing the button still reports this value.
    val defaultProtocol = "openvpn"

    // Remembered so the choice survives recomposition. Writing to it recomposes the grid, which
    // recolours the borders.
    val selected = remember { mutableStateOf(defaultProtocol) }

    // Read on every recomposition and indexed by position, so the order of this list sets the grid
    // order: left column first, then right.
    val protocols = getProtocols()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 24.dp, top = 0.dp, end = 24.dp, bottom = 24.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.protocols),
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp),
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold
        )
        Spacer(modifier = Modifier
            .fillMaxWidth()
            .height(24.dp))

        // Protocols are laid out two per row; an odd count leaves the last right slot empty.
        var idx = 0
        // The count is rounded up to even so the loop always steps in pairs. For example, 5
        // protocols give 6 and 4 protocols stay 4.
        val listCount = if (protocols.count() % 2 != 0) protocols.count() + 1 else protocols.count()
        while (idx < listCount) {
            // firstProtocol always exists, because idx stays even and below listCount, and listCount exceeds
            // the real count by at most one.
            val firstProtocol = protocols[idx++]
            // Stays null when idx has run past the real list, which happens only on the odd tail.
            var secondProtocol: String? = null

            if (idx < protocols.count()) {
                secondProtocol = protocols[idx]
            }

            // idx is odd here and listCount is even, so this moves idx to the next pair's start.
            // With 5 protocols, idx goes 0→2→4→6, and the last row holds only the fifth entry.
            if (idx < listCount) idx++

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // Every card shares one background, and only the border marks the selection.
                val bgCard = MaterialTheme.colorScheme.surface
                // The default border is tertiary, and it switches to primary when this card's
                // string equals the current choice.
                var bdCard = MaterialTheme.colorScheme.tertiary
                if (selected.value == firstProtocol) {
                    bdCard = MaterialTheme.colorScheme.primary
                }

                // Clicking stores this card's protocol string. The grid then recomposes and moves
                // the primary border here.
                Card(
                    onClick = { selected.value = firstProtocol },
                    modifier = Modifier
                        .width(174.dp)
                        .height(52.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = bgCard,
                    ),
                    border = BorderStroke(1.dp, bdCard)
                ) {
                    // The card shows the display name from getProtocolName, while the raw string
                    // is what gets selected and reported.
                    Text(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(start = 0.dp, top = 16.dp, end = 0.dp, bottom = 16.dp),
                        text = getProtocolName(firstProtocol),
                        color = MaterialTheme.colorScheme.onSecondary,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.titleSmall
                    )
                }

                // secondProtocol is null only on the last row of an odd-sized list.
                if (secondProtocol != null) {
                    // Same colour rule as the left card, applied to the right slot.
                    val bgCard = MaterialTheme.colorScheme.surface
                    var bdCard = MaterialTheme.colorScheme.tertiary
                    if (selected.value == secondProtocol) {
                        bdCard = MaterialTheme.colorScheme.primary
                    }

                    // Clicking stores the right-hand protocol string in the shared selection
                    // state.
                    Card(
                        onClick = { selected.value = secondProtocol },
                        modifier = Modifier
                            .width(174.dp)
                            .height(52.dp),
                        shape = RoundedCornerShape(8.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = bgCard,
                        ),
                        border = BorderStroke(1.dp, bdCard)

                    ) {
                        Text(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(start = 0.dp, top = 16.dp, end = 0.dp, bottom = 16.dp),
                            text = getProtocolName(secondProtocol),
                            color = MaterialTheme.colorScheme.onSecondary,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.titleSmall
                        )
                    }
                } else {
                    // A blank slot of card size keeps the left card pinned to the start under
                    // SpaceBetween, so the odd last row lines up with the rows above.
                    Spacer(
                        modifier = Modifier
                            .width(174.dp)
                            .height(52.dp),
                    )
                }
            }

            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(16.dp)
            )
        }

        // Short lists get empty filler rows so the layout keeps a minimum height.
        if (listCount < 8) {
            // After the main loop idx equals listCount, so empty rows are added in steps of two
            // until idx reaches 6. For example, 2 protocols get two filler rows (idx 2 and 4), for
            // three rows in all, while 6 protocols get none even though 6 is below 8.
            while (idx < 6) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {

                    // Both blank slots match card size, so each filler row is exactly as tall as a
                    // real row.
                    Spacer(
                        modifier = Modifier
                            .width(174.dp)
                            .height(52.dp),
                    )

                    Spacer(
                        modifier = Modifier
                            .width(174.dp)
                            .height(52.dp),
                    )
                }
                idx += 2
            }
        }

        // Gap between the grid (or its filler rows) and the select button.
        Spacer(modifier = Modifier
            .height(24.dp)
            .fillMaxWidth())

        // The click lambda is cached by its keys but reads selected.value only when clicked. The
        // latest card choice is therefore passed even without a new lambda.
        Box(
            modifier = Modifier
                .height(50.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(4.dp))
                .background(MaterialTheme.colorScheme.onSecondary)
                .clickable(onClick = remember(onSelected, selected) {
                    { onSelected(selected.value) }
                })
                .padding(16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The label fills the padded box and is centred, so the whole button area reads as one
            // control.
            Text(
                modifier = Modifier
                    .fillMaxSize(),
                text = stringResource(R.string.buttonSelect),
                color = MaterialTheme.colorScheme.onPrimary,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleSmall
            )
        }
    }
}
