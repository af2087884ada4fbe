/*
 * Converts between ISO date strings and epoch milliseconds. Today, tomorrow and alarm times use
 * the device's time zone, while picker values use UTC. alarmMillis and toPickerMillis return null
 * on unparsable input instead of throwing.
 */
package pk.fentelor.diary.util

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.Month
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.TextStyle
import java.util.Locale

object Dates {
    /**
     * LocalDate.toString gives zero-padded ISO text, so these strings sort chronologically as
     * plain text, which sortByDate relies on.
     */
    fun today(): String = LocalDate.now().toString()   // yyyy-MM-dd
    fun tomorrow(): String = LocalDate.now().plusDays(1).toString()
    /**
     * month must be 1 to 12, or Month.of throws DateTimeException; for example, 3 gives "March".
     */
    fun monthName(month: Int): String = Month.of(month).getDisplayName(TextStyle.FULL, Locale.US)

    /** ISO local date-time -> epoch millis in the device's timezone (for the alarm). */
    fun alarmMillis(s: String): Long? = try {
        LocalDateTime.parse(s).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    } catch (e: Exception) { null }

    // DatePicker works in UTC-midnight millis.
    fun fromPickerMillis(ms: Long): String =
        Instant.ofEpochMilli(ms).atZone(ZoneOffset.UTC).toLocalDate().toString()
    /**
     * Inverse of fromPickerMillis: it takes midnight UTC of the parsed date, so a round trip
     * returns the same string whatever the device zone.
     */
    fun toPickerMillis(s: String): Long? = try {
        LocalDate.parse(s).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
    } catch (e: Exception) { null }
}
