package pk.fentelor.diary.data

/** One member of the cabinet. */
data class CabMember(
    val slot: Int,
    val post: String,
    val reg: String,
    val name: String,
    val phones: String,
)
