/*
 * Drives the Cases tab against case documents seeded under users/{uid}/cases through AppTest's
 * start, then checks both what the screen shows and what the stored document holds after each
 * action. The private helpers share one pattern: find a node by text or content description,
 * scoped to one case row by its title or to an open dropdown popup, then act on it. doc reads the
 * case afresh on every call, so a waitUntil loop around it sees the app's asynchronous writes.
 * Each test logs in a new member, so only that test's own cases appear in the list.
 */
package pk.fentelor.diary

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.annotation.Config
import pk.fentelor.diary.util.Dates
import java.time.LocalDate

/** Jobs 8, 9, 10 and 13: the Cases list's filters, a case's details and history, diary update, Trash. */
// A set width makes a dialog with a text field never settle under Robolectric (robolectric#8460).
@Config(qualifiers = "h891dp")
class CasesTest : AppTest() {
    /**
     * Seeds the cases, logs in and opens the Cases tab; the returned ids keep the seeding order,
     * so destructuring with val (id) takes the first case.
     */
    private fun open(vararg cases: Array<Pair<String, Any>>): List<String> = start(*cases).also { click("Cases") }

    /**
     * Reads synchronously through .result; callers poll it because the app's writes land after the
     * click returns.
     */
    private fun doc(id: String) = db.collection("users").document(uid).collection("cases").document(id).get().result
    private fun shown(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    /**
     * With several cases, the ancestor match picks the icon in the row whose text holds that
     * title; scrolling first reaches rows below the fold.
     */
    private fun act(title: String, what: String) = rule.onNode(hasContentDescription(what) and hasAnyAncestor(hasText(title))).performScrollTo().performClick()
    private fun pick(field: String, option: String) {
        rule.onNodeWithText(field).performClick()
        // Limiting to popup nodes picks the menu entry, not the field, which can show the same
        // text (after choosing Civil the field itself reads Civil).
        rule.onNode(hasText(option) and hasAnyAncestor(isPopup())).performClick()
    }
    private fun field(label: String, text: String) = rule.onNode(hasText(label) and hasSetTextAction()).performTextReplacement(text)
    /**
     * Waits until the title is shown and every other title in all is hidden; any extra row left by
     * a filter makes it time out after five seconds.
     */
    private fun only(title: String, all: List<String>) {
        rule.waitUntil(5_000) { all.all { shown(it) == (it == title) } }
    }

    @Test
    fun searchTypeAndStatusNarrowTheList() {
        open(arrayOf("title" to "State v. Ali", "crimeNo" to "FIR-77", "caseType" to "Criminal"),
            arrayOf("title" to "Bank v. Khan", "caseType" to "Civil"),
            arrayOf("title" to "Rent v. Shah", "caseType" to "Rental", "status" to "Disposed"))
        val all = listOf("State v. Ali", "Bank v. Khan", "Rent v. Shah")
        // Lowercase text that matches only the crimeNo value, so search ignores case and looks
        // beyond the title.
        rule.onNode(hasText("Search") and hasSetTextAction()).performTextReplacement("fir-77")
        only("State v. Ali", all)
        // Clearing the search, and later setting the type back to all, keeps each filter checked
        // on its own rather than stacked.
        rule.onNode(hasText("Search") and hasSetTextAction()).performTextClearance()
        pick("All Case Types", "Civil")
        only("Bank v. Khan", all)
        // The type dropdown now shows Civil as its label, so it is found by that text.
        pick("Civil", "All Case Types")
        pick("All Statuses", "Disposed")
        only("Rent v. Shah", all)
    }

    @Test
    fun deleteAsksThenTrashRestoresAndPurgeDeletes() {
        val (id) = open(arrayOf("title" to "State v. Ali"))
        act("State v. Ali", "Delete case")
        click("Cancel")
        // A missing deleted flag counts as false; Cancel must leave the document unchanged.
        assertFalse(doc(id).getBoolean("deleted") ?: false)
        act("State v. Ali", "Delete case")
        click("Move to Trash")
        waitFor("No cases found.")
        // Move to Trash keeps the document and only sets deleted to true.
        assertEquals(true, doc(id).getBoolean("deleted"))
        click("Trash")
        click("State v. Ali")
        waitFor("Case Details")
        // A trashed case still opens its details; closing returns to the Trash list, where Restore
        // is offered.
        rule.onNode(hasContentDescription("Close") and hasClickAction()).performClick()
        click("Restore")
        waitFor("Trash is empty.")
        click("Trash")
        waitFor("State v. Ali")
        act("State v. Ali", "Delete case")
        click("Move to Trash")
        click("Trash")
        // Delete forever first asks for confirmation; only the Delete button in that dialog
        // removes the document.
        click("Delete forever")
        waitFor("Delete permanently?")
        click("Delete")
        waitFor("Trash is empty.")
        // Unlike Move to Trash, this removes the document itself.
        assertFalse(doc(id).exists())
    }

    @Test
    fun diaryUpdateMovesNextDateIntoLastDateAndAddsHistory() {
        // Two future dates a week apart, so the change of next date and the old alarm can both be
        // seen.
        val d0 = LocalDate.now().plusDays(2).toString()
        val d1 = LocalDate.now().plusDays(9).toString()
        // The first case has a next date and an alarm on it; the second has no next date, for the
        // other branch.
        val (dated, undated) = open(arrayOf("title" to "Dated v. Case", "nextDate" to d0, "lastDate" to "2026-01-05", "caseStage" to "Arguments", "alarmAt" to "${d0}T09:00"),
            arrayOf("title" to "Undated v. Case", "lastDate" to "2026-02-02"))
        act("Dated v. Case", "Diary update")
        waitFor("Diary Update")
        // The stage field is labelled by its current value, Arguments.
        pick("Arguments", "Evidence")
        field("Next Date", d1)
        field("Remarks / Proceedings", "Witness examined")
        click("Save Diary")
        // The new nextDate on the server shows the save has landed before the other fields are
        // read.
        rule.waitUntil(5_000) { doc(dated).getString("nextDate") == d1 }
        doc(dated).let {
            // The old next date moves into lastDate, the chosen stage is stored, the alarm is
            // cleared to an empty string and remarks take the new text.
            assertEquals(listOf(d0, "Evidence", "", "Witness examined"), listOf("lastDate", "caseStage", "alarmAt", "remarks").map(it::getString))
            // One entry is appended, dated with the old next date rather than today, holding the
            // new stage and remarks.
            assertEquals(listOf(mapOf("date" to d0, "stage" to "Evidence", "remarks" to "Witness examined")), it.get("history"))
        }
        // Without a next date the last date stays, and the entry is dated today.
        act("Undated v. Case", "Diary update")
        field("Next Date", d1)
        click("Save Diary")
        rule.waitUntil(5_000) { doc(undated).getString("nextDate") == d1 }
        assertEquals("2026-02-02", doc(undated).getString("lastDate"))
        // With nothing entered for stage or remarks, the entry falls back to Fresh Institution and
        // Updated.
        assertEquals(listOf(mapOf("date" to Dates.today(), "stage" to "Fresh Institution", "remarks" to "Updated")), doc(undated).get("history"))
    }

    @Test
    fun openedCaseShowsDetailsAndSavesAnEditedHistoryEntry() {
        // Two entries in date order; the older one is edited so the test can see that position and
        // the other entry are kept.
        val older = mapOf("date" to "2026-01-10", "stage" to "Fresh Institution", "remarks" to "Filed")
        val newer = mapOf("date" to "2026-02-10", "stage" to "Arguments", "remarks" to "Heard")
        val (id) = open(arrayOf("title" to "State v. Ali", "policeStation" to "City PS", "history" to listOf(older, newer)))
        click("State v. Ali")
        waitFor("Case Details")
        listOf("City PS", "Case Diary / History", "Heard").forEach { rule.onNodeWithText(it).assertExists() }
        // Tapping an entry's remarks opens its editor.
        click("Filed")
        waitFor("Edit Diary Entry")
        field("Remarks", "Filed with stay application")
        click("Save Entry")
        // Polls until history differs from the seeded list, i.e. the edit has been written.
        rule.waitUntil(5_000) { doc(id).get("history") != listOf(older, newer) }
        // Only the edited entry's remarks change; its date and stage and the list order stay.
        assertEquals(listOf(older + ("remarks" to "Filed with stay application"), newer), doc(id).get("history"))
    }
}
