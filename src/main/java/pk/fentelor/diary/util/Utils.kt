package pk.fentelor.diary.util

import pk.fentelor.diary.data.CaseItem

/** Keeps letters, digits, '_' and '-' only, at most 30 characters. */
fun cleanReg(x: String): String = x.trim().replace(Regex("[^0-9A-Za-z_-]"), "").take(30)

/** Lowercase letters, digits and Arabic-script characters with spaces; drops common salutations (Mr, Mrs, Adv...). */
fun normName(x: String): String {
    val honorifics = setOf("mr", "mrs", "ms", "miss", "dr", "adv", "advocate")
    // Keeps a-z, digits, space and the Arabic block U+0600–U+06FF. Everything else, including dots
    // and accented letters, becomes a space.
    val cleaned = x.lowercase().replace(Regex("[^a-z0-9\u0600-\u06FF ]"), " ")
    // Splitting on whitespace and dropping empty pieces collapses runs of spaces. For example,
    // "Adv. J.K. Rao" becomes "j k rao".
    return cleaned.split(Regex("\\s+"))
        .filter { it.isNotEmpty() && it !in honorifics }
        .joinToString(" ")
}

/** Ascending by next hearing date; blank dates last. */
fun sortByDate(list: List<CaseItem>): List<CaseItem> = list.sortedWith(
    compareBy { if (it.nextDate.isNotBlank()) it.nextDate else "9999-12-31" }
)

/**
 * "&" is replaced first so the entities added afterwards are not escaped again. Single quotes are
 * left unchanged.
 */
fun htmlEsc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

/** True when the case has a reminder set that is still upcoming. */
fun hasActiveAlarm(c: CaseItem): Boolean {
    if (c.alarmAt.isBlank()) return false
    val t = Dates.alarmMillis(c.alarmAt) ?: return false
    // A past or unparseable alarm counts as inactive.
    return t > System.currentTimeMillis()
}
