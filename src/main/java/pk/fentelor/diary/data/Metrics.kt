/*
 * Defines six dashboard counters over cases, each with a display title and a predicate; filter
 * reads today's date once, so a whole list is tested against one day.
 */
package pk.fentelor.diary.data

import pk.fentelor.diary.util.Dates

object Metrics {
    val keys = listOf("total", "running", "disposed", "today", "upcoming", "missed")
    fun title(k: String) = when (k) {
        "total" -> "Total Cases"; "running" -> "Running"; "disposed" -> "Disposed"
        "today" -> "Today's Hearings"; "upcoming" -> "Upcoming"; "missed" -> "Missed"
        else -> k
    }

    /**
     * Dates compare as text, so ordering assumes a sortable format; unknown keys match every case,
     * and a blank nextDate never counts as missed.
     */
    fun matches(k: String, c: CaseItem, t: String = Dates.today()): Boolean = when (k) {
        "total" -> true
        "running" -> c.status == "Running"
        "disposed" -> c.status == "Disposed"
        "today" -> c.status == "Running" && c.nextDate == t
        "upcoming" -> c.status == "Running" && c.nextDate > t
        "missed" -> c.status == "Running" && c.nextDate.isNotBlank() && c.nextDate < t
        else -> true
    }

    fun filter(k: String): (CaseItem) -> Boolean {
        val today = Dates.today()
        return { c -> matches(k, c, today) }
    }
}
