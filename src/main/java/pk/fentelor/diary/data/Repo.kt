/*
 * Wraps Firebase Auth and Firestore in suspend calls and listeners covering each user's cases, the
 * site and cabinet settings, sign-up and login records, profiles, notices with read marks, device
 * tokens and a contact document. Most writes end in awaitQueued, so a write still pending offline
 * does not hold the caller for more than six seconds. Reads use plain await and can throw. signup
 * creates the user, stores the claim and account records, sends the verification email and then
 * signs the user out again. photoFor is the only call that goes outside Firebase, fetching a photo
 * id over HTTP.
 */
package pk.fentelor.diary.data

import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import pk.fentelor.diary.util.normName

/** Firebase gateway (auth + real-time cases + profiles + photos + contact book + notices + device token) */
class Repo {
    val auth = FirebaseAuth.getInstance()
    val db = FirebaseFirestore.getInstance()

    // ---- Diary cases (real-time, users/{uid}/cases) ----
    private fun cases(uid: String) = db.collection("users").document(uid).collection("cases")

    /**
     * Emits the whole case list on every snapshot, so collectors get full replacements rather than
     * changes. A listener error closes the flow with that error, and cancelling the collector
     * removes the listener through awaitClose.
     */
    fun casesFlow(uid: String): Flow<List<CaseItem>> = callbackFlow {
        val reg = cases(uid).addSnapshotListener { snap, err ->
            if (err != null) { close(err); return@addSnapshotListener }
            if (snap != null) trySend(snap.documents.map(CaseItem::from))
        }
        awaitClose { reg.remove() }
    }
    /**
     * Like the update and delete below, this can return before the server confirms the write, and
     * the new document's id is not returned.
     */
    suspend fun addCase(uid: String, data: Map<String, Any>) { cases(uid).add(data).awaitQueued() }
    suspend fun updateCase(uid: String, id: String, data: Map<String, Any>) { cases(uid).document(id).update(data).awaitQueued() }
    suspend fun deleteCase(uid: String, id: String) { cases(uid).document(id).delete().awaitQueued() }

    // ---- Config ----
    fun listenSite(onChange: (Boolean) -> Unit) =
        db.collection("settings").document("site").addSnapshotListener { d, _ -> onChange(d?.exists() == true && (d.getBoolean("off") ?: false)) }

    /**
     * Calls onChange only when the document exists, so a missing document or a listener error
     * leaves the caller's last cabinet unchanged.
     */
    fun listenCabinet(onChange: (Cabinet) -> Unit) =
        db.collection("settings").document("cabinet").addSnapshotListener { d, _ -> if (d?.exists() == true) {
            // Entries that are not maps are dropped. A missing slot becomes 99 so it sorts last;
            // for example, slots 2, none and 1 come out as 1, 2, 99. Members with a blank name are
            // removed before sorting.
            val members = (d.get("members") as? List<*>).orEmpty().mapNotNull { o ->
                (o as? Map<String, Any?>)?.let {
                    CabMember(((it["slot"] as? Number)?.toInt() ?: 99),
                        it["post"] as? String ?: "", it["reg"] as? String ?: "",
                        it["name"] as? String ?: "", it["phones"] as? String ?: "")
                }
            }.filter { it.name.isNotBlank() }.sortedBy { it.slot }
            onChange(Cabinet(d.getString("term") ?: "", members))
        } }

    // ---- Auth ----
    suspend fun signup(name: String, reg: String, email: String, pass: String) {
        // Creating the Auth user also signs it in as the current user.
        val res = auth.createUserWithEmailAndPassword(email, pass).await()
        val user = res.user ?: throw IllegalStateException("No user")
        try {
            // The claim is keyed by registration number. If either write fails, the new Auth user
            // is deleted and SignupMismatch is thrown in place of the original error.
            db.collection("claims").document(reg).set(
                mapOf("uid" to user.uid, "nameKey" to normName(name), "createdMs" to System.currentTimeMillis())
            ).await()
            db.collection("accounts").document(user.uid).set(
                mapOf("regNo" to reg, "name" to name, "email" to email, "createdMs" to System.currentTimeMillis())
            ).await()
        } catch (e: Exception) {
            // A failed delete is swallowed so the caller still receives SignupMismatch.
            try { user.delete().await() } catch (_: Exception) {}
            throw SignupMismatch()
        }
        // These run only after both records are stored. A failure here propagates without deleting
        // the user.
        user.updateProfile(UserProfileChangeRequest.Builder().setDisplayName(name).build()).await()
        user.sendEmailVerification().await()
        // Logs the sign-up in loginLog; if that fails, the sign-up does not fail
        try {
            db.collection("loginLog").add(mapOf(
                "uid" to user.uid, "name" to name, "regNo" to reg, "email" to email,
                "type" to "signup", "ts" to System.currentTimeMillis()
            )).awaitQueued()
        } catch (_: Exception) {}
        delay(600); auth.signOut() // the email must be verified first
    }

    // Logs the login in loginLog
    suspend fun logLogin(uid: String, name: String, email: String, reg: String) {
        // Errors are swallowed so a failed log entry never breaks the login.
        try {
            db.collection("loginLog").add(mapOf(
                "uid" to uid, "name" to name, "regNo" to reg, "email" to email,
                "type" to "login", "ts" to System.currentTimeMillis()
            )).awaitQueued()
        } catch (_: Exception) {}
    }

    /**
     * Returns an empty string when the account document or its regNo field is missing.
     */
    suspend fun accountReg(uid: String): String =
        db.collection("accounts").document(uid).get().await().getString("regNo").orEmpty()

    // ---- Profile / Photo (Apps Script web app) ----
    suspend fun profile(reg: String): Profile? {
        // Returns null when no profile exists for this number. A blank stored regNo falls back to
        // the number that was asked for.
        val d = db.collection("profiles").document(reg).get().await()
        if (!d.exists()) return null
        return Profile(
            regNo = d.getString("regNo")?.ifBlank { null } ?: reg,
            name = d.getString("name") ?: "", fatherHusbandName = d.getString("fatherHusbandName") ?: "",
            gender = d.getString("gender") ?: "", division = d.getString("division") ?: "",
            district = d.getString("district") ?: "", enrollType = d.getString("enrollType") ?: "",
            lcDate = d.getString("lcDate") ?: "", hcDate = d.getString("hcDate") ?: "",
            status = d.getString("status") ?: "", photoUrl = d.getString("photoUrl") ?: "",
            dob = d.getString("dob") ?: "", degreeLl = d.getString("degreeLl") ?: "",
            degreeMa = d.getString("degreeMa") ?: "", audit = d.getString("audit") ?: "",
            dateOfJoining = d.getString("dateOfJoining") ?: "", practicingPlace = d.getString("practicingPlace") ?: "",
            jurisdictionPlace = d.getString("jurisdictionPlace") ?: "",
        )
    }

    /**
     * Runs the blocking HTTP call on the IO dispatcher. Any failure, such as a timeout, a bad
     * reply or invalid JSON, yields null.
     */
    suspend fun photoFor(reg: String): String? = withContext(Dispatchers.IO) {
        try {
            val conn = URL("https://script.google.com/macros/s/YOUR_DEPLOYMENT_ID/exec?reg=${URLEncoder.encode(reg, "UTF-8")}").openConnection() as HttpURLConnection
            conn.connectTimeout = 8000; conn.readTimeout = 8000; conn.instanceFollowRedirects = true
            val json = JSONObject(conn.inputStream.bufferedReader().use { it.readText() })
            // Only a reply with ok true and a non-blank id becomes a Drive thumbnail link at width
            // 400.
            if (json.optBoolean("ok") && json.optString("id").isNotBlank())
                "https://drive.google.com/thumbnail?id=${json.getString("id")}&sz=w400" else null
        } catch (_: Exception) { null }
    }

    // ---- Notices (collections: notices / notice_reads / devices) ----
    private fun notices() = db.collection("notices")
    private fun noticeReads() = db.collection("notice_reads")
    private fun devices() = db.collection("devices")

    /**
     * Fetches only the 30 newest notices and filters them on the device, so a notice for this
     * member that falls outside those 30 is not returned. With a blank reg, only public notices
     * pass.
     */
    suspend fun notices(reg: String): List<NoticeItem> {
        val snap = notices().orderBy("createdMs", Query.Direction.DESCENDING).limit(30).get().await()
        return snap.documents.map(NoticeItem::from)
            .filter { it.public || (reg.isNotBlank() && reg in it.regs) }
    }

    /**
     * Returns the notice ids from at most 400 read records of this user.
     */
    suspend fun readNoticeIds(uid: String): Set<String> {
        val snap = noticeReads().whereEqualTo("uid", uid).limit(400).get().await()
        return snap.documents.mapNotNull { it.getString("noticeId") }.toSet()
    }

    suspend fun markNoticeRead(n: NoticeItem, uid: String, reg: String, name: String) {
        // The id joins the notice id with reg, or with uid when reg is blank; notice n1 read by
        // reg 123 gives n1_123. Marking the same notice again therefore updates one record, and
        // merge keeps its other fields.
        noticeReads().document("${n.id}_${reg.ifBlank { uid }}").set(
            mapOf(
                "noticeId" to n.id, "uid" to uid, "regNo" to reg, "name" to name,
                "readMs" to System.currentTimeMillis(),
            ),
            SetOptions.merge(),
        ).awaitQueued()
    }

    /**
     * Keyed by the token, so repeated saves of one token update a single document.
     */
    suspend fun saveDeviceToken(token: String, uid: String, reg: String, name: String) {
        val data = mutableMapOf<String, Any>(
            "token" to token, "uid" to uid, "platform" to "android",
            "updatedMs" to System.currentTimeMillis(),
        )
        // Blank reg or name are left out so the merge does not overwrite stored values with
        // blanks.
        if (reg.isNotBlank()) data["regNo"] = reg
        if (name.isNotBlank()) data["name"] = name
        devices().document(token).set(data, SetOptions.merge()).awaitQueued()
    }

    // ---- User account / contact book ----
    private fun contactDoc(uid: String) =
        db.collection("users").document(uid).collection("info").document("contact")

    /**
     * A missing document gives a Contact with two empty strings rather than null.
     */
    suspend fun contact(uid: String): Contact {
        val d = contactDoc(uid).get().await()
        return Contact(d.getString("mobile") ?: "", d.getString("address") ?: "")
    }

    suspend fun saveContact(uid: String, c: Contact) {
        // Without merge, this replaces the whole document with these three fields.
        contactDoc(uid).set(
            mapOf("mobile" to c.mobile, "address" to c.address, "updatedMs" to System.currentTimeMillis())
        ).awaitQueued()
    }

    companion object {
        /**
         * Returns a sentinel that Firestore replaces with the server's time when the write is
         * applied.
         */
        fun serverTs(): Any = FieldValue.serverTimestamp()
    }
}

/**
 * Waits up to 6,000 ms. On timeout it returns normally while the task keeps running, but a task
 * that fails within that window still throws.
 */
internal suspend fun <T> Task<T>.awaitQueued() {
    withTimeoutOrNull(6_000) { await() }
}
