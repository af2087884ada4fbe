/*
 * Covers the signed-out screens and the session around them: sign-up, login refusals, email
 * verification, password reset, the About dialogs, maintenance mode and logout. Most steps wait on
 * the latest toast's opening words or on some text, then read Firestore collections such as
 * claims, accounts, loginLog and settings to confirm what the app stored. Almost every test first
 * lets the splash pass, since the login form appears only after it.
 */
package pk.fentelor.diary

import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ActivityScenario
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.UUID

/** Jobs 1-6: sign up, log in, forgot password, About CAB / developer, maintenance, logout. */
class LoginTest : AppTest() {
    /**
     * The password field's label, used both to find it and to type into it.
     */
    private val pass = "Password (min 6 characters)"

    /**
     * Matches only the start, so a toast with text after it still passes.
     */
    private fun waitToast(start: String) = rule.waitUntil(10_000) { toast()?.startsWith(start) == true }

    /**
     * Clears both fields first so repeated submits do not append to earlier input; the form's
     * button is the second clickable node labelled Login.
     */
    private fun submit(email: String, password: String) {
        rule.onNodeWithText("Email").performTextClearance(); type("Email", email)
        rule.onNodeWithText(pass).performTextClearance(); type(pass, password)
        rule.onAllNodesWithText("Login").filter(hasClickAction())[1].performClick()
    }

    @Test
    fun signUpThenLogIn() {
        val reg = "S" + UUID.randomUUID().toString().take(6)
        val email = "s${UUID.randomUUID().toString().take(8)}@bar.example"
        passSplash()
        click("Sign up")
        // A trailing space in the reg number and a title and double space in the name: the claim
        // is keyed by the trimmed reg, nameKey is lowercase without the title or extra space,
        // while the account keeps the name as typed.
        type("Reg No (as in DBA members list)", "$reg ")
        type("Full name (as in DBA members list)", "Adv. Sara  Khan")
        type("Email", email)
        type(pass, "secret1")
        click("Create account")
        // Runs the main looper past the pause so the sign-out and toast can happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)) // sign-up's pause before it signs out
        waitToast("Account created. A verification link was sent to $email")
        // The claims document, keyed by reg number, ties that reg to the new uid.
        val claim = db.collection("claims").document(reg).get().result
        val uid = claim.getString("uid")!!
        assertEquals("sara khan", claim.getString("nameKey"))
        val account = db.collection("accounts").document(uid).get().result
        assertEquals(listOf(reg, "Adv. Sara  Khan"), listOf(account.getString("regNo"), account.getString("name")))
        val log = db.collection("loginLog").whereEqualTo("uid", uid).get().result.documents
        // Sign-up writes exactly one loginLog entry, of type signup.
        assertEquals(listOf("signup"), log.map { it.getString("type") })
        // Sign-up ends signed out, so the member must log in afterwards.
        rule.waitUntil { auth.currentUser == null }
        // Back on the login form, the email kept and the password cleared.
        type(pass, "secret1")
        rule.onAllNodesWithText("Login").filter(hasClickAction())[1].performClick()
        waitFor("Home")
        assertEquals(uid, auth.currentUser!!.uid)
    }

    @Test
    fun signUpRefusals() {
        // The email of an existing account, to trigger the duplicate check.
        val (_, taken) = member()
        passSplash()
        click("Sign up")
        type("Email", taken)
        type(pass, "secret1")
        type("Reg No (as in DBA members list)", "R77")
        click("Create account")
        // The name is still empty, so the first attempt stops at the reg and name check.
        waitToast("Please enter your Reg No and full name")
        type("Full name (as in DBA members list)", "Sara Khan")
        click("Create account")
        waitToast("This email already has an account. Please login.")
        // A refused sign-up leaves no claim on the reg number.
        assertNull(db.collection("claims").document("R77").get().result.getString("uid"))
    }

    @Test
    fun logInRefusals() {
        val (_, email) = member()
        passSplash()
        submit(email, "wrong-pass")
        waitToast("Incorrect email or password.")
        // A malformed email gets its own message, and no one is signed in.
        submit("not-an-email", "secret1")
        waitToast("Please enter a valid email address.")
        assertNull(auth.currentUser)
    }

    @Test
    fun unverifiedAccountIsSignedOut() {
        // An earlier start of the app in this process, closed (back), before this one.
        ActivityScenario.launch(MainActivity::class.java).close()
        passSplash()
        // The account signs in before any verification email was sent.
        val (_, email) = member(verified = false)
        waitToast("Please verify your email first. A verification link was sent to $email")
        assertNull(auth.currentUser)
        // The login form is shown again.
        rule.onNodeWithText("Forgot password?").assertExists()
    }

    @Test
    fun forgotPassword() {
        passSplash()
        click("Forgot password?")
        // With the email field empty, the reset is refused with a prompt.
        waitToast("Type your email above first")
        type("Email", "someone@bar.example")
        click("Forgot password?")
        // The same reply is given whether or not an account exists for the email.
        waitToast("If this email has an account, a password reset link has been sent")
    }

    @Test
    fun aboutDeveloperFromLogin() {
        passSplash()
        click("About developer")
        waitFor("Arif Hussain Shah")
        click("Call")
        // Call opens the dialer with the number rather than placing a call; the test reads the
        // next started activity.
        val i = shadowOf(rule.activity).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_DIAL, "tel:03001234567"), listOf(i.action, i.dataString))
    }

    @Test
    fun aboutCabListsCabinet() {
        passSplash()
        click("About CAB")
        // Signed out and with no cabinet document, the dialog shows the placeholder.
        waitFor("Office bearers not added yet. (Login to view them.)")
        rule.onNodeWithContentDescription("Close").performClick()
        // Slots are out of order and the third member's name is blank.
        db.collection("settings").document("cabinet").set(mapOf("term" to "2025-26", "members" to listOf(
            mapOf("slot" to 2, "post" to "Secretary", "name" to "Bilal Memon", "reg" to "210", "phones" to "0300111 / 0300222"),
            mapOf("slot" to 1, "post" to "President", "name" to "Aslam Shah", "reg" to "101"),
            mapOf("slot" to 3, "post" to "Treasurer", "name" to " "))))
        login(member().second)
        menu("CAB")
        waitFor("Office Bearers 2025-26")
        val tops = listOf("President", "Secretary").map { rule.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }
        // Members are ordered by slot, so President (slot 1) sits above Secretary (slot 2).
        assertTrue(tops[0] < tops[1])
        rule.onNodeWithText("Reg No: 210").assertExists()
        // A member whose name is blank is left out.
        rule.onNodeWithText("Treasurer").assertDoesNotExist()
        // A phones string split at the slash gives separate tappable numbers; tapping the second
        // dials only that one.
        click("0300222")
        assertEquals("tel:0300222", shadowOf(rule.activity).nextStartedActivity.dataString)
    }

    @Test
    fun maintenanceOnlyForSignedInNonDevelopers() {
        // The off flag of settings/site turns maintenance on; the finally block resets it so later
        // tests are not blocked.
        val site = db.collection("settings").document("site")
        site.set(mapOf("off" to true))
        try {
            val (_, email) = member()
            passSplash()
            submit(email, "secret1")
            // true allows a substring match, since the maintenance text is longer.
            rule.waitUntil(10_000) { rule.onAllNodesWithText("under scheduled maintenance", true).fetchSemanticsNodes().isNotEmpty() }
            rule.onNodeWithText("Home").assertDoesNotExist()
            // Turning the flag off while signed in shows Home without another login, so the flag
            // is watched live.
            site.set(mapOf("off" to false))
            waitFor("Home")
            site.set(mapOf("off" to true))
            // With maintenance on again, signing out shows the login form rather than the notice.
            auth.signOut()
            waitFor("Forgot password?")
            // The developer account, never verified, gets in and past maintenance.
            val dev = "developer@diary.example"
            // Creating the developer account also signs it in; if it already exists, the test
            // signs in instead.
            if (!auth.createUserWithEmailAndPassword(dev, "secret1").isSuccessful) auth.signInWithEmailAndPassword(dev, "secret1")
            waitFor("Home")
        } finally {
            site.set(mapOf("off" to false))
        }
    }

    @Test
    fun logoutFromMenu() {
        login(member().second)
        menu("Logout")
        waitFor("Forgot password?")
        // Logout signs out of Firebase, not only leaving the screen.
        assertNull(auth.currentUser)
    }
}
