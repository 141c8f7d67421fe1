/*
 * Tests QR login from both ends: the phone scans a QR frame and confirms it, and the TV side waits
 * for its token. Frame gives the scan analyzer a camera image built in memory from ZXing's
 * encoder, so no camera is needed. QrTest first runs the flow through the UI and the API. It then
 * checks the analyzer's rules, the confirm screen without a login, and each way awaitToken can
 * return null, partly against a second stub whose sessions expire at once.
 */
package com.cinema.phone

import android.graphics.Rect
import android.media.Image
import androidx.activity.compose.setContent
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.cinema.phone.data.ApiClient
import com.cinema.phone.data.CinemaTvApi
import com.cinema.phone.data.QrLogin
import com.cinema.phone.data.QrSession
import com.cinema.phone.ui.ConfirmScreen
import com.cinema.phone.ui.anonymousApi
import com.cinema.phone.ui.scanAnalyzer
import com.cinema.phone.ui.theme.CinemaTheme
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.nio.ByteBuffer
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A camera frame whose Y plane (rows padded past the width) holds [text] as a QR code, or is blank. */
private class Frame(text: String?, val size: Int = 240) : ImageProxy {
    /**
     * Counts close calls, so the test can check that each frame is closed exactly once.
     */
    var closed = 0
    /**
     * Rows are 16 bytes longer than the width, so an analyzer that ignores rowStride would read
     * shifted pixels; for size 240, pixel (x, y) sits at y * 256 + x.
     */
    private val stride = size + 16
    /**
     * Every byte starts at -1 (0xFF, white); each dark QR module is set to 0, giving a size × size
     * code in the Y plane.
     */
    private val bytes = ByteArray(stride * size) { -1 }.also { b ->
        val m = text?.let { QRCodeWriter().encode(it, BarcodeFormat.QR_CODE, size, size) }
        if (m != null) for (y in 0 until size) for (x in 0 until size) if (m[x, y]) b[y * stride + x] = 0
    }
    private val plane = object : ImageProxy.PlaneProxy {
        override fun getRowStride() = stride
        override fun getPixelStride() = 1
        override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(bytes)
    }
    override fun close() { closed++ }
    override fun getWidth() = size
    override fun getHeight() = size
    override fun getPlanes() = arrayOf<ImageProxy.PlaneProxy>(plane)
    /**
     * These members throw if called, so the analyzer may only use the size and the planes.
     */
    override fun getFormat(): Int = TODO()
    override fun getCropRect(): Rect = TODO()
    override fun setCropRect(rect: Rect?) = TODO()
    override fun getImageInfo(): ImageInfo = TODO()
    override fun getImage(): Image? = TODO()
}

@RunWith(RobolectricTestRunner::class)
class QrTest {
    /**
     * The stub is asked for a zero poll interval; qrRulesAndBranches expects the session to report
     * 1000 ms anyway.
     */
    private val stub = StubServer("--poll-interval", "0")
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    /**
     * Replaces the activity's content with ConfirmScreen alone, skipping the scan screen.
     */
    private fun showConfirm(qrId: String, onDone: () -> Unit = {}) = compose.runOnUiThread {
        compose.activity.setContent { CinemaTheme { ConfirmScreen(qrId, onDone) } }
    }

    /** awaitToken for session [id] expiring in [ms], which must give null within 10 s; returns the time it took. */
    private fun awaitNull(api: CinemaTvApi, id: String, ms: Long): Long = runBlocking {
        val start = System.currentTimeMillis()
        // withTimeout fails the test if awaitToken has not returned null within 10 s.
        assertNull(withTimeout(10_000) { QrLogin.awaitToken(api, QrSession(id, "", 50, start + ms)) })
        System.currentTimeMillis() - start
    }

    /** Scan screen from Account, QR frame → qr id, ConfirmScreen confirms, the TV's token works for the user. */
    @Test
    fun phoneConfirmsTvLoginByQr() {
        compose.waitUntilText("Новинки")
        compose.onNodeWithText("Аккаунт", useUnmergedTree = true).performClick()
        compose.waitUntilText("Войти по QR-коду")
        compose.onNodeWithText("Войти по QR-коду").performScrollTo().performClick()
        // Robolectric has no camera, so the scan screen must say so; the scan itself is then run
        // directly through scanAnalyzer.
        compose.waitUntilText("Камера недоступна на этом устройстве.")
        compose.onNodeWithText("Назад").performClick()
        compose.waitUntilText("Статус входа: не выполнен")

        val api = anonymousApi(stub.context)
        val session = runBlocking { QrLogin.start(api) }
        var qrId = ""
        scanAnalyzer { qrId = it }.analyze(Frame(session.confirmUrl))
        assertEquals(session.id, qrId)
        val userToken = stub.login()
        var done = false
        showConfirm(qrId) { done = true }
        compose.waitUntilText("Вход на ТВ подтверждён.")
        compose.onNodeWithText("Готово").performClick()
        assertTrue(done)
        runBlocking {
            // The TV token from awaitToken must belong to the confirming user: a favourite added
            // with the user's token shows up through the TV token.
            val token = QrLogin.awaitToken(api, session)!!
            ApiClient.create(stub.baseUrl, null, userToken).addFavorite(3)
            assertEquals(listOf(3), ApiClient.create(stub.baseUrl, null, token).favorites().movieIds)
        }
    }

    /** Analyzer ignores blank and later frames and closes all; confirm needs a login; awaitToken's branches; poll floor. */
    @Test
    fun qrRulesAndBranches() {
        val ids = mutableListOf<String>()
        // A blank frame, a code with a trailing slash and a second code: only «a» is reported, so
        // the slash is dropped and later frames are ignored, yet all three are closed.
        val frames = listOf(Frame(null), Frame("http://tv/qr/a/"), Frame("http://tv/qr/b"))
        val analyzer = scanAnalyzer { ids += it }
        frames.forEach(analyzer::analyze)
        assertEquals(listOf("a"), ids)
        assertEquals(listOf(1, 1, 1), frames.map { it.closed })

        val api = anonymousApi(stub.context)
        val session = runBlocking { QrLogin.start(api) }
        assertEquals(1000L, session.pollIntervalMs)
        // Confirming with no user logged in must show the credentials error.
        showConfirm(session.id)
        compose.waitUntilText("Неверный логин или пароль, либо сессия истекла")

        // An unknown session id must give null long before its 60 s expiry.
        awaitNull(api, "unknown", 60_000)
        // An unconfirmed session, and an unreachable server on port 1, must give null no sooner
        // than the 500 ms expiry.
        assertTrue(awaitNull(api, session.id, 500) >= 500)
        assertTrue(awaitNull(ApiClient.create("http://127.0.0.1:1/", null, null), session.id, 500) >= 500)
        // The second stub is not a rule here, so its before and after are called by hand; its zero
        // TTL expires the session at once, and awaitToken must return null well before 60 s.
        val expired = StubServer("--qr-ttl", "0").apply { before() }
        try {
            val api2 = ApiClient.create(expired.baseUrl, null, null)
            awaitNull(api2, runBlocking { QrLogin.start(api2) }.id, 60_000)
        } finally {
            expired.after()
        }
    }
}
