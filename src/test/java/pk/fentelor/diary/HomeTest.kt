/*
 * Checks the Home screen for a member whose profile and five cases are seeded before login: the
 * greeting, each metric card's count, and that a card opens a dialog listing only its cases. The
 * tabs test clicks each bottom tab in turn and waits for text only that screen shows.
 */
package pk.fentelor.diary

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Test
import org.robolectric.annotation.Config
import pk.fentelor.diary.ui.Formats
import java.time.LocalDate
import java.util.UUID

/** Job 7 and the main screen's frame: Home's welcome, metric cards and their cases; the bottom tabs. */
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class HomeTest : AppTest() {
    /**
     * Limits matching to dialog content, since the same titles can appear on Home behind it.
     */
    private fun inDialog(text: String) = rule.onNode(hasText(text) and hasAnyAncestor(isDialog()))

    @Test
    fun homeCountsMetricsAndListsTheirCases() {
        val reg = "H" + UUID.randomUUID().toString().take(6)
        val (uid, email) = member(reg)
        // The profile is keyed by reg number; its gender gives the greeting's Ms. title.
        db.collection("profiles").document(reg).set(mapOf("name" to "Sara Khan", "gender" to "Female"))
        val t = LocalDate.now()
        case(uid, "title" to "Today Case", "nextDate" to "$t")
        case(uid, "title" to "Later Case", "nextDate" to "${t.plusDays(3)}")
        // Three days past and still running, this is the only missed case; its stage is checked in
        // the details.
        case(uid, "title" to "Missed Case", "nextDate" to "${t.minusDays(3)}", "caseStage" to "Evidence")
        case(uid, "title" to "Undated Case")
        case(uid, "title" to "Closed Case", "nextDate" to "$t", "status" to "Disposed")
        login(email)
        waitFor("Ms. Sara Khan")
        // A disposed case is no hearing of today's, and a running case without a date is not missed.
        mapOf("Total Cases" to 5, "Running" to 4, "Disposed" to 1, "Today's Hearings" to 1, "Upcoming" to 1, "Missed" to 1)
            .forEach { (k, n) -> rule.onNode(hasClickAction() and hasText(k)).assert(hasText("$n")) }
        // The disposed case, though dated today, is not shown on Home.
        rule.onNodeWithText("Closed Case").assertDoesNotExist()

        click("Missed")
        inDialog("Missed Case").assertExists()
        // Undated, today's and later cases stay out of the Missed dialog.
        listOf("Undated Case", "Today Case", "Later Case").forEach { inDialog(it).assertDoesNotExist() }
        inDialog("Missed Case").performClick()
        waitFor("Case Details")
        inDialog("Evidence").assertExists()
        // Details show the missed date in the app's display format.
        inDialog(Formats.display("${t.minusDays(3)}")).assertExists()
    }

    @Test
    fun bottomTabsSwitchScreens() {
        login(member().second)
        mapOf("Cases" to "No cases found.", "Calendar" to "Upcoming Cases (Next 10)", "Add" to "New Case Registration", "Home" to "Resume Working")
            .forEach { (tab, shown) ->
                click(tab)
                waitFor(shown)
            }
        // Back on Home, the Add form is gone, so each tab replaces the screen.
        rule.onNodeWithText("New Case Registration").assertDoesNotExist()
    }
}
