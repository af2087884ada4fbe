package pk.fentelor.diary.data

/** The fifteen fields of a case, gathered in one form. */
data class CaseForm(
    val title: String,
    val caseNo: String,
    val crimeNo: String,
    val underSection: String,
    val policeStation: String,
    val courtName: String,
    val caseType: String,
    val stage: String,
    val advocateFor: String,
    val lastDate: String,
    val nextDate: String,
    val remarks: String,
    val status: String,
    val disposalRemarks: String,
    val disposedOn: String,
)
