package pk.fentelor.diary.data

/** Contact details: a mobile number and an address. */
data class Contact(
    val mobile: String = "",
    val address: String = ""
)
