package com.dalrelix.proxy.protection

import android.os.Looper
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.WindowRecomposerFactory
import androidx.compose.ui.platform.WindowRecomposerPolicy
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.performClick
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * An [AppTest] whose activity composes with the window recomposer a device uses, on a phone-sized
 * screen.
 *
 * The compose rule's own recomposer runs the screens' coroutines on an unconfined test dispatcher
 * behind an interceptor that withContext cannot replace: code after a network call then goes on in
 * OkHttp's thread (navigate throws there), and Room's withContext stays on the caller's thread
 * (Room throws on the main thread). The default window recomposer dispatches on the main looper and
 * lets withContext switch, as on a device. On the default 320x470 dp screen the slides' panel
 * covers the top bar, so no tap reaches it.
 */
@OptIn(InternalComposeUiApi::class)
@Config(qualifiers = "w411dp-h891dp")
abstract class DeviceRecomposerBase : AppTest() {
    private lateinit var testFactory: WindowRecomposerFactory

    @Before
    fun useDeviceRecomposer() {
        restartUiDispatcher()
        testFactory = WindowRecomposerPolicy.getAndSetFactory(WindowRecomposerFactory.LifecycleAware)
    }

    /** Closes the activity and lets its screens' last frames and posts run before the sandbox resets. */
    @After
    fun restoreTestRecomposer() {
        runCatching { scenario }.onSuccess { it.close() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        WindowRecomposerPolicy.setFactory(testFactory)
    }

    /**
     * The main thread's AndroidUiDispatcher lives for the whole run, but the sandbox empties the
     * main looper after each test: a post it dropped leaves the dispatcher marked as scheduled, so
     * it never runs a task again (snapshot changes stay unapplied, screens never recompose). Clears
     * the marks and posts again, so the tasks it holds run.
     */
    private fun restartUiDispatcher() {
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        fun field(name: String) = AndroidUiDispatcher::class.java.getDeclaredField(name).apply { isAccessible = true }
        synchronized(field("lock").get(dispatcher)!!) {
            field("scheduledTrampolineDispatch").setBoolean(dispatcher, false)
            field("scheduledFrameDispatch").setBoolean(dispatcher, false)
        }
        dispatcher.dispatch(EmptyCoroutineContext) {}
    }

    /** A first launch, through the three slides to the login page. */
    protected fun toLoginPage() {
        launch()
        repeat(3) {
            waitForText(text(R.string.OnBoardingNext)).performClick()
            compose.waitForIdle()
        }
        waitForText(text(R.string.userLoginHint))
    }

    /** Taps the top bar's back arrow: the one button without a text. */
    protected fun topBarBack() {
        compose.onNode(
            SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)
                and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text)
        ).performClick()
        compose.waitForIdle()
    }
}
