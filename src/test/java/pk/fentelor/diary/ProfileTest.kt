/*
 * Checks through the UI that a member's profile shows what is stored under their registration
 * number, that the contact form rejects a short cell number, saves a valid one with the address
 * and carries both into the printed cause list, and that a case-law card opens its web address.
 * Each test seeds the process-wide Firestore through db before logging in, then checks screen
 * nodes, stored documents or the started intent.
 */
package pk.fentelor.diary

import android.content.Intent
import android.webkit.WebView
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import pk.fentelor.diary.util.Dates
import pk.fentelor.diary.util.PrintHelper
import java.util.UUID

/** Jobs 19-20: the member's profile, the contact on prints, case laws. */
class ProfileTest : AppTest() {
    @Test
    fun profileOfTheMembersRegNoShows() {
        // The random suffix keeps this profile's document id apart from every other document in
        // the one store the process shares.
        val reg = "P" + UUID.randomUUID().toString().take(6)
        db.collection("profiles").document(reg).set(mapOf("name" to "Sana Memon", "fatherHusbandName" to "Ali Memon",
            "dob" to "01-02-1990", "degreeLl" to "2012", "dateOfJoining" to "2014", "practicingPlace" to "Tando Muhammad Khan",
            "degreeMa" to "", "gender" to "F"))
        login(member(reg).second)
        menu("Profile")
        waitFor("Ali Memon")
        listOf("My Profile", "Father", "Date of Birth", "01-02-1990", "LL.B", "Date of Joining", "Practicing Place",
            "Tando Muhammad Khan").forEach { rule.onNodeWithText(it).assertExists() }
        // The seeded profile has no audit or jurisdiction fields, so these labels must not appear
        // for it.
        listOf("M.A.", "Audit", "Jurisdiction").forEach { rule.onNodeWithText(it).assertDoesNotExist() }
    }

    @Test
    fun contactIsSavedAndPrintedOnTheCauseList() {
        val (uid, email) = member()
        case(uid, "title" to "State v. Qasim", "nextDate" to Dates.today())
        login(email)
        menu("Profile")
        waitFor("My Contact")
        // Seven digits first, so the error and the disabled button show; the next type call adds
        // four more, which gives the 11-digit 03001234567 asserted below.
        type("Cell Number", "0300123")
        rule.onNodeWithText("Must start with 03 and have 11 digits").assertExists()
        rule.onNode(hasText("Save my details") and hasClickAction()).assertIsNotEnabled()
        type("Cell Number", "4567")
        // The ampersand is kept so the printed HTML can be checked for escaping.
        type("Address", "Flat 2 & 3, Court Road")
        click("Save my details")
        rule.waitUntil { toast()?.startsWith("Profile saved.") == true }
        val c = db.collection("users").document(uid).collection("info").document("contact").get().result
        assertEquals(listOf("03001234567", "Flat 2 & 3, Court Road"), listOf(c.getString("mobile"), c.getString("address")))
        rule.onNodeWithContentDescription("Close").performClick()
        menu("Today's Cause List")
        // PrintHelper holds its WebView in a private field named keep; reflection reads it, and
        // Robolectric's shadow records the HTML last passed to loadDataWithBaseURL.
        val web = PrintHelper::class.java.getDeclaredField("keep").apply { isAccessible = true }.get(PrintHelper) as WebView
        val html = shadowOf(web).lastLoadDataWithBaseURL.data
        // The page is the failure message so a miss shows the whole HTML; the address must appear
        // escaped as &amp;.
        assertTrue(html, listOf("Mobile: 03001234567", "Flat 2 &amp; 3, Court Road", "State v. Qasim").all { it in html })
    }

    @Test
    fun caseLawCardOpensItsLink() {
        login(member().second)
        rule.onNodeWithContentDescription("Законы").performClick()
        click("Citation")
        // Robolectric hands back the intent the click launched instead of starting another
        // activity.
        val i = shadowOf(rule.activity).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, "https://pakistancaselaw.com/search?mode=citation"), listOf(i.action, i.dataString))
    }
}
