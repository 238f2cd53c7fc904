package com.dalrelix.proxy.protection.ui.fragments

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.dalrelix.proxy.protection.R
import com.dalrelix.proxy.protection.data.pojo.Gateways
import com.dalrelix.proxy.protection.data.pojo.Location
import kotlinx.coroutines.channels.Channel

/**
 * Content lambda handed to a ConstraintLayout. Every input is held by reference (MutableState or
 * Ref), so one instance can be reused while the values it reads change between recompositions.
 */
class SelectLocationConstraintLayoutContent(private val contentTracker: MutableState<Unit>,
                                            private val compositionSource: Ref<CompositionSource>,
                                            private val scope: ConstraintLayoutScope, private val start: MutableState<Float>,
                                            private val end: MutableState<Float>, private val channel: Channel<LayoutDirection>,
                                            private val bottomMargin: Dp, private val density: Density,
                                            private val countryColumnWidthDelegate: MutableState<Dp>,
                                            private val locations: ArrayList<Gateways>?,
                                            private val selectLocationCode: Ref<String>,
                                            private val noSelectGateway: Ref<Gateways?>,
                                            private val interactionSource: MutableInteractionSource,
                                            private val selectGateway: MutableState<Gateways?>,
                                            private val countryFntSize: Ref<Long>,
                                            private val onSelected: (Gateways?) -> Unit
): @Composable () -> Unit {
    @Composable
    override fun invoke() {

        contentTracker.value = Unit
        // Only moves Unknown to Content; a source already set to something else is kept.
        if (compositionSource!!.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }

        // Clears the refs from the previous pass so createRefs below returns the same two refs on
        // every recomposition instead of adding new ones.
        scope!!.reset()

        with(scope) {

            val (column1Ref, button1Ref) = createRefs()

            Column(
                modifier = selectLocationColumnModifier(column1Ref),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                Spacer(Modifier.selectLocationTopSpacerModifier())
                Text(
                    text = stringResource(R.string.locations),
                    modifier = selectLocationPromoteTextModifier(),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleLarge,
                )

                Spacer(Modifier.selectLocationSecondSpacerModifier())

                Column(modifier = selectLocationColumn2Modifier().onSizeChanged(remember(density, countryColumnWidthDelegate) {{selectLocationSizeChanged(density, countryColumnWidthDelegate)} }),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start) {

                    var i = 0

                    // A null list counts as empty, so the loop never runs and the later
                    // locations!! is never reached.
                    val size = locations?.size ?: 0
                    // Round up to an even count so locations are laid out in pairs
                    var maxLength = if (size % 2 != 0) {
                        size + 1
                    } else {
                        size
                    }

                    while (i < maxLength) {
                        val gateway1 = locations?.get(i)
                        // A fresh Ref per row, so the right card's click lambda reads this row's
                        // gateway and not one from a later iteration.
                        val gateway2 = Ref<Gateways>()
                        val location1 = gateway1?.location
                        val nextIndex = i + 1
                        val location2 = Ref<Location>()
                        // Checked against the real size, not maxLength, because the padded index
                        // past the end has no gateway.
                        if (nextIndex < locations!!.size) {
                            gateway2.value = locations!!.get(nextIndex)
                            location2.value = gateway2.value!!.location
                        }

                        // i and maxLength are both even here, so this normally advances by one
                        // whole pair.
                        i = if (nextIndex < maxLength) {
                            i + 2
                        } else {
                            nextIndex
                        }

                        Row(
                            modifier = selectLocationRowModifier(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Top
                        ) {

                            if (location1 != null) {
                                var containerColor = MaterialTheme.colorScheme.surface
                                var containerBorder = MaterialTheme.colorScheme.tertiary
                                // A card whose code equals selectLocationCode is filled as the
                                // current location. If nothing has been picked yet, that gateway
                                // is also stored in noSelectGateway for the button to use as its
                                // fallback. This write happens during composition.
                                if (selectLocationCode!!.value == gateway1?.code) {
                                    containerColor = MaterialTheme.colorScheme.tertiary
                                    containerBorder =  MaterialTheme.colorScheme.onTertiary
                                    if (selectedGateway(selectGateway)!!.code == null) {
                                        noSelectGateway!!.value = gateway1!!
                                    }
                                }

                                // Runs after the current-location check, so a card that is both
                                // current and picked ends up with the primary border.
                                if (selectedGateway(selectGateway)!!.code == gateway1?.code) {
                                    containerBorder = MaterialTheme.colorScheme.primary
                                }
                                Card(
                                    modifier = Modifier
                                        .width(countryColumnWidth(countryColumnWidthDelegate))
                                        .height(52.dp)
                                        .clickable(interactionSource = interactionSource!!,
                                            indication = null,
                                            onClick = gatewayClick(gateway1!!, selectGateway!!),),
                                    shape = RoundedCornerShape(4.dp),
                                    colors = CardDefaults.cardColors(
                                        containerColor = containerColor
                                    ),
                                    border = BorderStroke(1.dp, containerBorder)
                                ) {

                                    gatewayCardContent(
                                        location1!!, countryFntSize!!)
                                }
                            }

                            location2.value?.let {
                                var containerColor = MaterialTheme.colorScheme.surface
                                var containerBorder = MaterialTheme.colorScheme.tertiary
                                // Same highlighting and fallback rule as the left card, applied to
                                // the second gateway of the pair.
                                if (selectLocationCode!!.value == gateway2.value?.code) {
                                    containerColor = MaterialTheme.colorScheme.tertiary
                                    containerBorder =  MaterialTheme.colorScheme.onTertiary
                                    if (selectedGateway(selectGateway)!!.code == null) {
                                        noSelectGateway!!.value = gateway2!!.value!!
                                    }
                                }

                                if (selectedGateway(selectGateway)!!.code == gateway2.value?.code) {
                                    containerBorder = MaterialTheme.colorScheme.primary
                                }

                                Card(
                                    modifier = Modifier
                                        .width(countryColumnWidth(countryColumnWidthDelegate))
                                        .height(52.dp)
                                        .clickable(interactionSource = interactionSource!!,
                                            indication = null,
                                            onClick = { gatewayRefClick(gateway2, selectGateway!!) },),
                                    shape = RoundedCornerShape(4.dp),
                                    colors = CardDefaults.cardColors(
                                        containerColor = containerColor
                                    ),
                                    border = BorderStroke(1.dp, containerBorder)
                                ) {

                                    gatewayRefCardContent(
                                        location2, countryFntSize!!)

                                }
                            } ?: run {
                                // Fills the empty right slot on an odd count, so SpaceBetween
                                // still keeps the lone card at the start.
                                Spacer(
                                    modifier = selectLocationLastSpacerModifier()
                                )
                            }
                        }

                        Spacer(modifier = selectLocationColumn2RowVerticalSpaceModifier())
                    }
                }
            }


            Box(modifier = selectLocationButtonModifier(remember(bottomMargin) {{selectLocationBottomConstraint(bottomMargin)}}, button1Ref),
                contentAlignment = Alignment.TopStart ) {

                Spacer(Modifier.selectLocationButtonSpacerModifier())

                // The button reads as already selected when a current location exists and the pick
                // either matches it or is empty. It is muted when there is neither a pick nor a
                // current location. Any other pick shows in primary as a new choice.
                val buttonModifierColor = if (selectLocationCode!!.value != null &&
                    (selectedGateway(selectGateway)!!.code == selectLocationCode!!.value ||
                            selectedGateway(selectGateway)!!.code == null)
                ) {
                    MaterialTheme.colorScheme.onSecondary
                } else {
                    if (selectedGateway(selectGateway)!!.code == null &&
                        selectLocationCode!!.value == null
                    ) {
                        MaterialTheme.colorScheme.tertiaryContainer
                    } else {
                        MaterialTheme.colorScheme.primary
                    }
                }

                // Uses the same condition as the colour above. The three checks must stay in sync,
                // or the label and colours will disagree.
                val buttonText = if (selectLocationCode!!.value != null &&
                    (selectedGateway(
                        selectGateway!!
                    ).code == selectLocationCode!!.value ||
                            selectedGateway(selectGateway)!!.code == null)
                ) {
                    stringResource(R.string.buttonSelected)
                } else {
                    stringResource(R.string.buttonSelect)
                }

                val buttonTextTextColor = if (selectLocationCode!!.value != null &&
                    (selectedGateway(
                        selectGateway!!
                    ).code == selectLocationCode!!.value ||
                            selectedGateway(selectGateway)!!.code == null)
                ) {
                    MaterialTheme.colorScheme.onPrimary
                } else {
                    // Reached only when the first condition fails. A null pick here also means
                    // selectLocationCode is null, so outline pairs with the muted
                    // tertiaryContainer background.
                    if (selectedGateway(selectGateway)!!.code == null) {
                        MaterialTheme.colorScheme.outline
                    } else {
                        MaterialTheme.colorScheme.onPrimary
                    }
                }

                // Gets both codes and the noSelectGateway fallback, so the click can act even when
                // the user has picked nothing but a current location exists.
                Box(
                    modifier = selectLocationFinalButtonModifier(buttonModifierColor,
                        selectedGateway(selectGateway)!!.code,
                        selectLocationCode!!.value, onSelected, noSelectGateway, selectGateway),

                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        modifier = Modifier.fillMaxSize(),
                        text = buttonText,
                        color = buttonTextTextColor,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.titleMedium,
                    )
                }
                Spacer(Modifier.fillMaxWidth().height(24.dp))
            }

            // Runs only after this composition is applied, so the scope state it passes on already
            // has both refs and their constraints.
            SideEffect(
                selectLocationSideEffect(scope, start, end, channel)
            )
        }
    }
}
