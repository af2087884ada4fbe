/*
 * Holds one case record with its hearing history, built from a Firestore document by the
 * companion's from function, which fills every field so none is null.
 */
package pk.fentelor.diary.data

import com.google.firebase.firestore.DocumentSnapshot

data class CaseItem(
    val id: String,
    val title: String,
    val caseNo: String,
    val crimeNo: String,
    val underSection: String,
    val policeStation: String,
    val courtName: String,
    val caseType: String,
    val caseStage: String,
    val advocateFor: String,
    val lastDate: String,
    val nextDate: String,
    val remarks: String,
    val status: String,
    val disposalRemarks: String,
    val disposedOn: String,
    val alarmAt: String,
    val history: List<HistoryEntry>,
    val deleted: Boolean,
    val updatedMillis: Long = 0,
    val deletedMillis: Long = 0
) {
    companion object {
        fun from(d: DocumentSnapshot): CaseItem {
            // Reads a text field, turning a missing or non-string value into an empty string.
            fun s(k: String) = d.getString(k).orEmpty()
            // A missing or non-list history becomes an empty list; items that are not maps are
            // dropped, and a missing date, stage or remarks inside one becomes empty.
            val history = (d.get("history") as? List<*>).orEmpty().mapNotNull { item ->
                (item as? Map<String, Any?>)?.let {
                    HistoryEntry(
                        (it["date"] as? String).orEmpty(),
                        (it["stage"] as? String).orEmpty(),
                        (it["remarks"] as? String).orEmpty()
                    )
                }
            }
            // Arguments are positional and must keep the constructor's order; a blank status
            // defaults to Running, and absent updatedAt or deletedAt timestamps become 0
            // milliseconds.
            return CaseItem(
                d.id, s("title"), s("year"), s("crimeNo"), s("underSection"),
                s("policeStation"), s("courtName"), s("caseType"), s("caseStage"),
                s("advocateFor"), s("lastDate"), s("nextDate"), s("remarks"),
                s("status").ifBlank { "Running" }, s("disposalRemarks"),
                s("disposedOn"), s("alarmAt"), history, d.getBoolean("deleted") ?: false,
                d.getTimestamp("updatedAt")?.toDate()?.time ?: 0, d.getTimestamp("deletedAt")?.toDate()?.time ?: 0
            )
        }
    }
}
