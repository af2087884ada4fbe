/*
 * Starts the app on a fixed 411×891 dp xxhdpi screen, passes the splash, collects every text in
 * the unmerged semantics tree and requires the login screen's labels, then draws the window into a
 * bitmap saved as target/start.png; native graphics mode is what makes that drawing hold real
 * pixels.
 */
package pk.fentelor.diary

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onRoot
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Job 1, and the README's start command: the app starts, past the splash, to the login screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartTest : AppTest() {
    /**
     * Depth-first: a node's own texts come before its children's, and a node with no Text property
     * adds nothing.
     */
    private fun texts(n: SemanticsNode): List<String> =
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + n.children.flatMap(::texts)

    @Test
    fun startsToLoginScreen() {
        passSplash()
        val shown = texts(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        shown.forEach(::println)
        assertTrue(shown.containsAll(listOf("DBA TMK Members Diary", "Login", "Sign up", "Forgot password?", "About CAB")))
        val view = rule.activity.window.decorView
        val png = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(png))
        // PNG is lossless, so the quality argument of 100 has no effect.
        File("target/start.png").outputStream().use { png.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
