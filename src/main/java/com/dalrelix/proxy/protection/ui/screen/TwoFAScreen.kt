/*
 * Builds the screen where the user types a six-character two-factor code. TwoFAScreen lays out the
 * top bar, an illustration and a bottom-anchored content area, and shows an optional reference
 * bottom sheet. TwoFACode keeps the code text, a sent flag and a clear request in local state, and
 * reads the error flag from MainViewModel through isPinCodeError. Both back paths clear the
 * model's login error before popping the back stack. Shortening the code while an error shows also
 * clears it, and isCorrectPin decides when the button can be pressed.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrelix.proxy.protection.ui.fragments.Reference
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.navigation.NavController
import com.dalrelix.proxy.protection.R
import com.dalrelix.proxy.protection.ui.control.PinCodeField
import com.dalrelix.proxy.protection.ui.utils.TOP_BAR_MARGIN
import com.dalrelix.proxy.protection.ui.utils.pxToDp
import com.dalrelix.proxy.protection.ui.utils.twoFaErrorMessage
import com.dalrelix.proxy.protection.viewmodel.MainViewModel
import kotlinx.coroutines.launch
import com.dalrelix.proxy.protection.ui.fragments.AppTopBar

/**
 * Puts three children in a ConstraintLayout. The top bar and the illustration hang from the parent
 * top, and the code area hangs from the parent bottom. The code area is 80% of the parent height
 * and the image is 502dp tall, so the code area's top edge can lie inside the image.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TwoFAScreen(
    navController: NavController,
    model: MainViewModel
) {

    // margins
    val topMarginIllustration = pxToDp(0)
    // The top bar is offset by TOP_BAR_MARGIN converted with pxToDp, while the illustration uses a
    // zero offset.
    val topMarginTopBar = pxToDp(TOP_BAR_MARGIN)

    // settings
    val modalSheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        confirmValueChange = AcceptAnyValue
    )

    // Decides whether the ModalBottomSheet is composed. The same state object goes to OpenSheet
    // and CloseSheet.
    val showRefModalSheet = remember { mutableStateOf(false) }
    // Remembered across recompositions and used by the top bar's back action to launch
    // clearLoginError.
    val coroutineScope = rememberCoroutineScope()

    // keyboard

    val keyboardController = LocalSoftwareKeyboardController.current

    // hide the keyboard on a downward drag
    val gestureModifier = Modifier
        .fillMaxSize()
        .pointerInput(Unit) {
            // A downward drag, including one that starts outside the code field, hides the soft
            // keyboard. Taps still reach the children because only drags are consumed here.
            detectDragGestures(onDrag = KeyboardDismissDrag(keyboardController))
        }

    // gestureModifier fills the whole layout, so drag detection covers the top bar, the image and
    // the code area alike.
    ConstraintLayout(modifier = gestureModifier) {

        // create refs
        val (topAppBar, imageIllustration, content) = createRefs()

        //region AppTopBar
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(64.dp)
                .constrainAs(topAppBar) {
                    top.linkTo(parent.top, topMarginTopBar)
                },
            contentAlignment = Alignment.TopStart,

            ) {
            // The back action launches clearLoginError in a coroutine and then calls popBackStack
            // directly, so the pop does not wait for the clearing to finish.
            AppTopBar(
                position = 3,
                navController = navController,
                onReference = OpenSheet(showRefModalSheet),

                onBack = {
                    coroutineScope.launch { model.clearLoginError() }
                    navController.popBackStack()
                }
            )
        }
        //endregion

        //region IllustrationTwoFA
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(502.dp)
                .padding(start = 44.dp)
                .constrainAs(imageIllustration) {
                    // With a zero margin the image starts at the very top. It is scaled to fill
                    // the width inside a fixed 502dp height, shifted right by the 44dp start
                    // padding.
                    top.linkTo(parent.top, topMarginIllustration)
                },
            contentAlignment = Alignment.TopStart
        ) {

            // A null contentDescription marks the image as decorative for accessibility services.
            Image(
                painter = painterResource(R.drawable.illustration4),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(502.dp),
                contentDescription = null,
                contentScale = ContentScale.FillWidth,
                alignment = Alignment.TopStart,
            )
        }
        //endregion

        //region TwoFACodeContent
        Box(
            modifier = Modifier
                .fillMaxHeight(0.8f)
                .fillMaxWidth()
                .constrainAs(content) {
                    // Only the bottom is linked. With fillMaxHeight(0.8f) the box's top edge sits
                    // 20% of the parent height below the top.
                    bottom.linkTo(parent.bottom)
                },
            contentAlignment = Alignment.TopStart
        ) {
            AnimatedVisibility(
                visible = true,
                enter = slideInVertically(
                    initialOffsetY = IdentityInt
                ) + fadeIn(),
                exit = slideOutVertically(
                    targetOffsetY = FullHeightExitOffset
                ) + fadeOut(),
                modifier = Modifier
                    .fillMaxSize()
            ) {
                TwoFACode(navController, model)
            }

        }
        //endregion

        //region BottomRefTwoFA
        if (showRefModalSheet.value) {
            // skipPartiallyExpanded opens the sheet straight to full height, capped here at 55% of
            // the screen. Zero window insets and no drag handle let the content fill the sheet up
            // to its edges.
            ModalBottomSheet(
                onDismissRequest = CloseSheet(showRefModalSheet),
                sheetState = modalSheetState,
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(0.55f),
                shape = RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp),
                containerColor = MaterialTheme.colorScheme.background,
                dragHandle = null,
                windowInsets = WindowInsets(0, 0, 0, 0)
            )
            { Reference() }
        }
        //endregion
    }

}

/**
 * Sizes the code boxes from the screen height and renders the title, hint, code field, optional
 * error text and one action button. Submission goes through PinSubmitAction, which is called from
 * the field's done action, and PinErrorAction, which is called from the button. Both receive the
 * shared state holders.
 */
@Composable
internal fun TwoFACode(
    navController: NavController,
    model: MainViewModel
) {

    val configuration = LocalConfiguration.current
    val screenHeight = configuration.screenHeightDp
    // The threshold is a screen height of 800dp. For example, 780dp gives 43x53dp boxes and 18sp
    // text, while 800dp or more gives 50x60dp boxes and 22sp.
    val boxWidth: Dp = if (screenHeight < 800) 43.dp else 50.dp
    val boxHeight: Dp = if (screenHeight < 800) 53.dp else 60.dp
    val fontSize: TextUnit = if (screenHeight < 800) 18.sp else 22.sp

    // states
    val coroutineScope = rememberCoroutineScope()
    // Passed to both actions so that they can move or clear focus.
    val focusManager: FocusManager = LocalFocusManager.current

    // Recomputed from model.loginErrorCode on every recomposition, but shown only while the error
    // flag is true.
    val message: String = twoFaErrorMessage(model.loginErrorCode)
    // The code is kept with remember, not rememberSaveable, so it survives recomposition but not a
    // configuration change such as rotation.
    val pinCode = remember { mutableStateOf("") }
    // Holds the latest value of the model's error flow, and recomposes this function whenever that
    // value changes.
    val twoFAError = model.isPinCodeError().collectAsState()
    // While this is true the button is disabled even if six characters are entered, and it stays
    // that way until one of the actions resets it.
    val isContinueClicked = remember { mutableStateOf(false) }
    // A one-shot request flag that the block near the end of the Surface consumes.
    val isClearPin = remember { mutableStateOf(false) }

    // create view
    Surface(
        modifier = Modifier
            .fillMaxSize(),
        shape = RoundedCornerShape(10.dp, 10.dp, 0.dp, 0.dp)
    ) {

        // column
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 24.dp, top = 48.dp, end = 24.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {

            //region Title
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(28.dp),
                style = MaterialTheme.typography.titleLarge,
                color = MaterialTheme.colorScheme.onSurface,
                text = stringResource(R.string.titleCodes),
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            //endregion

            //region Spacer
            Spacer(
                Modifier
                    .fillMaxWidth()
                    .height(24.dp)
            )
            //endregion

            //region Hint
            Text(
                style = MaterialTheme.typography.bodyLarge
                    .copy(letterSpacing = 0.5.sp),
                color = MaterialTheme.colorScheme.onSurface,
                textAlign = TextAlign.Center,
                text = stringResource(R.string.hintCodes),
            )
            //endregion

            //region Spacer
            Spacer(
                Modifier
                    .fillMaxWidth()
                    .height(24.dp)
            )
            //endregion

            //region Codes
            PinCodeField(
                pinValue = pinCode.value,
                onPinChange = CodeChangeHandler(pinCode),
                pinCount = 6,
                width = boxWidth,
                height = boxHeight,
                fontSize = fontSize,
                onDone = PinSubmitAction(isContinueClicked, model, focusManager, coroutineScope, pinCode, navController),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(92.dp),
                isPinError = twoFAError.value == true,
            )
            //endregion

            //region ErrorMessage
            if (twoFAError.value == true) {
                // Uses the error color and is followed by an 8dp gap, so the button moves down
                // only while the error is visible.
                Text(
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.error,
                    textAlign = TextAlign.Center,
                    text = message
                )
                Spacer(
                    Modifier
                        .fillMaxWidth()
                        .height(8.dp)
                )
            }
            //endregion

            //region Button
            val isEnable = isCorrectPin(pinCode.value) && !isContinueClicked.value
            // An enabled button gets onSurface as its background, and a disabled one gets
            // tertiary.
            val color: Color
            if (isEnable) {
                color = MaterialTheme.colorScheme.onSurface
            } else {
                color = MaterialTheme.colorScheme.tertiary
            }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(color = color)
                    // While the error shows, the button stays enabled because the failed code is still
                    // six characters long. A click then only resets the field instead of sending the
                    // same code again.
                    .clickable(
                        enabled = isEnable,
                        onClick = PinErrorAction(twoFAError, isClearPin, focusManager, isContinueClicked, model, coroutineScope, pinCode, navController)
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // The label shown in the error state is always painted in onPrimary. The normal
                // label switches to outline when the button is disabled.
                if (twoFAError.value == true) {
                    Text(
                        text = stringResource(R.string.twoFATry),
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.onPrimary
                    )
                } else {
                    Text(
                        text = stringResource(R.string.continueSingIn),
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        color = if (isEnable)
                            MaterialTheme.colorScheme.onPrimary
                        else
                            MaterialTheme.colorScheme.outline
                    )
                }

            }
            //endregion

        }

        // System back clears the login error synchronously and then pops, whereas the top bar
        // launches the clearing in a coroutine.
        BackHandler(enabled = true) {
            model.clearLoginError()
            navController.popBackStack()
        }

        // Runs during composition. It resets the flag first, so the block fires only once per
        // request, then empties the code and clears the error. These state writes trigger another
        // recomposition, in which the button turns disabled because the code is now empty.
        if (isClearPin.value) {
            isClearPin.value = false
            pinCode.value = ""
            model.clearLoginError()
        }

        // Example: an error is showing and the user deletes one character, so the length drops to
        // 5 and clearLoginError is called. The message disappears and the button label returns to
        // the normal one. This check runs again on every recomposition while both conditions hold.
        val isEnable = isCorrectPin(pinCode.value)

        if (!isEnable && twoFAError.value == true) model.clearLoginError()
    }

}

/**
 * Only checks the length, not the characters. "123456" and "abcdef" both pass, while "12345" and
 * "1234567" both fail.
 */
fun isCorrectPin(codes: String) = codes.length == 6
