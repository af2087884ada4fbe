/*
 * One hearing history entry; toMap uses the keys CaseItem.from reads.
 */
package pk.fentelor.diary.data

data class HistoryEntry(val date: String, val stage: String, val remarks: String) {
    fun toMap(): Map<String, Any> = mapOf("date" to date, "stage" to stage, "remarks" to remarks)
}
