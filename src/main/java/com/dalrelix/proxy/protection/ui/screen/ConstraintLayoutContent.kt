/*
 * Composes a constraint layout screen with a top bar, an illustration, a body holding
 * TwoFAContent, and a bottom sheet showing Reference while toggled on. Each composition resets the
 * scope, creates fresh refs, and constrains the three boxes with ConstrainTopBar,
 * IllustrationConstraints and EdgeConstraints. The showRef flag is the shared state behind the
 * sheet: the top bar's reference action flips it, and dismissing the sheet clears it. After
 * composition, ConstraintSetCapture receives the scope together with the start, end and channel
 * holders.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import androidx.navigation.NavController
import com.dalrelix.proxy.protection.R
import com.dalrelix.proxy.protection.ui.fragments.Reference
import com.dalrelix.proxy.protection.viewmodel.MainViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import com.dalrelix.proxy.protection.ui.fragments.AppTopBar

internal class ConstraintLayoutContent(
    private val contentTracker: MutableState<Any>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val channel: Channel<RawConstraintSet>,
    private val topBarMargin: Float,
    private val illustrationMargin: Float,
    private val showRef: MutableState<Boolean>,
    private val sheetState: SheetState,
    private val navController: NavController,
    private val scopeOuter: CoroutineScope,
    private val model: MainViewModel,
) {
    @Composable
    operator fun invoke() {
        // Signals the layout that its content has been (re)composed.
        contentTracker.value = Unit
        // The source is set to Content only while it is still Unknown, so a source recorded
        // earlier is never overwritten by later recompositions.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        // Resetting before createRefs makes every pass rebuild its references from scratch instead
        // of adding to those from the previous composition.
        scope.reset()
        // The destructuring takes exactly three refs, one for each constrained box below.
        val (refTopBar, refIllustration, refBody) = scope.createRefs()

        // The top bar box has a fixed 64dp height and spans the full width, hanging below the
        // parent top by topBarMargin.
        Box(
            modifier = with(scope) { Modifier.constrainAs(refTopBar, ConstrainTopBar(topBarMargin)) }
                .height(64.dp)
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            // The back callback is not a suspend context, so clearing the login error is launched
            // in the outer coroutine scope.
            AppTopBar(
                3,
                navController,
                onReference = { showRef.value = !showRef.value },
                onBack = { scopeOuter.launch { model.clearLoginError() } },
            )
        }
        // The 44dp start padding shifts the image right inside a full-width box, and the box and
        // the image share the same 502dp height.
        Box(
            modifier = with(scope) { Modifier.constrainAs(refIllustration, IllustrationConstraints(illustrationMargin)) }
                .fillMaxWidth()
                .height(502.dp)
                .padding(start = 44.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // FillWidth scales the image to the box width while keeping its aspect ratio, so in
            // the fixed 502dp height a tall picture is clipped at the bottom and a short one
            // leaves empty space.
            Image(
                painter = painterResource(id = R.drawable.illustration4),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(502.dp),
                contentScale = ContentScale.FillWidth,
                alignment = Alignment.TopStart,
            )
        }
        // The body takes 80% of the maximum height offered to it and the full width.
        Box(
            modifier = with(scope) { Modifier.constrainAs(refBody, EdgeConstraints) }
                .fillMaxHeight(0.8f)
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            // The offset lambdas receive the content's own height, so each slide moves it by
            // exactly one full height.
            AnimatedVisibility(
                visible = true,
                modifier = Modifier.fillMaxSize(),
                enter = slideInVertically(initialOffsetY = { it }) + fadeIn(),
                exit = slideOutVertically(targetOffsetY = { it }) + fadeOut()
            ) {
                TwoFAContent(navController, model)
            }
        }
        // The sheet is composed only while showRef is true, and setting it false on dismiss
        // removes the sheet from composition.
        if (showRef.value) {
            // Zero window insets keep the sheet content from being padded by the system bars, and
            // only the top corners are rounded.
            ModalBottomSheet(
                onDismissRequest = { showRef.value = false },
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(0.55f),
                sheetState = sheetState,
                shape = RoundedCornerShape(
                    topStart = 10.dp,
                    topEnd = 10.dp,
                    bottomEnd = 0.dp,
                    bottomStart = 0.dp,
                ),
                containerColor = MaterialTheme.colorScheme.background,
                windowInsets = WindowInsets(0, 0, 0, 0),
            ) {
                Reference()
            }
        }
        // SideEffect runs after each successful composition, so the capture always gets the refs
        // created in this pass.
        SideEffect(ConstraintSetCapture(scope, start, end, channel))
    }
}
