/*
 * Builds self-contained HTML reports, either a cause list of hearings or a single disposed-case
 * summary, and prints any HTML through the platform print service. causeList and disposedCase each
 * build a table body and pass it to page. page wraps it with the member heading, an optional
 * mobile line, the title, an optional address and a generation timestamp. Callers then hand the
 * returned string to printHtml. Case and contact text goes through htmlEsc before insertion.
 */
package pk.fentelor.diary.util

import android.content.Context
import android.print.PrintAttributes
import android.print.PrintManager
import android.webkit.WebView
import android.webkit.WebViewClient
import pk.fentelor.diary.data.CaseItem
import pk.fentelor.diary.data.Contact
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Printing via Android's print framework.
 * Builds a styled HTML page (title, mobile + address footer, tables),
 * loads it in a WebView, and sends it to the system print manager.
 */
object PrintHelper {

    /**
     * Inlined into every page's style element. The classes mob, addr and foot match the divs that
     * page emits, and even rows get the grey zebra shading.
     */
    private const val CSS = """
        body{font-family:Arial,Helvetica,sans-serif;color:#000;margin:18px}
        h1{color:#B8901F;text-align:center;margin:0;font-size:26px}
        hr{border:none;border-top:3px solid #B8901F;margin:8px 0 14px}
        h2{text-align:center;color:#0E1F2E;font-size:17px;margin:0 0 12px}
        h3{color:#0E1F2E;font-size:14px;margin:18px 0 4px}
        table{border-collapse:collapse;width:100%}
        th{background:#0E1F2E;color:#fff;padding:8px 6px;text-align:left;font-size:11px;text-transform:uppercase}
        td{border-bottom:1px solid #ddd;padding:8px 6px;font-size:12px;vertical-align:top}
        tr:nth-child(even) td{background:#f7f7f7}
        small{color:#444;font-size:10px}
        .foot{text-align:center;margin-top:26px;font-weight:bold;font-size:12px;color:#0E1F2E}
        .mob{text-align:center;color:#B8901F;font-weight:bold;font-size:13px;margin-top:4px}
        .addr{text-align:center;color:#0E1F2E;font-weight:bold;font-size:11px;text-transform:uppercase;border-top:2px solid #B8901F;padding-top:8px;margin-top:26px}
    """

    /**
     * Holds only the most recent WebView, so starting a second print before the first page loads
     * replaces this reference.
     */
    private var keep: WebView? = null

    /** Loads a full HTML document and prints it via the system print dialog. */
    fun printHtml(ctx: Context, jobName: String, html: String) {
        val wv = WebView(ctx)
        keep = wv  // hold a reference to the WebView while it loads and prints
        wv.webViewClient = object : WebViewClient() {
            // Printing waits for the load to finish so the adapter renders the complete page
            // rather than a blank one.
            override fun onPageFinished(view: WebView, url: String?) {
                val pm = ctx.getSystemService(Context.PRINT_SERVICE) as PrintManager
                // Default attributes leave paper size and margins to the user's choice in the
                // print dialog.
                pm.print(jobName, view.createPrintDocumentAdapter(jobName), PrintAttributes.Builder().build())
            }
        }
        // No base URL is needed because the styles are inline and the page loads no external
        // resources.
        wv.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
    }

    private fun page(member: String, title: String, body: String, contact: Contact): String {
        // The stamp is taken in device local time when the HTML is built, not when the job prints.
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date())
        // A blank mobile or address omits its div entirely instead of leaving an empty styled
        // line.
        val mobile = if (contact.mobile.isNotBlank()) "<div class='mob'>Mobile: ${htmlEsc(contact.mobile)}</div>" else ""
        val addr = if (contact.address.isNotBlank()) "<div class='addr'>${htmlEsc(contact.address)}</div>" else ""
        // The address block follows the body and comes before the fixed footer.
        return "<html><head><meta charset='UTF-8'><style>$CSS</style></head><body><h1>${htmlEsc(member)}</h1>$mobile<hr/><h2>${htmlEsc(title)}</h2>$body$addr<div class='foot'>DBA TMK Members Diary<br/>$time</div></body></html>"
    }

    /**
     * Rows keep the order of cases as given, since no sorting happens here, and are numbered from
     * 1.
     */
    fun causeList(member: String, title: String, cases: List<CaseItem>, contact: Contact): String {
        // An empty list still yields a table, with one row spanning all 7 header columns.
        val rows = if (cases.isEmpty()) {
            "<tr><td colspan='7' style='text-align:center'>No hearings scheduled.</td></tr>"
        } else cases.mapIndexed { i, a ->
            "<tr><td>${i + 1}</td>" +
            "<td><b>${htmlEsc(a.title)}</b><br/><small>${htmlEsc(a.crimeNo.ifBlank { "-" })} | ${htmlEsc(a.caseNo)}</small></td>" +
            "<td>${htmlEsc(a.courtName)}</td><td>${htmlEsc(a.caseType)}</td>" +
            "<td>${htmlEsc(a.underSection.ifBlank { "-" })}</td><td>${htmlEsc(a.advocateFor)}</td>" +
            "<td>${htmlEsc(a.remarks.ifBlank { "-" })}</td></tr>"
        }.joinToString("")
        val body = "<table><thead><tr><th>Sr.</th><th>Case Title</th><th>Court</th><th>Type</th><th>Section</th><th>Advocate For</th><th>Remarks</th></tr></thead><tbody>$rows</tbody></table>"
        return page(member, title, body, contact)
    }

    fun disposedCase(member: String, c: CaseItem, contact: Contact): String {
        // The history is reversed, so the last stored entry prints at the top. ifEmpty checks the
        // joined string, so an empty history gives a single placeholder row.
        val hist = c.history.reversed().joinToString("") {
            "<tr><td>${htmlEsc(it.date)}</td><td>${htmlEsc(it.stage.ifBlank { "-" })}</td><td>${htmlEsc(it.remarks.ifBlank { "-" })}</td></tr>"
        }.ifEmpty { "<tr><td colspan='3' style='text-align:center'>No history entries.</td></tr>" }
        // Disposed On falls back to lastDate when blank, and to a dash when both are blank.
        val summary = "<table><thead><tr><th>Case Title</th><th>Court</th><th>Type</th><th>Disposal Remarks</th><th>Disposed On</th><th>Remarks</th></tr></thead><tbody>" +
            "<tr><td><b>${htmlEsc(c.title)}</b><br/><small>${htmlEsc(c.crimeNo.ifBlank { "-" })} | ${htmlEsc(c.caseNo)}</small></td>" +
            "<td>${htmlEsc(c.courtName)}</td><td>${htmlEsc(c.caseType)}</td>" +
            "<td>${htmlEsc(c.disposalRemarks.ifBlank { "-" })}</td>" +
            "<td>${htmlEsc(c.disposedOn.ifBlank { c.lastDate }.ifBlank { "-" })}</td>" +
            "<td>${htmlEsc(c.remarks.ifBlank { "-" })}</td></tr></tbody></table>"
        val body = summary +
            "<h3>Case Diary / History</h3>" +
            "<table><thead><tr><th>Date</th><th>Stage</th><th>Remarks</th></tr></thead><tbody>$hist</tbody></table>"
        // The page title is fixed, whatever the caller's screen title.
        return page(member, "Disposed Case Summary", body, contact)
    }
}
