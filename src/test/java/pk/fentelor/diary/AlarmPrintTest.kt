/*
 * UI tests for case reminders, printed cause lists and summaries, and CSV export. startWith seeds
 * a member, an optional contact and cases, then logs in. act scrolls the list to a button found by
 * content description inside the row that shows a case's title, then clicks it. Alarms come from
 * the shadow AlarmManager and are matched to a case by the "diary-alarm:<id>" data URI on their
 * PendingIntent. Printed HTML is read from the WebView held in PrintHelper's private static "keep"
 * field.
 */
package pk.fentelor.diary

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pk.fentelor.diary.ui.Formats
import pk.fentelor.diary.util.Dates
import pk.fentelor.diary.util.PrintHelper
import java.io.File
import java.time.LocalDate

/** Jobs 11, 15 and 16: case alarms and their reminder, cause lists and a disposed case's summary, CSV export. */
// A set width makes a dialog with a text field never settle under Robolectric (robolectric#8460).
@Config(qualifiers = "h891dp")
class AlarmPrintTest : AppTest() {
    /**
     * day(n) is the ISO date n days from today; day(0) is today.
     */
    private val day = { n: Long -> LocalDate.now().plusDays(n).toString() }

    /**
     * The contact document is written under users/<uid>/info/contact, and each case array is a
     * list of field pairs.
     */
    private fun startWith(contact: Boolean = false, vararg cases: Array<Pair<String, Any>>): String {
        val (uid, email) = member()
        if (contact) db.collection("users").document(uid).collection("info").document("contact")
            .set(mapOf("mobile" to "0300-1234567", "address" to "Bar Room 4, TMK"))
        cases.forEach { case(uid, *it) }
        login(email)
        return uid
    }

    /**
     * Requiring an ancestor with the title picks the button of that case's row, not the same
     * button in another row.
     */
    private fun act(title: String, what: String) = (hasContentDescription(what) and hasAnyAncestor(hasText(title))).let {
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(it)
        rule.onNode(it).performClick()
    }
    private val app get() = rule.activity.application
    private fun alarms() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
    /**
     * Trigger times of the alarms whose intent data names this case.
     */
    private fun alarmAt(case: String) = alarms().filter { shadowOf(it.operation).savedIntent.data == Uri.parse("diary-alarm:$case") }.map { it.triggerAtTime }
    private fun printed(): String? {
        // Reflection reads the static field; it is null until something has been printed.
        val keep = PrintHelper::class.java.getDeclaredField("keep").apply { isAccessible = true }.get(null) as WebView?
        return keep?.let { shadowOf(it).lastLoadDataWithBaseURL?.data }
    }

    @Test
    fun alarmIsScheduledRemindsAndIsCancelledOnRemoveAndLogout() {
        // One seeded alarm is in the future and one is in 2020. Waiting for exactly one alarm
        // shows that the past one is not scheduled.
        val uid = startWith(false, arrayOf("title" to "Bank v. Khan", "alarmAt" to "${day(5)}T10:30"), arrayOf("title" to "Old v. Case", "alarmAt" to "2020-01-01T09:00"))
        val id = case(uid, "title" to "State v. Ali", "nextDate" to day(3))
        click("Cases")
        rule.waitUntil(5_000) { alarms().size == 1 }
        act("State v. Ali", "Alarm")
        // With no alarm set, the dialog starts at the case's next date, day(3), and at 09:00, so
        // that is the expected trigger time.
        click("Set Alarm")
        val at = Dates.alarmMillis("${day(3)}T09:00")!!
        rule.waitUntil(5_000) { alarmAt(id) == listOf(at) }
        // The two alarms belong to Bank v. Khan and State v. Ali.
        assertEquals(2, alarms().size)

        // Each reminder names its case's court and next date; a case without a next date gives no date line.
        alarms().forEach { it.operation!!.send() }
        // Idling the main looper delivers the sent broadcasts to the receiver, which posts the
        // notifications.
        shadowOf(Looper.getMainLooper()).idle()
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        // Bank v. Khan has no next date, so its text is only the court.
        assertEquals(mapOf("Reminder: State v. Ali" to "Civil Court • Next date: ${Formats.display(day(3))}", "Reminder: Bank v. Khan" to "Civil Court"),
            posted.associate { it.extras.getString("android.title") to it.extras.getCharSequence("android.text").toString() })
        // Tapping a reminder launches MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(posted[0].contentIntent).savedIntent.component?.className)

        act("State v. Ali", "Alarm")
        click("Remove Alarm")
        rule.waitUntil(5_000) { alarmAt(id).isEmpty() }
        // Removing one alarm leaves only the Bank v. Khan alarm.
        assertEquals(1, alarms().size)
        menu("Logout")
        // Logging out cancels every remaining alarm.
        rule.waitUntil(5_000) { alarms().isEmpty() }
    }

    @Test
    fun causeListsAndSummaryPrintWithTheMembersContact() {
        // The title with & and <> checks HTML escaping. Closed Case is due today but disposed, so
        // it must stay off the cause list.
        startWith(true, arrayOf("title" to "Ali & Sons <Pvt>", "nextDate" to day(0)), arrayOf("title" to "Raza v. State", "nextDate" to day(0)),
            arrayOf("title" to "Later Case", "nextDate" to day(2)),
            arrayOf("title" to "Closed Case", "nextDate" to day(0), "status" to "Disposed", "disposalRemarks" to "Decreed",
                "history" to listOf(mapOf("date" to "2026-01-10", "remarks" to "Filed"), mapOf("date" to "2026-03-10", "remarks" to "Judgment"))))
        menu("Today's Cause List")
        rule.waitUntil(5_000) { printed()?.contains("Today's Cause List") == true }
        printed()!!.let { html ->
            listOf("Today's Cause List", "Ali &amp; Sons &lt;Pvt&gt;", "Raza v. State", "Mobile: 0300-1234567", "Bar Room 4, TMK").forEach { assertTrue(it, it in html) }
            listOf("Later Case", "Closed Case", "No hearings scheduled.").forEach { assertFalse(it, it in html) }
        }
        menu("Tomorrow's Cause List")
        rule.waitUntil(5_000) { printed()?.contains("Tomorrow's Cause List") == true }
        // No running case is due tomorrow, so the empty-list message is printed.
        assertTrue("No hearings scheduled." in printed()!!)

        click("Cases")
        act("Closed Case", "Print summary")
        rule.waitUntil(5_000) { printed()?.contains("Disposed Case Summary") == true }
        printed()!!.let { html ->
            assertTrue("Decreed" in html && "0300-1234567" in html)
            // The later entry, Judgment, must come before Filed, so the history prints newest
            // first; the range check also fails if Judgment is missing.
            assertTrue(html.indexOf("Judgment") in 0 until html.indexOf("Filed"))
        }
    }

    @Test
    fun exportSharesQuotedCsvOrSaysThereAreNoCases() {
        val uid = startWith()
        menu("Export CSV")
        // With no cases, export only shows a toast.
        rule.waitUntil(5_000) { toast() == "No cases to export!" }

        case(uid, "title" to "He said \"hi\", ok", "nextDate" to day(4))
        case(uid, "title" to "Undated")
        case(uid, "title" to "Bank v. Khan", "nextDate" to day(1))
        // The deleted case must not be exported, which leaves three rows.
        case(uid, "title" to "Gone Case", "deleted" to true)
        menu("Export CSV")
        val chooser = shadowOf(rule.activity).nextStartedActivity
        // The share goes through a chooser, whose EXTRA_INTENT is the actual send intent.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("text/csv", send.type)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("pk.fentelor.diary.fileprovider", uri.authority)
        // The provider maps its "exports" name to cacheDir/exports (closing a provider's stream fails under Robolectric on Java 17).
        val lines = File(rule.activity.cacheDir, uri.path!!).readText().removePrefix("\uFEFF").split("\r\n")
        assertTrue(lines[0].startsWith("\"S.No\",\"Title\",\"Case No\","))
        // Each row is cut before the ,"12/2026" field, so only the serial number and title are
        // compared. The rows follow next date, with the undated case last, whatever order they
        // were seeded in. Inner quotes are doubled, and the final CRLF leaves a trailing empty
        // string.
        assertEquals(listOf("\"1\",\"Bank v. Khan\"", "\"2\",\"He said \"\"hi\"\", ok\"", "\"3\",\"Undated\"", ""),
            lines.drop(1).map { it.split(",\"12/2026\"")[0] })
    }
}
