package pk.fentelor.diary

import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import pk.fentelor.diary.ui.NoticeNav
import java.util.UUID

/** Starts MainActivity signed out, as a fresh install would, with Firebase set up as its init provider does. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
abstract class AppTest {
    val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            // Robolectric makes an Application per test; lifecycle's default factory keeps the first (robolectric#6251).
            AndroidViewModelFactory::class.java.getDeclaredField("_instance").run { isAccessible = true; set(null, null) }
            FirebaseAuth.getInstance().signOut()
            NoticeNav.pendingId = null
            if (FirebaseApp.getApps(ApplicationProvider.getApplicationContext()).isEmpty())
                FirebaseApp.initializeApp(ApplicationProvider.getApplicationContext())
        }
    }).around(rule)

    val db: FirebaseFirestore get() = FirebaseFirestore.getInstance()
    val auth: FirebaseAuth get() = FirebaseAuth.getInstance()

    /** Lets the splash run its course (the clock is the test's). */
    fun passSplash() {
        rule.mainClock.advanceTimeBy(6_000)
        rule.waitForIdle()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun click(text: String) = rule.onNode(hasText(text) and hasClickAction()).performClick()

    /** Picks [item] from the main screen's top-bar menu. */
    fun menu(item: String) {
        rule.onNodeWithContentDescription("Ещё").performClick()
        click(item)
    }

    fun type(label: String, text: String) = rule.onNodeWithText(label).performTextInput(text)

    fun waitFor(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** A verified member with an `accounts` record, as sign-up leaves one; returns uid. */
    fun member(reg: String = "R" + UUID.randomUUID().toString().take(6), name: String = "Sara Khan", verified: Boolean = true): Pair<String, String> {
        val email = "m${UUID.randomUUID().toString().take(8)}@bar.example"
        val user = auth.createUserWithEmailAndPassword(email, "secret1").result.user!!
        if (verified) user.sendEmailVerification()
        db.collection("accounts").document(user.uid).set(mapOf("regNo" to reg, "name" to name, "email" to email))
        auth.signOut()
        return user.uid to email
    }

    /** Logs in through the login screen and waits for the main screen. */
    fun login(email: String) {
        passSplash()
        type("Email", email)
        type("Password (min 6 characters)", "secret1")
        rule.onAllNodesWithText("Login").filter(hasClickAction())[1].performClick()
        waitFor("Home")
    }

    lateinit var uid: String

    /** Logs in a new member whose [cases] the server holds; returns the cases' ids. */
    fun start(vararg cases: Array<Pair<String, Any>>): List<String> {
        val (u, email) = member()
        uid = u
        val ids = cases.map { case(uid, *it) }
        login(email)
        return ids
    }

    /** Writes a running case for [uid], as saveCase would store it, and returns its id. */
    fun case(uid: String, vararg fields: Pair<String, Any>): String {
        val id = UUID.randomUUID().toString().take(10)
        db.collection("users").document(uid).collection("cases").document(id).set(
            mapOf("title" to "State v. Ali", "year" to "12/2026", "courtName" to "Civil Court", "status" to "Running") + fields
        )
        return id
    }
}
