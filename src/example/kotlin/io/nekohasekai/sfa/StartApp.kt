/*
 * Launches MainActivity through ActivityScenario and waits until the Compose tree holds any text
 * node. It then draws the window's root view into a bitmap, writes that bitmap as a PNG, and
 * prints every text of the unmerged semantics tree.
 */
package io.nekohasekai.sfa

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app here: MainActivity in its host (Robolectric) with the stand-ins from stubs/, a
 * screenshot of the first screen in target/start/first-screen.png, and what it shows on standard
 * output. Run with `mvn -B -Pstart test` (README).
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class StartApp {
    /**
     * An empty compose rule, because ActivityScenario starts the activity and the rule only
     * queries its Compose content.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() {
        TestSupport.withoutRoomInvalidationService()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            val texts = SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)
            // waitUntil throws if no text node appears within 10 000 ms, so a blank first screen
            // fails the test instead of producing an empty screenshot.
            rule.waitUntil(10_000) { rule.onAllNodes(texts).fetchSemanticsNodes().isNotEmpty() }
            scenario.onActivity { activity ->
                val view = activity.window.decorView.rootView
                // createBitmap throws on a zero width or height, so this relies on the wait above
                // having laid out the window.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                // The path is relative to the test's working directory. mkdirs creates the folder
                // before the stream opens.
                File("target/start").mkdirs()
                // PNG is lossless, so the quality argument 100 has no effect.
                File("target/start/first-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            // The unmerged tree keeps each text node separate. flatMap is needed because a node's
            // Text property is a list of annotated strings.
            val shown = rule.onAllNodes(texts, useUnmergedTree = true).fetchSemanticsNodes()
                .flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
            println("The first screen (target/start/first-screen.png) shows: " + shown.joinToString(" | "))
        }
    }
}
