/*
 * Tests notices from Firestore to the screen and from push messages to the notices dialog.
 * notices() rewrites the shared notices collection in each test, so counts and order depend only
 * on what that test sets. The push tests build DiaryMessagingService through Robolectric and call
 * its callbacks directly, then inspect the posted notification, the locally kept token and the
 * devices collection.
 */
package pk.fentelor.diary

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.os.bundleOf
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import pk.fentelor.diary.push.DiaryMessagingService
import pk.fentelor.diary.push.PushTokens
import pk.fentelor.diary.ui.NoticeNav
import java.util.UUID

/** Jobs 17-18: the notices bell and dialog, push messages and the device token. */
class NoticesPushTest : AppTest() {
    private fun id() = UUID.randomUUID().toString().take(6)

    /** Leaves `notices` holding only the given ones: (id, title, fields). */
    private fun notices(vararg n: Triple<String, String, Map<String, Any>>) {
        val all = db.collection("notices")
        // Removes every existing notice first; the deletes are not awaited before the new ones are
        // written.
        all.get().result.documents.forEach { all.document(it.id).delete() }
        n.forEach { (id, title, f) -> all.document(id).set(mapOf("title" to title) + f) }
    }

    /**
     * Top edge in root coordinates, used to compare list order.
     */
    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    private fun service() = Robolectric.buildService(DiaryMessagingService::class.java).create().get()

    @Test
    fun bellCountsUnreadAndDialogMarksThemRead() {
        // The member's reg goes into the regs list of one private notice only.
        val reg = "N" + id()
        notices(
            Triple("n1", "Bar Dinner", mapOf("public" to true, "createdMs" to 1000L, "text" to "At **8 pm**, ==Hall A==")),
            Triple("n2", "Fee Reminder", mapOf("public" to false, "regs" to listOf("OTHER"), "createdMs" to 3000L)),
            Triple("n3", "Members Meeting", mapOf("public" to false, "regs" to listOf(reg), "createdMs" to 2000L)),
        )
        val (uid, email) = member(reg)
        login(email)
        // The bell reads 2: n1 is public and n3 lists this reg, while n2 lists another reg.
        val bell = hasText("2") and hasClickAction()
        rule.waitUntil(10_000) { rule.onAllNodes(bell).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(bell).performClick()
        waitFor("Bar Dinner")
        // The ** and == markers are removed from the shown text.
        rule.onNodeWithText("At 8 pm, Hall A").assertExists()
        rule.onNodeWithText("Fee Reminder").assertDoesNotExist()
        // Newer createdMs first: n3 (2000) above n1 (1000).
        assertTrue(top("Members Meeting") < top("Bar Dinner"))
        // Opening the dialog writes one read record per shown notice, keyed noticeId_reg and
        // holding the member's uid.
        rule.waitUntil { listOf("n1", "n3").all { db.collection("notice_reads").document("${it}_$reg").get().result.getString("uid") == uid } }
        rule.onNodeWithContentDescription("Close").performClick()
        rule.waitForIdle()
        // Once closed, no unread count remains on the bell.
        rule.onNode(bell).assertDoesNotExist()
    }

    @Test
    fun pushMessageNotifiesAndItsTapOpensTheNotice() {
        notices(
            Triple("n-push", "Pushed", mapOf("createdMs" to 1000L)),
            Triple("n-new", "Newer", mapOf("createdMs" to 2000L)),
        )
        val ctx: Context = ApplicationProvider.getApplicationContext()
        // The data payload carries the notice id, title and body.
        service().onMessageReceived(RemoteMessage(bundleOf("notice_id" to "n-push", "title" to "Pushed", "body" to "Read it")))
        val n = shadowOf(ctx.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Pushed", n.extras.getString(Notification.EXTRA_TITLE))
        // The notification's tap intent carries the notice id.
        val tap = shadowOf(n.contentIntent).savedIntent
        assertEquals("n-push", tap.getStringExtra("notice_id"))
        // Tapped while the login screen shows: the notice waits for the main screen.
        passSplash()
        // Delivered while signed out, the id is held until after login.
        rule.runOnUiThread { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(rule.activity, tap) }
        login(member().second)
        waitFor("NLS Notices & Updates")
        // Opening the dialog clears the pending id.
        assertNull(NoticeNav.pendingId)
        // The tapped notice is placed first though its createdMs is older.
        assertTrue(top("Pushed") < top("Newer"))
    }

    @Test
    fun keptTokenIsSavedWithTheMemberAfterLogin() {
        val ctx: Context = ApplicationProvider.getApplicationContext()
        val token = "tok-" + id()
        // Received while signed out, the token is only kept on the device.
        service().onNewToken(token)
        assertEquals(token, PushTokens.get(ctx))
        val devices = db.collection("devices")
        // Nothing is written to devices before login.
        assertFalse(devices.document(token).get().result.exists())
        val reg = "T" + id()
        db.collection("profiles").document(reg).set(mapOf("name" to "Sana Memon"))
        val (uid, email) = member(reg)
        login(email)
        // After login the kept token is saved under devices/{token} with the member's reg, uid and
        // profile name.
        rule.waitUntil { devices.document(token).get().result.getString("regNo") == reg }
        val d = devices.document(token).get().result
        assertEquals(listOf(uid, "Sana Memon"), listOf(d.getString("uid"), d.getString("name")))
        // A new token while signed in is saved for the member at once.
        service().onNewToken("$token-2")
        // The signed-in case writes the new token's document for the member without another login.
        rule.waitUntil { devices.document("$token-2").get().result.getString("uid") == uid }
    }
}
