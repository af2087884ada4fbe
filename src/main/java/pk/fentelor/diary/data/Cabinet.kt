package pk.fentelor.diary.data

/** The whole cabinet: its term label plus every member. */
data class Cabinet(
    val term: String = "",
    val members: List<CabMember> = emptyList(),
)
