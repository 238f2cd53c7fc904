package com.dalrelix.proxy.protection

import android.app.Application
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
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.room.Room
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import apiserver.ApiServer
import com.dalrelix.proxy.protection.db.base.FirstVpnDataBase
import com.dalrelix.proxy.protection.repository.local.LocalRepository
import com.dalrelix.proxy.protection.viewmodel.MainViewModel
import com.google.gson.JsonParser
import de.blinkt.openvpn.core.OpenVPNThread
import java.net.BindException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The API server stand-in on the app's base_url, started once for the whole run. */
object TestServer {
    fun ensureStarted() {
        try {
            ApiServer.start()
        } catch (e: BindException) {
            // Already serving from an earlier test.
        }
    }

    fun alice() = token("alice@example.com", "alice-pass1")

    fun bob() = token("bob@example.com", "bob-pass22", "123456")

    /** A token of the account, taken straight from the server. */
    fun token(email: String, password: String, pin: String? = null): String {
        val first = post("""{"type":"password","email":"$email","password":"$password"}""")
        if (pin == null) return first.get("token").asString
        return post("""{"type":"two_factor","token":"${first.get("2fa_token").asString}","pin":"$pin"}""").get("token").asString
    }

    private fun post(body: String) = (URL("http://localhost:8321/api/auth/token").openConnection() as HttpURLConnection).run {
        requestMethod = "POST"
        doOutput = true
        setRequestProperty("Content-Type", "application/json")
        setRequestProperty("Connection", "close")
        outputStream.use { it.write(body.toByteArray()) }
        JsonParser.parseString(inputStream.bufferedReader().readText()).asJsonObject
    }
}

/**
 * Tests that drive MainActivity, as the user does, against the stand-ins. The activity composes
 * with the window recomposer a device uses: the compose rule's own recomposer runs the screens'
 * coroutines on a test dispatcher that resumes them on OkHttp's thread after a network call (where
 * navigate throws) and keeps Room's withContext on the calling thread.
 */
@OptIn(InternalComposeUiApi::class)
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule
    val compose: ComposeTestRule = createEmptyComposeRule()

    protected val app: Application get() = ApplicationProvider.getApplicationContext()
    protected val store: LocalRepository get() = LocalRepository.getInstance(app)
    protected lateinit var scenario: ActivityScenario<MainActivity>

    private lateinit var testFactory: WindowRecomposerFactory

    @Before
    fun startServer() {
        TestServer.ensureStarted()
        OpenVPNThread.stop()
        restartUiDispatcher()
        testFactory = WindowRecomposerPolicy.getAndSetFactory(WindowRecomposerFactory.LifecycleAware)
    }

    /** Closes the activity and lets its screens' last frames and posts run before the sandbox resets. */
    @After
    fun closeActivity() {
        if (::scenario.isInitialized) scenario.close()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        WindowRecomposerPolicy.setFactory(testFactory)
    }

    /**
     * The main thread's AndroidUiDispatcher lives for the whole run, but the sandbox empties the
     * main looper after each test: a post it dropped leaves the dispatcher marked as scheduled, so
     * it never runs a task again. Clears the marks and posts again, so the tasks it holds run.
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

    protected fun text(id: Int, vararg args: Any): String = app.getString(id, *args)

    /** Starts the app as a first launch, or as a returning user holding the token. */
    protected fun launch(token: String? = null, lastSuccess: String = "") {
        runBlocking {
            store.storeFirstStart(token == null)
            store.storeAuthToken(token ?: "")
            store.lastSuccessConnection(lastSuccess)
            store.storeNowConnectedID("")
        }
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /** The app's view model, as the activity holds it. */
    protected fun model(): MainViewModel {
        lateinit var model: MainViewModel
        scenario.onActivity { model = androidx.lifecycle.ViewModelProvider(it)[MainViewModel::class.java] }
        return model
    }

    protected fun waitForText(text: String, timeout: Long = 15_000): SemanticsNodeInteraction {
        waitUntil(timeout) { !noText(text) }
        return compose.onAllNodesWithText(text)[0]
    }

    protected fun waitUntil(timeout: Long = 15_000, condition: () -> Boolean) = compose.waitUntil(timeout) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    protected fun noText(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

    protected fun systemBack() {
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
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

/** A view model built as MainActivity builds it. */
fun newModel(app: Application) = MainViewModel(
    app, LocalRepository.getInstance(app),
    Room.databaseBuilder(app, FirstVpnDataBase::class.java, MainActivity.DATABASE_NAME).build()
)
