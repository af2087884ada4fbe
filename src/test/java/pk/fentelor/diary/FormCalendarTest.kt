/*
 * Exercises the case form, reached from the Add tab and from a case's edit button, and the
 * Calendar tab's month grid, against the member's cases in Firestore. The form helpers type into
 * fields found by label, scroll to Save Case and wait for the resulting toast, which is the test's
 * only sign that a save has finished or been refused. The calendar test seeds cases in this month
 * and the next, then tells a marked day from an unmarked one by the colour its number is laid out
 * with.
 */
package pk.fentelor.diary

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.TextLayoutResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import pk.fentelor.diary.ui.Formats
import pk.fentelor.diary.util.Dates
import java.time.LocalDate
import java.time.YearMonth

/** Jobs 12 and 14: the case form (add, edit, required fields) and the calendar. */
@Config(qualifiers = "h891dp")
class FormCalendarTest : AppTest() {
    /**
     * All case documents of the signed-in member; the tests expect one or none.
     */
    private fun docs() = db.collection("users").document(uid).collection("cases").get().result.documents
    private fun field(label: String, text: String) = rule.onNode(hasText(label) and hasSetTextAction()).performScrollTo().performTextReplacement(text)
    /**
     * Waiting on the toast covers success and refusal alike, since a refused save shows its
     * message instead.
     */
    private fun save(toast: String) {
        rule.onNode(hasText("Save Case") and hasClickAction()).performScrollTo().performClick()
        rule.waitUntil(5_000) { toast() == toast }
    }

    @Test
    fun newCaseIsListedWithItsRegisteredEntry() {
        start()
        click("Add")
        // The spaces around the title are trimmed on save; the list is later clicked by the bare
        // title.
        field("Case Title *", " Raza v. State ")
        field("Case No *", "45/2026")
        field("Court Name *", "Sessions Court")
        save("Case registered successfully!")
        click("Raza v. State")
        waitFor("Case Details")
        rule.onNodeWithText("Registered").assertExists()
        // A new case starts with one history entry dated today, stage Fresh Institution, remarks
        // Registered.
        assertEquals(listOf(mapOf("date" to Dates.today(), "stage" to "Fresh Institution", "remarks" to "Registered")), docs().single().get("history"))
    }

    @Test
    fun blankTitleIsRefused() {
        start()
        click("Add")
        // Spaces alone count as a blank title, and no document is written.
        field("Case Title *", "   ")
        field("Case No *", "45/2026")
        field("Court Name *", "Sessions Court")
        save("Case Title, Case No and Court Name are required.")
        assertTrue(docs().isEmpty())
    }

    @Test
    fun editKeepsTheOldDateOrStageInHistory() {
        val d0 = LocalDate.now().plusDays(1).toString()
        val d1 = LocalDate.now().plusDays(8).toString()
        // The seeded next date, stage and remarks are what history entries are checked against.
        start(arrayOf("nextDate" to d0, "caseStage" to "Arguments", "remarks" to "Part heard"))
        // Each edit opens the only case's form from the Cases tab, applies change, then saves and
        // waits for the update toast.
        fun edit(change: () -> Unit) {
            click("Cases")
            rule.onNode(hasContentDescription("Edit case")).performScrollTo().performClick()
            waitFor("Edit Case Details")
            change()
            save("Case updated successfully!")
        }
        edit { field("Next Date", d1) }
        // Changing Next Date moves the old date into lastDate.
        assertEquals(d0, docs().single().getString("lastDate"))
        // Changing neither date nor stage adds no history entry, as the final list of two shows.
        edit { field("Case No *", "13/2026") }
        edit {
            rule.onNodeWithText("Arguments").performScrollTo().performClick()
            rule.onNode(hasText("Evidence") and hasAnyAncestor(isPopup())).performClick()
        }
        // One entry per dated or staged edit: first the old date with the old stage, then the new
        // date with the new stage, each carrying the case remarks.
        assertEquals(listOf(mapOf("date" to d0, "stage" to "Arguments", "remarks" to "Part heard"), mapOf("date" to d1, "stage" to "Evidence", "remarks" to "Part heard")),
            docs().single().get("history"))
    }

    /**
     * Fetches the day's node in the unmerged tree, asks it for its text layout and compares the
     * laid-out colour with white, which is how a marked day draws its number.
     */
    private fun marked(day: Int): Boolean {
        val layout = mutableListOf<TextLayoutResult>()
        rule.onNode(hasText("$day"), true).fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layout)
        return layout[0].layoutInput.style.color == Color.White
    }

    @Test
    fun calendarMarksHearingDaysAndListsTheTappedDay() {
        val t = LocalDate.now()
        // A second day in this month that is not today: the 1st, or the 2nd when today is the 1st.
        val other = if (t.dayOfMonth == 1) 2 else 1
        val next = YearMonth.now().plusMonths(1).atDay(15)
        // The disposed case sits on that other day and must not mark it; the third case is on the
        // 15th of next month.
        start(arrayOf("title" to "Hearing Today", "nextDate" to "$t"),
            arrayOf("title" to "Closed Case", "nextDate" to "${t.withDayOfMonth(other)}", "status" to "Disposed"),
            arrayOf("title" to "Next Month", "nextDate" to "$next"))
        click("Calendar")
        waitFor("${Dates.monthName(t.monthValue)} ${t.year}")
        assertTrue(marked(t.dayOfMonth))
        assertTrue(!marked(other))
        click("Hearing Today")
        waitFor("Case Details")
        rule.onNode(hasContentDescription("Close") and hasClickAction()).performClick()
        // The month arrows are the only clickables with neither a label nor a role.
        val arrows = rule.onAllNodes(hasClickAction() and SemanticsMatcher("unlabelled") { n ->
            listOf(SemanticsProperties.Text, SemanticsProperties.ContentDescription, SemanticsProperties.Role).all { n.config.getOrNull(it) == null }
        })
        // The second arrow moves one month forward and the first moves back.
        arrows[1].performClick()
        waitFor("${Dates.monthName(next.monthValue)} ${next.year}")
        assertTrue(marked(15))
        arrows[0].performClick()
        // Tapping today's number filters the list to that date, shown as a chip ending in ×.
        rule.onNode(hasText("${t.dayOfMonth}") and hasClickAction()).performClick()
        waitFor("Date: ${Formats.display("$t")} ×")
        rule.onNodeWithText("Hearing Today").assertExists()
        // The next month's case is left out of the filtered list.
        rule.onNodeWithText("Next Month").assertDoesNotExist()
    }
}
