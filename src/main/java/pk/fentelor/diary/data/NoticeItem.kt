/*
 * Holds one notice and builds it from a Firestore document. A missing text field becomes an empty
 * string, missing regs becomes an empty list, non-string entries in regs are dropped, and a
 * missing createdMs becomes zero.
 */
package pk.fentelor.diary.data

import com.google.firebase.firestore.DocumentSnapshot

data class NoticeItem(
    val id: String,
    val title: String,
    val text: String,
    val imageUrl: String,
    val public: Boolean,
    val regs: List<String>,
    val createdMs: Long,
    val createdBy: String
) {
    companion object {
        private fun DocumentSnapshot.stringField(field: String): String = getString(field).orEmpty()

        fun from(d: DocumentSnapshot): NoticeItem =
            NoticeItem(
                id = d.id,
                title = d.stringField("title"),
                text = d.stringField("text"),
                imageUrl = d.stringField("imageUrl"),
                public = d.getBoolean("public") != false,
                regs = (d.get("regs") as? List<*>)?.filterIsInstance<String>() ?: emptyList(),
                createdMs = d.getLong("createdMs") ?: 0L,
                createdBy = d.stringField("createdBy")
            )
    }
}
