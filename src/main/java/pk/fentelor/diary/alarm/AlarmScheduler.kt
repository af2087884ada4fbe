package pk.fentelor.diary.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import pk.fentelor.diary.data.CaseItem
import pk.fentelor.diary.util.Dates
import pk.fentelor.diary.util.hasActiveAlarm

/** Keeps one AlarmManager alarm for each case with an upcoming reminder, and none for the rest. */
object AlarmScheduler {
    private const val PREFS = "case_alarms"

    fun sync(context: Context, cases: List<CaseItem>) {
        val am = context.getSystemService(AlarmManager::class.java)
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val active = cases.filter(::hasActiveAlarm)
        val ids = active.map { it.id }.toSet()
        // The ids scheduled last time are kept, so alarms of cases gone from the list are cancelled too.
        (prefs.getStringSet("ids", emptySet()).orEmpty() - ids).forEach { am.cancel(intent(context, it, null)) }
        active.forEach { c ->
            val at = Dates.alarmMillis(c.alarmAt) ?: return@forEach
            val pi = intent(context, c.id, c)
            if (Build.VERSION.SDK_INT < 31 || am.canScheduleExactAlarms()) am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi)
            else am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi)
        }
        prefs.edit().putStringSet("ids", ids).apply()
    }

    private fun intent(context: Context, id: String, c: CaseItem?): PendingIntent {
        val i = Intent(context, AlarmReceiver::class.java).setData(Uri.parse("diary-alarm:$id"))
        if (c != null) i.putExtra("title", c.title).putExtra("court", c.courtName).putExtra("next", c.nextDate)
        return PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }
}
