/*
 * AppViewModel holds the Compose state for sign-in, the member's cases, the site and cabinet
 * flags, the profile and the notices. A Firebase auth listener drives everything. onAuth either
 * clears all state or calls startListeners, which subscribes to the case flow and two snapshot
 * listeners. It then loads the contact, reg no, profile, photo, push token and notices, in that
 * order. Mutation methods check uid, build Firestore field maps and pass them to Repo. allCases
 * and trash are only replaced from the collected case stream, never by those methods. signup
 * raises signingUp so the listener ignores auth changes during account creation, then replays
 * onAuth once it finishes.
 */
package pk.fentelor.diary.ui

import android.app.Application
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthException
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import pk.fentelor.diary.alarm.AlarmScheduler
import pk.fentelor.diary.data.Cabinet
import pk.fentelor.diary.data.CaseForm
import pk.fentelor.diary.data.CaseItem
import pk.fentelor.diary.data.Contact
import pk.fentelor.diary.data.HistoryEntry
import pk.fentelor.diary.data.NoticeItem
import pk.fentelor.diary.data.Profile
import pk.fentelor.diary.data.Repo
import pk.fentelor.diary.data.SignupMismatch
import pk.fentelor.diary.push.PushTokens
import pk.fentelor.diary.util.Dates
import pk.fentelor.diary.util.cleanReg

/** Holds auth, the live case stream and member profile. */
class AppViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * All Firebase access goes through this Repo, including the auth instance reached as
     * repo.auth.
     */
    private val repo = Repo()

    /**
     * Starts false and is set true on every onAuth path except the early return while signingUp.
     */
    var ready by mutableStateOf(false)
    /**
     * Null while signed out. Every mutation and loader returns early on null, and onAuth compares
     * it to skip restarting listeners for the same account.
     */
    var uid by mutableStateOf<String?>(null)
    var memberName by mutableStateOf("")
    var isDev by mutableStateOf(false)
    var busy by mutableStateOf(false)
    var tr by mutableStateOf(false)
    /**
     * Holds the latest user-facing message; each assignment replaces the previous one.
     */
    var toast by mutableStateOf<String?>(null)

    // Cases
    var allCases by mutableStateOf<List<CaseItem>>(emptyList())
    /**
     * Soft-deleted cases, most recent deletion first, split from the same snapshot as allCases.
     */
    var trash by mutableStateOf<List<CaseItem>>(emptyList())
    var casesLoaded by mutableStateOf(false)

    // Site / cabinet / profile
    var siteOff by mutableStateOf(false)
    var cabinet by mutableStateOf(Cabinet())
    var profile by mutableStateOf<Profile?>(null)
    var photoUrl by mutableStateOf<String?>(null)
    /**
     * Maps a reg no to a photo URL for photoFor. Only non-null results are stored, so a miss is
     * looked up again on the next call.
     */
    private val photoCache = LinkedHashMap<String, String>()
    var contact by mutableStateOf(Contact())
    var regNo by mutableStateOf("")
    // Notifications
    var notices by mutableStateOf<List<NoticeItem>>(emptyList())
    /**
     * Only grows by union during a session and is reset to empty on sign-out.
     */
    var readNoticeIds by mutableStateOf<Set<String>>(emptySet())
    /**
     * Count of notices whose id is not in readNoticeIds. It is recomputed after loading and after
     * marking notices read.
     */
    var noticeUnread by mutableStateOf(0)
    /**
     * A plain field, not observed by the UI, that stops loadNotices calls from overlapping.
     */
    private var noticesLoading = false
    var noticesLoaded by mutableStateOf(false)

    private var casesJob: Job? = null
    private var siteReg: ListenerRegistration? = null
    private var cabReg: ListenerRegistration? = null
    /**
     * While true, onAuth returns immediately; signup sets it around repo.signup.
     */
    private var signingUp = false

    /**
     * Kept in a field so the same instance can be removed in onCleared.
     */
    private val authListener = FirebaseAuth.AuthStateListener { onAuth(it.currentUser) }

    init {
        // Registering makes FirebaseAuth call the listener at once with the current user, and that
        // first call sets ready.
        repo.auth.addAuthStateListener(authListener)
    }

    // A cleared model stops following sign-ins, so only the live screen's model acts on them.
    override fun onCleared() {
        repo.auth.removeAuthStateListener(authListener)
        stopListeners()
    }

    private fun onAuth(u: FirebaseUser?) {
        if (signingUp) return
        // Sign-out path: stop the subscriptions, reset every per-member value, and clear scheduled
        // alarms by syncing an empty list.
        if (u == null) {
            uid = null; stopListeners(); allCases = emptyList(); trash = emptyList()
            profile = null; photoUrl = null; contact = Contact(); regNo = ""; notices = emptyList(); readNoticeIds = emptySet(); noticeUnread = 0; noticesLoaded = false; isDev = false
            AlarmScheduler.sync(getApplication(), emptyList())
            ready = true; return
        }
        // The developer account may log in without a verified email.
        val dev = (u.email ?: "").lowercase() == "developer@diary.example"
        // An unverified, non-developer user gets a new verification email and is signed out at
        // once. That signOut fires onAuth again with null, which clears the state.
        if (!u.isEmailVerified && !dev) {
            u.sendEmailVerification()
            repo.auth.signOut()
            toast = "Please verify your email first. A verification link was sent to ${u.email} (check Spam too). Then log in again."
            ready = true; return
        }
        isDev = dev
        memberName = u.displayName ?: u.email ?: ""
        // A repeat call for the same account only refreshes the name and dev flag; the running
        // listeners are kept.
        if (uid == u.uid) { ready = true; return }
        uid = u.uid
        ready = true
        startListeners(u.uid, u.email ?: "")
    }

    private fun startListeners(u: String, email: String) {
        // Stopping first keeps a previous account's subscriptions from writing into this account's
        // state.
        stopListeners()
        casesLoaded = false
        casesJob = viewModelScope.launch {
            // An error ends the collection and shows a toast. If it comes before the first
            // emission, casesLoaded stays false.
            repo.casesFlow(u).catch { toast = "Error: ${it.message}" }.collect { all ->
                allCases = all.filter { !it.deleted }.sortedByDescending { it.updatedMillis }
                trash = all.filter { it.deleted }.sortedByDescending { it.deletedMillis }
                casesLoaded = true
                // Only non-deleted cases are passed, and alarms are re-synced on every snapshot.
                AlarmScheduler.sync(getApplication(), allCases)
            }
        }
        siteReg = repo.listenSite { siteOff = it }
        cabReg = repo.listenCabinet { cabinet = it }
        // Steps run in sequence because profile lookup needs regNo, registerPush reads regNo and
        // the profile name, and loadNotices filters by regNo.
        viewModelScope.launch {
            try { contact = repo.contact(u) } catch (_: Exception) {}
            // A failed lookup yields a blank reg no, which takes the short path below.
            regNo = try { repo.accountReg(u) } catch (_: Exception) { "" }
            // logLogin is not inside a try, so an exception from it ends this coroutine before
            // push registration and notices.
            repo.logLogin(u, memberName, email, regNo)
            if (isDev || regNo.isBlank()) {
                registerPush()
                loadNotices()
                return@launch
            }
            try { profile = repo.profile(regNo) } catch (_: Exception) {}
            photoUrl = repo.photoFor(regNo) ?: profile?.photoUrl?.takeIf { it.isNotBlank() }?.replace("http://", "https://")
            registerPush()
            loadNotices()
        }
    }

    private fun stopListeners() {
        // Fields are nulled after cancelling, so a second call does nothing.
        casesJob?.cancel(); siteReg?.remove(); cabReg?.remove()
        casesJob = null; siteReg = null; cabReg = null
    }

    /**
     * Checks network exceptions first, then known FirebaseAuthException codes. Any other failure
     * whose message contains "network" (any case) is a network problem; everything else, including
     * unlisted auth codes, reads as wrong credentials.
     */
    private fun authMsg(e: Exception): String {
        if (e is FirebaseNetworkException) return "Network problem. Check your internet connection."
        val code = (e as? FirebaseAuthException)?.errorCode
        return when (code) {
            "ERROR_EMAIL_ALREADY_IN_USE" -> "This email already has an account. Please login."
            "ERROR_TOO_MANY_REQUESTS" -> "Too many attempts. Please try again later."
            "ERROR_INVALID_EMAIL" -> "Please enter a valid email address."
            "ERROR_WEAK_PASSWORD" -> "Password must be at least 6 characters."
            else -> if ((e.message ?: "").contains("network", true)) "Network problem. Check your internet connection."
                    else "Incorrect email or password."
        }
    }

    fun login(email: String, pass: String) {
        // A password under 6 characters is rejected here and never sent.
        if (email.isBlank() || pass.length < 6) { toast = "Enter your email and password (min 6 characters)."; return }
        viewModelScope.launch {
            busy = true
            // Success needs no handling here: the auth listener reacts to the signed-in user.
            try { repo.auth.signInWithEmailAndPassword(email.trim(), pass).await()
            } catch (e: Exception) { toast = authMsg(e) } finally { busy = false }
        }
    }

    fun signup(name: String, reg: String, email: String, pass: String, onDone: () -> Unit) {
        val n = name.trim(); val r = cleanReg(reg)
        if (n.isEmpty() || r.isEmpty()) {
            toast = "Please enter your Reg No and full name exactly as in the DBA members list."; return
        }
        if (email.isBlank() || pass.length < 6) { toast = "Enter a valid email and a password of at least 6 characters."; return }
        viewModelScope.launch {
            // Raised before repo.signup so auth changes during account creation neither start
            // listeners nor hit the verification sign-out branch.
            busy = true; signingUp = true
            try {
                repo.signup(n, r, email.trim(), pass)
                toast = "Account created. A verification link was sent to ${email.trim()} (check Spam too). Verify, then login."
                onDone()
            } catch (e: SignupMismatch) {
                // This catch must stay before the generic Exception catch, or that one would take
                // the mismatch.
                toast = "Reg No and name did not match the DBA members list, or this Reg No already has an account. Please check, or contact the DBA office."
            } catch (e: Exception) { toast = authMsg(e) }
            finally {
                signingUp = false; busy = false
                // Replays the current user, because changes during signup were ignored. An
                // unverified new user is then signed out through the verification branch.
                onAuth(repo.auth.currentUser)
            }
        }
    }

    fun forgot(email: String) {
        if (email.isBlank()) { toast = "Type your email above first, then tap Forgot password."; return }
        viewModelScope.launch {
            // Errors are swallowed and the same message is shown either way, so the reply does not
            // reveal whether an account exists.
            try { repo.auth.sendPasswordResetEmail(email.trim()).await() } catch (_: Exception) {}
            toast = "If this email has an account, a password reset link has been sent (check Spam too)."
        }
    }

    /**
     * State is cleared by onAuth(null), which the listener calls after signOut.
     */
    fun logout() { repo.auth.signOut() }

    // ---- Case mutations ----
    private fun fail(e: Exception) { toast = "Error: ${e.message}" }

    /**
     * History rules for edits: if the old next date was A and the form gives B, the entry is dated
     * A and lastDate becomes A. If the date is unchanged but the stage or non-empty remarks
     * differ, the entry is dated A (or today when A is empty) and lastDate is kept. A new case
     * always gets a today-dated entry with remarks or "Registered".
     */
    fun saveCase(editId: String?, f: CaseForm, onDone: () -> Unit) {
        val userId = uid ?: return
        // Refuses to run while another save or login holds busy, which prevents double submits.
        if (busy) return
        var lastDate = f.lastDate
        var entry: HistoryEntry? = null
        if (editId != null) {
            val old = allCases.firstOrNull { it.id == editId }
            if (old == null) { toast = "Case not found (it may have been deleted)."; return }
            if (old.nextDate.isNotEmpty() && f.nextDate != old.nextDate) {
                entry = HistoryEntry(old.nextDate, f.stage, f.remarks.ifBlank { "Updated" }); lastDate = old.nextDate
            } else if ((f.remarks.isNotEmpty() && f.remarks != old.remarks) || f.stage != old.caseStage) {
                entry = HistoryEntry(old.nextDate.ifEmpty { Dates.today() }, f.stage, f.remarks.ifBlank { "Updated" })
            }
        } else entry = HistoryEntry(Dates.today(), f.stage, f.remarks.ifBlank { "Registered" })

        val data = mutableMapOf<String, Any>(
            "title" to f.title, "year" to f.caseNo, "crimeNo" to f.crimeNo, "underSection" to f.underSection,
            "policeStation" to f.policeStation, "courtName" to f.courtName, "caseType" to f.caseType,
            "caseStage" to f.stage, "advocateFor" to f.advocateFor, "lastDate" to lastDate,
            "nextDate" to f.nextDate, "remarks" to f.remarks, "status" to f.status,
            "disposalRemarks" to f.disposalRemarks, "disposedOn" to f.disposedOn,
            "updatedAt" to FieldValue.serverTimestamp()
        )
        if (editId != null) {
            // Edits append with arrayUnion and leave existing entries intact; a new case starts
            // its history array here.
            if (entry != null) data["history"] = FieldValue.arrayUnion(entry.toMap())
        } else data["history"] = if (entry != null) listOf(entry.toMap()) else emptyList<Any>()

        viewModelScope.launch {
            busy = true
            try {
                if (editId == null) repo.addCase(userId, data) else repo.updateCase(userId, editId, data)
                toast = if (editId == null) "Case registered successfully!" else "Case updated successfully!"
                onDone()
            } catch (e: Exception) { fail(e) } finally { busy = false }
        }
    }

    fun saveDiary(id: String, stage: String, newDate: String, remarks: String, onDone: () -> Unit) {
        val userId = uid ?: return
        val c = allCases.firstOrNull { it.id == id } ?: return
        // Always records one entry, dated the old next date or today when none is set.
        val entry = HistoryEntry(c.nextDate.ifEmpty { Dates.today() }, stage, remarks.ifBlank { "Updated" })
        val data = mapOf(
            "lastDate" to (if (c.nextDate.isEmpty()) c.lastDate else c.nextDate),
            "nextDate" to newDate, "alarmAt" to "", "remarks" to remarks, "caseStage" to stage,
            "history" to FieldValue.arrayUnion(entry.toMap()),
            "updatedAt" to FieldValue.serverTimestamp()
        )
        viewModelScope.launch {
            try { repo.updateCase(userId, id, data); toast = "Diary updated!"; onDone() }
            catch (e: Exception) { fail(e) }
        }
    }

    fun saveAlarm(id: String, value: String, onDone: () -> Unit) {
        val userId = uid ?: return
        viewModelScope.launch {
            try {
                // An empty value means the alarm is removed; both cases write the same field.
                repo.updateCase(userId, id, mapOf("alarmAt" to value, "updatedAt" to FieldValue.serverTimestamp()))
                toast = if (value.isNotEmpty()) "Alarm set" else "Alarm removed"; onDone()
            } catch (e: Exception) { fail(e) }
        }
    }

    fun saveHistory(id: String, list: List<HistoryEntry>, onDone: () -> Unit) {
        val userId = uid ?: return
        viewModelScope.launch {
            try {
                // Replaces the whole array, unlike the arrayUnion appends elsewhere, so edited or
                // removed entries take effect.
                repo.updateCase(userId, id, mapOf("history" to list.map { it.toMap() }, "updatedAt" to FieldValue.serverTimestamp()))
                toast = "Diary entry updated"; onDone()
            } catch (e: Exception) { fail(e) }
        }
    }

    fun moveToTrash(id: String) {
        val userId = uid ?: return
        viewModelScope.launch {
            try {
                // A soft delete: the stream then moves the case from allCases to trash.
                repo.updateCase(userId, id, mapOf("deleted" to true, "deletedAt" to FieldValue.serverTimestamp()))
                toast = "Case moved to Trash."
            } catch (e: Exception) { fail(e) }
        }
    }

    fun restore(id: String) {
        val userId = uid ?: return
        viewModelScope.launch {
            try {
                // FieldValue.delete() removes the deletedAt field rather than storing a value.
                repo.updateCase(userId, id, mapOf("deleted" to false, "deletedAt" to FieldValue.delete()))
                toast = "Case restored."
            } catch (e: Exception) { fail(e) }
        }
    }

    fun purge(id: String) {
        val userId = uid ?: return
        viewModelScope.launch {
            // Deletes the document outright; it cannot be restored afterwards.
            try { repo.deleteCase(userId, id); toast = "Case deleted permanently." }
            catch (e: Exception) { fail(e) }
        }
    }

    /** Cached member-photo lookup by Reg No. */
    suspend fun photoFor(reg: String): String? {
        // containsKey is checked first, so a stored URL returns without a Repo call.
        if (photoCache.containsKey(reg)) return photoCache[reg]
        val v = repo.photoFor(reg); if (v != null) photoCache[reg] = v
        return v
    }

    fun saveContact(mobile: String, address: String, onDone: () -> Unit) {
        val userId = uid ?: return
        // Inputs are trimmed, then cut to 40 and 200 characters. Local contact changes only after
        // the write succeeds.
        val c = Contact(mobile.trim().take(40), address.trim().take(200))
        viewModelScope.launch {
            try {
                repo.saveContact(userId, c)
                contact = c
                toast = "Profile saved. It will appear on your prints."; onDone()
            } catch (e: Exception) { fail(e) }
        }
    }

    /**
     * Searches active cases first, then trash.
     */
    fun findCase(id: String): CaseItem? = allCases.firstOrNull { it.id == id } ?: trash.firstOrNull { it.id == id }

    /** Gets this device's FCM token and saves it with the member's details. */
    private fun registerPush() {
        val userId = uid ?: return
        viewModelScope.launch {
            try {
                val ctx = getApplication<Application>()
                val cached = PushTokens.get(ctx)
                val token = cached
                    ?: FirebaseMessaging.getInstance().token.await()
                PushTokens.save(ctx, token)
                // Only the first 16 characters of the token are logged.
                Log.i("DBA_PUSH", "token ready: ${token.take(16)}...")
                val who = profile?.name ?: memberName
                repo.saveDeviceToken(token, userId, regNo, who)
                Log.i("DBA_PUSH", "device saved: uid=$userId reg=$regNo")
                if (cached == null) toast = "Push notifications registered for this device."
            } catch (e: Exception) {
                Log.e("DBA_PUSH", "registerPush failed: ${e.message}", e)
                toast = "Push registration failed: ${e.message}"
            }
        }
    }

    fun loadNotices() {
        val userId = uid ?: return
        if (noticesLoading) return
        noticesLoading = true
        viewModelScope.launch {
            try {
                val list = repo.notices(regNo)
                notices = list
                // The union keeps ids marked locally that the server set may not yet include.
                readNoticeIds = readNoticeIds + repo.readNoticeIds(userId)
                noticeUnread = list.count { it.id !in readNoticeIds }
                noticesLoaded = true
            } catch (_: Exception) { noticesLoaded = true } finally { noticesLoading = false }
        }
    }

    fun markNoticesRead(list: List<NoticeItem>) {
        val userId = uid ?: return
        if (list.isEmpty()) return
        // Already-read notices are filtered out, so repeated calls write nothing.
        val unread = list.filter { it.id !in readNoticeIds }
        if (unread.isEmpty()) return
        // Local state is updated before the writes. Each notice is written in its own coroutine,
        // and failures are ignored, so the notice stays marked on this device.
        readNoticeIds = readNoticeIds + unread.map { it.id }
        noticeUnread = notices.count { it.id !in readNoticeIds }
        val who = profile?.name ?: memberName
        unread.forEach { n ->
            viewModelScope.launch {
                try { repo.markNoticeRead(n, userId, regNo, who) } catch (_: Exception) {}
            }
        }
    }
}
