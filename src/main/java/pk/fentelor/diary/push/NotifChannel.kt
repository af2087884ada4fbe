/*
 * Posts a high-importance notification for a notice. show registers the channel, returns silently
 * when notifications are off, and derives one id from the notice id or title. It then attaches a
 * tap intent that reopens MainActivity carrying the notice id.
 */
package pk.fentelor.diary.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import pk.fentelor.diary.MainActivity
import pk.fentelor.diary.R

object NotifChannel {
    const val ID = "dba_notices"

    fun create(ctx: Context) {
        val ch = NotificationChannel(ID, "DBA notices & updates", NotificationManager.IMPORTANCE_HIGH)
            .apply { description = "Notices and invitations from the District Bar Association"; enableVibration(true) }
        ctx.getSystemService(NotificationManager::class.java).createNotificationChannel(ch)
    }

    fun show(ctx: Context, noticeId: String?, title: String?, body: String?) {
        // Registering the same channel ID again is allowed, so this runs before every post.
        create(ctx)
        val mgr = NotificationManagerCompat.from(ctx)
        if (!mgr.areNotificationsEnabled()) return
        val t = title?.trim().orEmpty().ifBlank { "DBA Notification" }
        val b = body?.trim().orEmpty()
        // This id is both the request code and the notification id, so a repeat of one notice
        // replaces its earlier notification; without a notice id, messages with equal titles
        // replace each other.
        val id = (noticeId ?: t).hashCode()
        val tap = PendingIntent.getActivity(
            ctx, id,
            Intent(ctx, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                putExtra("notice_id", noticeId ?: "")
            },
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val n = NotificationCompat.Builder(ctx, ID)
            .setSmallIcon(R.drawable.ic_notif)
            .setColor(0xFF0F5C2E.toInt())
            .setContentTitle(t)
            .setContentText(b)
            .setStyle(NotificationCompat.BigTextStyle().bigText(b))
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(tap)
            .build()
        // A denied notification permission throws SecurityException here; it is swallowed, so
        // nothing is shown.
        try { NotificationManagerCompat.from(ctx).notify(id, n) } catch (_: SecurityException) { /* perm denied */ }
    }
}
