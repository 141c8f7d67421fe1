package com.cinema.phone

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import coil.Coil
import coil.EventListener
import coil.ImageLoader
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Not a test: the README's start command. Starts MainActivity under Robolectric against the server
 * in the app's setting (the stub server on this machine by default), waits for Home and for its
 * visible posters to load (or fail), prints the texts of its first screen and writes a screenshot
 * to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h860dp")
class StartApp {
    private val imagesStarted = AtomicInteger()
    private val imagesLoading = AtomicInteger()

    /** Coil's default loader, counting the image requests that are still loading. */
    private val countImages = object : ExternalResource() {
        override fun before() = Coil.setImageLoader(
            ImageLoader.Builder(ApplicationProvider.getApplicationContext()).eventListener(object : EventListener {
                override fun onStart(request: ImageRequest) {
                    imagesStarted.incrementAndGet(); imagesLoading.incrementAndGet()
                }
                override fun onSuccess(request: ImageRequest, result: SuccessResult) { imagesLoading.decrementAndGet() }
                override fun onError(request: ImageRequest, result: ErrorResult) { imagesLoading.decrementAndGet() }
                override fun onCancel(request: ImageRequest) { imagesLoading.decrementAndGet() }
            }).build()
        )
        override fun after() = Coil.reset()
    }

    val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(countImages).around(compose)

    @Test
    fun start() {
        compose.waitUntil(20_000) {
            compose.onAllNodes(hasText("Новинки") or hasText("Повторить")).fetchSemanticsNodes().isNotEmpty()
        }
        // Home's posters load after its texts (the error screen has none); Coil hands its results
        // to the main looper.
        if (compose.onAllNodes(hasText("Повторить")).fetchSemanticsNodes().isEmpty()) {
            compose.waitUntilOnMain(20_000) { imagesStarted.get() > 0 && imagesLoading.get() == 0 }
        }
        compose.waitForIdle()
        val texts = compose.onAllNodes(hasText("", substring = true), useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }
        println("== Screen texts ==")
        texts.forEach(::println)
        val view = compose.activity.window.decorView
        val out = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        compose.runOnUiThread { view.draw(Canvas(out)) }
        val file = File("target/start-screen.png")
        file.outputStream().use { out.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== Screenshot: ${file.absolutePath} ==")
    }
}
