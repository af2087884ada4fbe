/*
 * Handles push callbacks: a refreshed token is saved locally through PushTokens and, if a user is
 * signed in, also passed to Repo, while each incoming message is reduced to a notice id, title and
 * body for NotifChannel to show.
 */
package pk.fentelor.diary.push

import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pk.fentelor.diary.data.Repo

class DiaryMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        Log.i("DBA_PUSH", "onNewToken: ${token.take(16)}...")
        PushTokens.save(this, token)
        // if signed in, also save the token for the current user
        val u = FirebaseAuth.getInstance().currentUser
        if (u?.uid != null) {
            // Runs on the IO dispatcher so the Repo call stays off the callback thread; any
            // Throwable is caught and only logged.
            CoroutineScope(Dispatchers.IO).launch {
                try { Repo().saveDeviceToken(token, u.uid, "", "") }
                catch (e: Throwable) { Log.e("DBA_PUSH", "token save failed: ${e.message}") }
            }
        }
    }

    override fun onMessageReceived(m: RemoteMessage) {
        Log.i("DBA_PUSH", "message: ${m.data}")
        // Either key spelling is accepted; if both are missing the id stays null.
        val noticeId = m.data["notice_id"] ?: m.data["noticeId"]
        // title/body come either from the data payload or from the notification payload
        val title = m.data["title"] ?: m.notification?.title
        val body = m.data["body"] ?: m.notification?.body ?: m.data["text"]
        NotifChannel.show(this, noticeId, title, body)
    }
}
