/*
 * Turns a per-case content-type function into an index lookup over the given case list.
 */
package pk.fentelor.diary.ui

import pk.fentelor.diary.data.CaseItem

private class DashboardItemContentType(
    private val contentType: (CaseItem) -> Any?,
    private val items: List<CaseItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
