package com.dalrelix.proxy.protection

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.WindowRecomposerFactory
import androidx.compose.ui.platform.WindowRecomposerPolicy
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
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
 * Tests that drive MainActivity, as the user does, against the stand-ins. The activity composes on
 * a main-thread recomposer, as on a device: the test rule's own recomposer resumes the screens'
 * coroutines on the network thread, where navigating throws. Each test gets a fresh UI dispatcher,
 * since the shared one is left dead by the previous test's cleared looper.
 */
@OptIn(InternalComposeUiApi::class)
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule
    val compose: ComposeTestRule = createEmptyComposeRule()

    protected val app: Application get() = ApplicationProvider.getApplicationContext()
    protected val store: LocalRepository get() = LocalRepository.getInstance(app)
    protected lateinit var scenario: ActivityScenario<MainActivity>

    private var testFactory: WindowRecomposerFactory? = null

    @Before
    fun startServer() {
        TestServer.ensureStarted()
        OpenVPNThread.stop()
        val ui = AndroidUiDispatcher::class.java
            .getDeclaredConstructor(Choreographer::class.java, Handler::class.java)
            .apply { isAccessible = true }
            .newInstance(Choreographer.getInstance(), Handler(Looper.getMainLooper()))
        testFactory = WindowRecomposerPolicy.getAndSetFactory {
            it.createLifecycleAwareWindowRecomposer(ui + ui.frameClock)
        }
    }

    @After
    fun closeActivity() {
        if (::scenario.isInitialized) scenario.close()
        WindowRecomposerPolicy.setFactory(testFactory!!)
    }

    protected fun text(id: Int, vararg args: Any): String = app.getString(id, *args)

    /** Starts the app as a first launch, or as a returning user holding the token. */
    protected fun launch(token: String? = null, lastSuccess: String = "") {
        runBlocking {
            store.storeFirstStart(token == null)
            store.storeAuthToken(token ?: "")
            store.lastSusccessConnection(lastSuccess)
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
        compose.waitUntil(timeout) {
            shadowOf(Looper.getMainLooper()).idle()
            compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
        }
        return compose.onAllNodesWithText(text)[0]
    }

    protected fun waitUntil(timeout: Long = 15_000, condition: () -> Boolean) = compose.waitUntil(timeout) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    protected fun noText(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
}

/** A view model built as MainActivity builds it. */
fun newModel(app: Application) = MainViewModel(
    app, LocalRepository.getInstance(app),
    Room.databaseBuilder(app, FirstVpnDataBase::class.java, MainActivity.DATABASE_NAME).build()
)
