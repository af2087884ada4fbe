/*
 * Writes the given cases to a CSV file under the app cache and opens a share chooser for it. Rows
 * are sorted by next hearing date through sortByDate and numbered after sorting, and every cell,
 * header included, is double-quoted. The file leaves the app only as a FileProvider content URI
 * with read access granted to the chosen receiver.
 */
package pk.fentelor.diary.util

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import pk.fentelor.diary.data.CaseItem
import java.io.File

object ExportHelper {

    /**
     * Doubles inner quotes and wraps the value in quotes, so a"b becomes "a""b" and commas or line
     * breaks stay inside one cell.
     */
    private fun csvQuote(s: String) = "\"" + s.replace("\"", "\"\"") + "\""

    fun shareCsv(ctx: Context, cases: List<CaseItem>) {
        val header = listOf(
            "S.No", "Title", "Case No", "Crime No", "Section", "Police Station", "Court",
            "Type", "Stage", "Advocate", "Last Date", "Next Date", "Status", "Remarks",
            "Disposal", "Disposed On"
        )
        val sb = StringBuilder()
        // The mark lets spreadsheet programs detect UTF-8, so non-ASCII text is not read in a
        // legacy code page.
        sb.append('\uFEFF') // UTF-8 byte order mark
        // CRLF line endings follow the usual CSV convention.
        sb.append(header.joinToString(",") { csvQuote(it) }).append("\r\n")
        // S.No is the position after sorting, not in the caller's list.
        sortByDate(cases).forEachIndexed { i, c ->
            val row = listOf(
                (i + 1).toString(), c.title, c.caseNo, c.crimeNo, c.underSection, c.policeStation,
                c.courtName, c.caseType, c.caseStage, c.advocateFor, c.lastDate, c.nextDate,
                c.status, c.remarks, c.disposalRemarks, c.disposedOn
            )
            sb.append(row.joinToString(",") { csvQuote(it) }).append("\r\n")
        }
        // Exports made on the same day reuse the name and overwrite the earlier file; mkdirs just
        // returns false when the folder already exists.
        val file = File(ctx.cacheDir, "exports").apply { mkdirs() }.resolve("DBA_TMK_Diary_Cases_${Dates.today()}.csv")
        file.writeText(sb.toString(), Charsets.UTF_8)
        // The authority must match a FileProvider in the manifest whose paths cover cache/exports,
        // or getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", file)
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/csv"
            putExtra(Intent.EXTRA_STREAM, uri)
            // Without this flag the receiving app cannot open the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // Starting the chooser from a non-Activity context would also need FLAG_ACTIVITY_NEW_TASK.
        ctx.startActivity(Intent.createChooser(send, "Export cases"))
    }
}
