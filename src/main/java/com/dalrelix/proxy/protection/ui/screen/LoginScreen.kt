/*
 * Composes the sign-in screen and starts sign-in through either email and password or a Google
 * account. Field values, validation flags and the in-progress flag come from MainViewModel flows
 * collected as state. Local flags drive the Google launch, the reference sheet and password
 * visibility. The sign-in button is enabled only when both fields pass validation and no login is
 * running. Both onLogin and the Google launcher run their work in the remembered scope and end
 * with LoginAttemptCompletionHandler, which reads the stored tokens to choose between the
 * two-factor screen and ending the in-progress state.
 */
package com.dalrelix.proxy.protection.ui.screen

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.navigation.NavController
import com.dalrelix.proxy.protection.R
import com.dalrelix.proxy.protection.ui.dialogs.LoginErrorDialog
import com.dalrelix.proxy.protection.ui.dialogs.ReferenceSheet
import com.dalrelix.proxy.protection.ui.fragments.OrDivider
import com.dalrelix.proxy.protection.ui.google.GoogleResultContract
import com.dalrelix.proxy.protection.ui.utils.TOP_BAR_MARGIN
import com.dalrelix.proxy.protection.ui.utils.pxToDp
import com.dalrelix.proxy.protection.ui.utils.validPassword
import com.dalrelix.proxy.protection.ui.utils.validationLogin
import com.dalrelix.proxy.protection.viewmodel.MainViewModel
import com.google.android.gms.common.api.ApiException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.dalrelix.proxy.protection.ui.fragments.AppTopBar

/**
 * Sign-in with email and password or with Google, the last page of the onboarding and the login
 * route.
 */
@Composable
fun LoginScreen(
    navController: NavController,
    model: MainViewModel
) {
    // The context is used only to open the restore-password link, and the remembered scope runs
    // every login coroutine started from this screen.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current
    // The keyboard controller is passed to the error dialog's click handler; the focus manager
    // moves focus between fields.
    val keyboardController = LocalSoftwareKeyboardController.current

    // states
    val login = model.getUserLogin().collectAsState()
    val password = model.getUserPassword().collectAsState()
    val isPasswordEmpty = model.isPasswordEmpty().collectAsState()
    val isEmailIncorrect = model.isEmailIncorrect().collectAsState()
    // True means no login is running; it gates both the sign-in button and the Google button.
    val isLogined = model.isLogined().collectAsState()
    // These flags are remembered across recompositions but start over as false when the screen
    // re-enters composition.
    val showPassword = remember { mutableStateOf(false) }
    val showGoogleAuth = remember { mutableStateOf(false) }
    val showReference = remember { mutableStateOf(false) }
    // Holds the previous focus state, so the focus listener can tell a real loss of focus from the
    // initial unfocused event.
    val emailFocused = remember { mutableStateOf(false) }

    val passwordPattern = stringResource(R.string.passwordPattern)
    // The password rule comes from a string resource, so changing the pattern needs no code
    // change.
    val isPasswordValid = validPassword(password.value, passwordPattern)
    // A login already running (isLogined false) blocks a second one.
    val canLogin = validationLogin(login.value, model, false) && isPasswordValid && isLogined.value

    // Google: the account from the sign-in answer is exchanged for a token; no account is an error.
    val googleLauncher = rememberLauncherForActivityResult(GoogleResultContract()) { task ->
        val account = try {
            // getResult throws ApiException when Google sign-in failed, and a null task gives null
            // through the safe call.
            task?.getResult(ApiException::class.java)
        } catch (e: ApiException) {
            // Swallowing the exception into null lets one branch report both a failed and a
            // missing answer.
            null
        }
        if (account == null) {
            model.setGoogleLoginError()
        } else {
            // The completion handler ignores the throwable, so a cancelled or failed exchange is
            // routed only by the tokens it left behind.
            scope.launch {
                GoogleSignInLogin(model, account, scope, navController).run()
            }.invokeOnCompletion(LoginAttemptCompletionHandler(model, navController))
        }
    }
    // The launch happens in an effect rather than during composition. Resetting the flag first
    // removes this branch on the next recomposition, so a later tap enters it again and launches
    // again.
    if (showGoogleAuth.value) {
        LaunchedEffect(Unit) {
            showGoogleAuth.value = false
            googleLauncher.launch(1)
        }
    }

    ConstraintLayout(modifier = Modifier.fillMaxSize()) {
        // Three anchors: the top bar, the illustration behind the form, and the form surface.
        val (topAppBar, imageIllustration, content) = createRefs()

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(64.dp)
                .constrainAs(topAppBar, TopBarMarginConstraint(pxToDp(TOP_BAR_MARGIN))),
            contentAlignment = Alignment.TopStart
        ) {
            // The top bar's callback opens the reference sheet, which is shown near the end of
            // this function.
            AppTopBar(0, navController, { showReference.value = true })
        }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 44.dp)
                .constrainAs(imageIllustration) {
                    // Only the top is linked, so the illustration starts at the screen top
                    // regardless of the top bar's margin.
                    top.linkTo(parent.top)
                },
            contentAlignment = Alignment.TopStart
        ) {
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

        // Declared after the illustration, so this surface is drawn over it; its height comes from
        // the login_height dimension.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .height(dimensionResource(R.dimen.login_height))
                .constrainAs(content, EdgeConstraints),
            shape = RoundedCornerShape(10.dp, 10.dp, 0.dp, 0.dp)
        ) {
            // The scroll keeps every field reachable when the form is taller than login_height.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(start = 24.dp, top = 24.dp, end = 24.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    modifier = Modifier.fillMaxWidth(),
                    style = MaterialTheme.typography.titleLarge,
                    color = MaterialTheme.colorScheme.onSurface,
                    text = stringResource(R.string.titleLogin),
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
                Spacer(Modifier.height(16.dp))

                // The address is checked when the field loses focus, and again whenever it is
                // edited afterwards.
                OutlinedTextField(
                    value = login.value,
                    onValueChange = LoginTextChange(model),
                    modifier = Modifier
                        .fillMaxWidth()
                        .onKeyEvent(FocusNextOnEnter(focusManager))
                        .onFocusChanged {
                            // Validation runs only on the focused-to-unfocused transition. The
                            // first unfocused event after composition is skipped because the flag
                            // starts false.
                            if (emailFocused.value && !it.isFocused) {
                                // Unlike the canLogin check, which passes false, this call passes
                                // true and the scope.
                                validationLogin(login.value, model, true, scope)
                            }
                            emailFocused.value = it.isFocused
                        },
                    label = { Text(stringResource(R.string.userLoginHint)) },
                    singleLine = true,
                    isError = isEmailIncorrect.value,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next),
                )
                if (isEmailIncorrect.value) {
                    // An empty address gets the empty-login message, and any other rejected
                    // address gets the generic one.
                    LoginFieldError(if (login.value.isEmpty()) R.string.emptyLogin else R.string.incorrectLogin)
                }
                Spacer(Modifier.height(8.dp))

                // Enter is handled by LoginOnEnterKey and the IME Done action by
                // PasswordImeAction; both receive the same state and navigation as the button.
                OutlinedTextField(
                    value = password.value,
                    onValueChange = PasswordTextChange(model, isPasswordEmpty),
                    modifier = Modifier
                        .fillMaxWidth()
                        .onKeyEvent(LoginOnEnterKey(password, focusManager, model, scope, login, navController)),
                    label = { Text(stringResource(R.string.userPasswordHint)) },
                    singleLine = true,
                    isError = isPasswordEmpty.value || (password.value.isNotEmpty() && !isPasswordValid),
                    visualTransformation = if (showPassword.value) VisualTransformation.None else PasswordVisualTransformation(),
                    trailingIcon = { PasswordVisibilityToggle(showPassword)() },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = PasswordImeAction(password, model, scope, login, navController)),
                )
                // The branches are checked in order. For example, "abc" is non-empty and invalid
                // with length 3, so it shows the length message. A 10-character password that
                // fails the pattern passes the 6–54 length check and shows the symbols message.
                when {
                    isPasswordEmpty.value -> LoginFieldError(R.string.emptyPassword)
                    password.value.isEmpty() || isPasswordValid -> {}
                    password.value.length < 6 || password.value.length > 54 -> LoginFieldError(R.string.incorrectPasswordLength)
                    else -> LoginFieldError(R.string.incorrectPasswordSymbols)
                }
                Spacer(Modifier.height(16.dp))

                // SubmitLogin is built with the canLogin value of this composition, which matches
                // the enabled state of this button.
                LoginButton(
                    text = stringResource(R.string.singIn),
                    enabled = canLogin,
                    onClick = SubmitLogin(canLogin, focusManager, model, scope, login, password, navController)
                )
                Spacer(Modifier.height(16.dp))
                OrDivider()
                Spacer(Modifier.height(16.dp))
                // Enabled only while no login is running. A tap sets showGoogleAuth, and the
                // launch happens in the effect above.
                LoginButton(
                    text = stringResource(R.string.singGoogle),
                    enabled = isLogined.value,
                    icon = R.drawable.google_icon,
                    onClick = ShowGoogleAuthAction(showGoogleAuth)
                )
                Spacer(Modifier.height(16.dp))

                // The intent is rebuilt on every recomposition from the restore_url resource and
                // opened by OpenBrowserAction.
                val restoreIntent = Intent(Intent.ACTION_VIEW, Uri.parse(stringResource(R.string.restore_url)))
                Row(
                    modifier = Modifier.clickable(onClick = OpenBrowserAction(scope, context, restoreIntent)),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(R.string.restorePass),
                        style = MaterialTheme.typography.bodyLarge,
                        color = MaterialTheme.colorScheme.onSurface
                    )
                    Spacer(Modifier.width(8.dp))
                    Icon(
                        painter = painterResource(R.drawable.open_in_browser),
                        contentDescription = stringResource(R.string.openInBrowser),
                        modifier = Modifier.size(24.dp)
                    )
                }
            }
        }
    }

    if (showReference.value) {
        // HideReferenceHandler clears showReference, which removes the sheet on the next
        // recomposition.
        ReferenceSheet(model, HideReferenceHandler(showReference))
    }

    // A refused sign-in shows the code's title, text and button until it is confirmed or dismissed.
    if (model.loginErrorCode != 200) {
        // LoginClickHandler handles the dialog's button and receives the keyboard controller and
        // navigation it may need.
        LoginErrorDialog(model, LoginClickHandler(keyboardController, model, scope, navController))
    }
}

/**
 * Red helper text spanning the field width, shown under a field whose input is rejected.
 */
@Composable
private fun LoginFieldError(text: Int) {
    Text(
        modifier = Modifier.fillMaxWidth(),
        text = stringResource(text),
        style = MaterialTheme.typography.labelLarge,
        color = MaterialTheme.colorScheme.error
    )
}

@Composable
private fun LoginButton(text: String, enabled: Boolean, icon: Int? = null, onClick: () -> Unit) {
    // When disabled, the button uses the tertiary background and outline text, and
    // clickable(enabled = false) drops taps.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .clip(RoundedCornerShape(4.dp))
            .background(if (enabled) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.tertiary)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The leading icon is optional; without it, the text sits alone in the centre.
            if (icon != null) {
                Image(painter = painterResource(icon), contentDescription = null, modifier = Modifier.size(24.dp))
                Spacer(Modifier.width(8.dp))
            }
            Text(
                text = text,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = if (enabled) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.outline
            )
        }
    }
}

/** Shows the password in clear text while checked. */
@Composable
internal fun ShowPassword(checked: Boolean, onToggle: () -> Unit) {
    // While checked, the icon shows the crossed-out eye, so a tap hides the password again; its
    // description reuses the password hint text.
    IconButton(onClick = onToggle) {
        Icon(
            painter = painterResource(if (checked) R.drawable.outline_visibility_off_24 else R.drawable.outline_visibility_24),
            contentDescription = stringResource(R.string.userPasswordHint)
        )
    }
}

/**
 * Signs in with the password; a token loads the data and opens the next screen, a two-factor
 * token opens the two-factor screen, and a refusal leaves its code for the error dialog.
 */
internal fun onLogin(model: MainViewModel, scope: CoroutineScope, login: String, password: String, navController: NavController) {
    // Login is marked as started before the coroutine is launched, so the state changes even if
    // the coroutine never gets to run.
    model.startLogin(true)
    scope.launch {
        model.login(login, password)
        // A null or empty token skips data loading and leaves routing entirely to the completion
        // handler.
        if (!model.authToken.isNullOrEmpty()) {
            // blockLoadData is called before the loading coroutine starts.
            model.blockLoadData()
            // This coroutine is launched on scope, not as a child of the outer one. The outer
            // completion handler therefore runs once model.login returns, without waiting for the
            // user data to load.
            scope.launch {
                LoadUserOnResult(model)()
            }.invokeOnCompletion(LoginCompletionHandler(model, navController))
        }
    }.invokeOnCompletion(LoginAttemptCompletionHandler(model, navController))
}

/**
 * Only "\n" is removed; a "\r" is left in place.
 */
internal fun cleanNewLineSymbols(text: String): String = text.replace("\n", "")
