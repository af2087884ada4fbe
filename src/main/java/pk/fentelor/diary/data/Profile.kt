/*
 * Holds one member profile as plain strings. Repo.profile fills it from a Firestore document,
 * using empty strings for missing fields.
 */
package pk.fentelor.diary.data

data class Profile(
    val regNo: String,
    val name: String,
    val fatherHusbandName: String,
    val gender: String,
    val division: String,
    val district: String,
    val enrollType: String,
    val lcDate: String,
    val hcDate: String,
    val status: String,
    val photoUrl: String,
    val dob: String,
    val degreeLl: String,
    val degreeMa: String,
    val audit: String,
    val dateOfJoining: String,
    val practicingPlace: String,
    val jurisdictionPlace: String
)
