/*
 * Turns a per-case key function into an index lookup over the given case list.
 */
package pk.fentelor.diary.ui

import pk.fentelor.diary.data.CaseItem

private class DashboardItemKey(
    private val key: (CaseItem) -> Any,
    private val items: List<CaseItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
