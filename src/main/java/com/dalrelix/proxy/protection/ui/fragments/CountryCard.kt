/*
 * Shows one location as a row: a flag loaded through flagImageBuilder, with an empty-flag
 * placeholder, then the country name above the city. A null location still renders, with an empty
 * flag path and blank text. The country name's size comes from the caller and the city's from
 * bodySmall, and both pass through nonScaledSp. Both lines sit in fixed-height boxes, so their dp
 * heights, not the text, decide how much room the text takes.
 */
package com.dalrelix.proxy.protection.ui.fragments

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.dalrelix.proxy.protection.R
import com.dalrelix.proxy.protection.data.pojo.Location
import com.dalrelix.proxy.protection.ui.utils.flagImageBuilder
import com.dalrelix.proxy.protection.ui.utils.nonScaledSp

@Composable
fun CountryCard(country: Location?, fontSize: TextUnit) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 12.dp)
    ) {
        val context = LocalContext.current
        // FillBounds stretches the flag to exactly 32 by 24 dp, a 4:3 box, whatever the image's
        // own aspect ratio. The 0.5dp black border then frames it.
        AsyncImage(
            model = flagImageBuilder(context, country?.countryFlag ?: ""),
            contentDescription = null,
            contentScale = ContentScale.FillBounds,
            placeholder = painterResource(R.drawable.empty_fl),
            modifier = Modifier
                .height(24.dp)
                .width(32.dp)
                .border(BorderStroke(0.5.dp, Color.Black))
        )
        // This fixed 12dp gap separates the flag from the text column.
        Spacer(
            modifier = Modifier
                .width(12.dp)
                .fillMaxHeight()
        )
        // Center places the two lines, 20dp plus 18dp for 38dp in all, in the middle of the row's
        // height.
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth()
        ) {
            // One line in a fixed 20dp box, with the line height aligned to the top and left
            // untrimmed, so a long name is cut at the box instead of growing the row.
            Text(
                text = country?.countryName ?: "",
                modifier = Modifier
                    .height(20.dp)
                    .fillMaxWidth(),
                color = MaterialTheme.colorScheme.onSecondary,
                fontSize = fontSize.nonScaledSp,
                textAlign = TextAlign.Left,
                maxLines = 1,
                style = MaterialTheme.typography.titleSmall.copy(
                    lineHeightStyle = LineHeightStyle(
                        alignment = LineHeightStyle.Alignment.Top,
                        trim = LineHeightStyle.Trim.None
                    )
                )
            )
            // The city line is 18dp high and uses bodySmall's size and style in outlineVariant,
            // which mutes it against the country name.
            Text(
                text = country?.city ?: "",
                modifier = Modifier
                    .height(18.dp)
                    .fillMaxWidth(),
                color = MaterialTheme.colorScheme.outlineVariant,
                fontSize = MaterialTheme.typography.bodySmall
                    .fontSize.nonScaledSp,
                textAlign = TextAlign.Left,
                maxLines = 1,
                style = MaterialTheme.typography.bodySmall.copy(
                    lineHeightStyle = LineHeightStyle(
                        alignment = LineHeightStyle.Alignment.Top,
                        trim = LineHeightStyle.Trim.None
                    )
                )
            )
        }
    }
}
