/*
 * Builds the side menu as a column of shadowed cards: an account row, a pair of cards for legal
 * documents and contact, an FAQ row and a logout row. A click does one of three things: it hands a
 * destination string to the caller through onMenuClick, it opens a URL with the platform URI
 * handler, or it starts a coroutine in one remembered scope that calls loadUserForMenu or
 * logoutAndOpenLogin. Logout goes through the showConfirmLogout flag. A click only sets it, and
 * the block after the layout reads activeConnection to choose between logging out at once and
 * showing LogOutDialog. Handlers attached with invokeOnCompletion receive either onMenuClick or
 * the flag.
 */
package com.dalrelix.proxy.protection.ui.fragments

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
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.dalrelix.proxy.protection.R
import com.dalrelix.proxy.protection.ui.dialogs.LogOutDialog
import com.dalrelix.proxy.protection.ui.utils.customCardShadow
import com.dalrelix.proxy.protection.viewmodel.MainViewModel

import kotlinx.coroutines.launch

/**
 * navController is used only on the logout path and onMenuClick only for the account and docs
 * cards. The contact and FAQ links bypass both and go through LocalUriHandler.
 */
@Composable
fun MenuContent(navController: NavController, model: MainViewModel, onMenuClick: (destination: String) -> Unit) {
    // The scope is remembered with this composable, so a coroutine started from a click keeps
    // running across recompositions instead of being tied to a single frame or to one branch of
    // the UI.
    val coroutineScope = rememberCoroutineScope()

    val uriHandler = LocalUriHandler.current

    // collectAsState starts with null. Until getActiveConnection emits its first value, the logout
    // block below behaves as if there were no active connection and logs out without showing the
    // dialog.
    val activeConnection by model.getActiveConnection().collectAsState(initial = null)

    // Plain remember rather than rememberSaveable, so the flag falls back to false when the
    // activity is recreated, for example on rotation, and an open confirmation dialog is not
    // restored.
    val showConfirmLogout = remember { mutableStateOf(false) }

    // One interaction source is shared by all five clickable areas. Because every one of them
    // passes indication = null, none draws a ripple or press highlight from it.
    val interactionSource = remember { MutableInteractionSource() }

    // Resolved here during composition because stringResource is a composable call and cannot be
    // made inside the onClick lambdas below.
    val faqUrl = stringResource(R.string.referenceFAQ)
    val contactUrl = stringResource(R.string.referenceContact)

    Column(modifier = Modifier
        .fillMaxSize()
        .padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Account card. Every card in this menu passes the same colors and dimensions to
        // customCardShadow.
        Box(modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .customCardShadow(MaterialTheme.colorScheme.onBackground, MaterialTheme.colorScheme.surface, 2.dp, 1.dp, 8.dp))
        {
            // Here clickable comes after padding(16.dp), so only the inner area reacts to taps and
            // the 16dp band along the card edge does not. The docs, contact and FAQ cards put
            // clickable on the outer Box, so their whole card is tappable.
            Row(modifier = Modifier
                .fillMaxSize()
                .padding(16.dp)
                .clickable(interactionSource = interactionSource, indication = null, onClick = {
                    coroutineScope.launch {
                        // loadUserForMenu has to finish before the account screen is opened.
                        // onMenuClick runs from invokeOnCompletion, which fires on normal
                        // completion, on failure and on cancellation alike, so navigation to
                        // "account" happens even if loading throws or the scope is cancelled.
                        loadUserForMenu(model)
                    }.invokeOnCompletion(OpenAccountCompletionHandler(onMenuClick))
                }),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Takes 90% of the row's width, and SpaceBetween then places the arrow icon at the
                // far end of the remaining tenth.
                Row(modifier = Modifier.fillMaxWidth(0.9f),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment =  Alignment.Top
                ) {
                    Icon(imageVector = Icons.Outlined.AccountCircle, contentDescription = null)
                    Spacer(modifier = Modifier
                        .fillMaxHeight()
                        .width(16.dp))
                    // The height equals the 24sp lineHeight, so the box holds exactly one line of
                    // text. The fixed 200dp width does not follow the 90% row around it.
                    Text(text = stringResource(R.string.menuAccount),
                        modifier = Modifier
                            .height(24.dp)
                            .width(200.dp),
                        fontSize = 16.sp,
                        textAlign = TextAlign.Left,
                        lineHeight = 24.sp,
                        style = MaterialTheme.typography.bodyLarge.copy(
                            letterSpacing = 0.5.sp
                        )
                    )

                }
                // offset shifts the arrow 6dp to the right when it is placed, without changing its
                // measured slot, so it draws into the card's right padding.
                Icon(
                    painter = painterResource(id = R.drawable.rightnextrow),
                    contentDescription = null,
                    modifier = Modifier
                        .size(24.dp)
                        .offset(6.dp, 0.dp)
                )
            }
        }

        Spacer(modifier = Modifier
            .fillMaxWidth()
            .height(24.dp))

        // Worked example: with 400dp of inner width, the docs card takes 0.467 × 400 = 186.8dp,
        // the spacer 24dp and the contact card 170.5dp. SpaceBetween spreads the remaining 18.7dp
        // over the two gaps.
        Row(modifier = Modifier
            .fillMaxWidth()
            .height(120.dp),
            horizontalArrangement =  Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The docs card passes the literal "docs" to onMenuClick. What that destination opens
            // is decided by the caller.
            Box(modifier = Modifier
                .fillMaxWidth(0.467f)
                .height(120.dp)
                .clickable(
                    interactionSource = interactionSource, indication = null, onClick = {
                        onMenuClick("docs")
                    }
                )
                .customCardShadow(MaterialTheme.colorScheme.onBackground, MaterialTheme.colorScheme.surface, 2.dp, 1.dp, 8.dp)
            ) {
                // With a 24dp icon, the stack of icon, gap, title, gap and arrow row is 24 + 8 +
                // 24 + 8 + 24 = 88dp. Adding 32dp of vertical padding fills the card's 120dp
                // height exactly.
                Column(modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp),
                    horizontalAlignment = Alignment.Start)
                {
                    Icon(painter = painterResource(id = R.drawable.whitelist), contentDescription = null)

                    Spacer(modifier = Modifier
                        .fillMaxWidth()
                        .height(8.dp))

                    Text(text = stringResource(R.string.menuLegalDocs),
                        modifier = Modifier
                            .height(24.dp)
                            .fillMaxWidth(),
                        fontSize = 16.sp,
                        textAlign = TextAlign.Left,
                        lineHeight = 24.sp,
                        style = MaterialTheme.typography.bodyLarge.copy(
                            letterSpacing = 0.5.sp
                        )
                    )

                    Spacer(modifier = Modifier
                        .fillMaxWidth()
                        .height(8.dp))

                    // Arrangement.End pushes the arrow to the card's right edge, on its own line
                    // below the title.
                    Row(modifier = Modifier
                        .fillMaxWidth()
                        .height(24.dp),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top
                    ) {
                        Icon(painter = painterResource(id = R.drawable.rightnextrow),
                            contentDescription = null,
                            modifier = Modifier
                                .size(24.dp)
                                .offset(6.dp, 0.dp)
                        )
                    }
                }
            }

            Spacer(modifier = Modifier
                .fillMaxHeight()
                .width(24.dp))

            // Row measures its children in order, so this fixed 170.5dp width is capped by
            // whatever width is left after the docs card and the spacer. Tapping opens contactUrl
            // through the platform URI handler.
            Box(modifier = Modifier
                .width(170.5.dp)
                .height(120.dp)
                .clickable(
                    interactionSource = interactionSource, indication = null, onClick = {
                        uriHandler.openUri(contactUrl)
                    }
                )
                .customCardShadow(MaterialTheme.colorScheme.onBackground, MaterialTheme.colorScheme.surface, 2.dp, 1.dp, 8.dp)
            ) {
                Column(modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp),
                    horizontalAlignment = Alignment.Start)
                {
                    Icon(painter = painterResource(id = R.drawable.text_bubble), contentDescription = null)

                    Spacer(modifier = Modifier
                        .fillMaxWidth()
                        .height(8.dp))

                    Text(text = stringResource(R.string.menuContactUs),
                        modifier = Modifier
                            .height(24.dp)
                            .fillMaxWidth(),
                        fontSize = 16.sp,
                        textAlign = TextAlign.Left,
                        lineHeight = 24.sp,
                        style = MaterialTheme.typography.bodyLarge.copy(
                            letterSpacing = 0.5.sp
                        )
                    )

                    Spacer(modifier = Modifier
                        .fillMaxWidth()
                        .height(8.dp))

                    Row(modifier = Modifier
                        .fillMaxWidth()
                        .height(24.dp),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top
                    ) {
                        Icon(painter = painterResource(id = R.drawable.rightnextrow),
                            contentDescription = null,
                            modifier = Modifier
                                .size(24.dp)
                                .offset(6.dp, 0.dp)
                        )
                    }
                }
            }

        }

        Spacer(modifier = Modifier
            .fillMaxWidth()
            .height(24.dp))

        // The FAQ card opens faqUrl the same way the contact card opens contactUrl, with no
        // coroutine and no navController involved.
        Box(modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .clickable(
                interactionSource = interactionSource, indication = null, onClick = {
                    uriHandler.openUri(faqUrl)
                }
            )
            .customCardShadow(MaterialTheme.colorScheme.onBackground, MaterialTheme.colorScheme.surface, 2.dp, 1.dp, 8.dp)
        ) {
            // This row uses Arrangement.Start rather than SpaceBetween, but the inner row's 0.9
            // width still leaves the arrow at the end.
            Row(modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(modifier = Modifier.fillMaxWidth(0.9f),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment =  Alignment.Top
                ) {
                    Icon(painter = painterResource(id = R.drawable.faq), contentDescription = null)
                    Spacer(modifier = Modifier
                        .fillMaxHeight()
                        .width(16.dp))
                    Text(text = stringResource(R.string.menuFAQ),
                        modifier = Modifier
                            .height(24.dp)
                            .width(200.dp),
                        fontSize = 16.sp,
                        textAlign = TextAlign.Left,
                        lineHeight = 24.sp,
                        style = MaterialTheme.typography.bodyLarge.copy(
                            letterSpacing = 0.5.sp
                        )
                    )
                }
                Icon(
                    painter = painterResource(id = R.drawable.rightnextrow),
                    contentDescription = null,
                    modifier = Modifier
                        .size(24.dp)
                        .offset(6.dp, 0.dp)
                )
            }
        }

        Spacer(modifier = Modifier
            .fillMaxWidth()
            .height(24.dp))

        // Logout card. As with the account card, clickable sits inside the padding. Clicking only
        // raises showConfirmLogout, and the choice between confirming and logging out directly is
        // made in the block after the layout, from activeConnection at that moment.
        Box(modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .customCardShadow(MaterialTheme.colorScheme.onBackground, MaterialTheme.colorScheme.surface, 2.dp, 1.dp, 8.dp)
        ) {
            Row(modifier = Modifier
                .fillMaxSize()
                .padding(16.dp)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = {
                        showConfirmLogout.value = true
                    }
                ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(modifier = Modifier.fillMaxWidth(0.9f),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment =  Alignment.Top
                ) {
                    Icon(painter = painterResource(id = R.drawable.log_out), contentDescription = null)

                    Spacer(modifier = Modifier
                        .fillMaxHeight()
                        .width(16.dp))
                    Text(text = stringResource(R.string.menuLogout),
                        modifier = Modifier
                            .height(24.dp)
                            .width(200.dp),
                        fontSize = 16.sp,
                        textAlign = TextAlign.Left,
                        lineHeight = 24.sp,
                        style = MaterialTheme.typography.bodyLarge.copy(
                            letterSpacing = 0.5.sp
                        )
                    )
                }
                Icon(
                    painter = painterResource(id = R.drawable.rightnextrow),
                    contentDescription = null,
                    modifier = Modifier
                        .size(24.dp)
                        .offset(6.dp, 0.dp)
                )
            }
        }
    }

    // This block runs during composition, not in a click handler. While the flag stays true, every
    // recomposition re-enters it, so with no active connection the logout is launched from an
    // effect, once each time the branch enters composition. The flag is cleared only in
    // invokeOnCompletion, which also runs if the coroutine is cancelled, for example when the
    // scope leaves composition after navigating away.
    if(showConfirmLogout.value) {
        // Without an active connection log out at once, otherwise ask for confirmation first
        if(activeConnection == null) {
            // LaunchedEffect only schedules the work, and the job itself runs in coroutineScope.
            // When the completion handler clears the flag and this branch leaves composition, the
            // effect is cancelled, but the logout job is not cancelled with it.
            LaunchedEffect(Unit) { coroutineScope.launch {
                // Data is cleared before navigating, so the login screen never sees the previous
                // session. Both steps run in the same coroutine. If clearDataOnLogout throws,
                // navigate is skipped, but the flag is still reset in the completion handler.
                // The route string must match a destination registered in the nav graph, or
                // navigate throws inside the coroutine. The animation=false query is passed
                // through as part of the route.
                logoutAndOpenLogin(model, navController)
            }.invokeOnCompletion(ConfirmLogoutDismissHandler(showConfirmLogout)) }
        } else {
            // The first lambda only clears the flag, which closes the dialog without logging out.
            // The second starts the same logout as the direct path, and the flag stays true,
            // keeping the dialog shown, until that coroutine completes and
            // ConfirmLogoutDismissHandler runs.
            LogOutDialog({
                showConfirmLogout.value = false
            }, {
                coroutineScope.launch {
                    logoutAndOpenLogin(model, navController)
                }.invokeOnCompletion(ConfirmLogoutDismissHandler(showConfirmLogout))
            })
        }
    }
}
