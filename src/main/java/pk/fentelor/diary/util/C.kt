/*
 * Collects the fixed vocabularies for a case record (case types, hearing stages, the side an
 * advocate appears for, disposal outcomes and the two statuses) alongside developer constants and
 * two remote URLs. Each list is a read-only List built once, when the object is first accessed,
 * and keeps its declaration order.
 */
package pk.fentelor.diary.util

object C {
    val CASE_TYPES = listOf(
        "Criminal", "Civil", "Family", "Rental", "Miscellaneous",
        "Bail Matter", "Consumer Matter", "Constitutional Petition", "Others"
    )
    val STAGES = listOf(
        "Fresh Institution", "Arguments", "For Challan", "For Copy Supply",
        "For Charge", "For Framing of Charge", "For Service", "Service Awaited",
        "Written Statement", "Issues Framed", "Ex-Parte Proceedings",
        "Misc. Application Filed", "Objections to Misc. Application",
        "Arguments on Misc. Application", "Order on Misc. Application",
        "Evidence", "Statement of accused U/S 342 Cr.P.C.", "Judgment Reserved",
        "Judgment Announced", "Decree Preparation", "Execution Proceedings",
        "Objections to Exe: Application", "Appeal Filed", "Appeal Pending",
        "Revision Filed", "Review Filed"
    )
    val ADVOCATE_FOR = listOf(
        "Plaintiff", "Defendant", "Applicant", "Respondent", "Petitioner",
        "Complainant", "Accused", "State", "Others"
    )
    val DISPOSAL = listOf(
        "", "Allowed", "Dismissed", "Granted", "Acquitted", "Convicted",
        "Decreed", "Withdrawn", "Withdrawal from Power", "Compromised", "Settled"
    )
    /**
     * Only two statuses exist, so a case is either still running or disposed.
     */
    val STATUSES = listOf("Running", "Disposed")

    /**
     * A const val is inlined at every use site, so any module reading it must be recompiled after
     * a change.
     */
    const val DEV_REG = "157"
    const val DEV_EMAIL = "developer@mail.example"

    /** Case-photo Apps Script Web-App URL. */
    const val PHOTO_SCRIPT_URL = "https://script.google.com/macros/s/YOUR_SCRIPT_ID/exec"

    /** Public logo URL. */
    const val LOGO_URL = "https://app.example/logo.png"
}
