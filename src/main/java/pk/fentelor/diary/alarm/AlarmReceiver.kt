package pk.fentelor.diary.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import pk.fentelor.diary.push.NotifChannel
import pk.fentelor.diary.ui.Formats

/** Posts the reminder of a case when its alarm goes off; tapping it opens the app. */
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val title = intent.getStringExtra("title").orEmpty()
        val body = listOfNotNull(intent.getStringExtra("court"), intent.getStringExtra("next")?.takeIf { it.isNotBlank() }?.let { "Next date: ${Formats.display(it)}" })
            .filter { it.isNotBlank() }.joinToString(" • ")
        NotifChannel.show(context, null, "Reminder: $title", body)
    }
}
