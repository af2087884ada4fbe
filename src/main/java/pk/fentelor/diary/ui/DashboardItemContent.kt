/*
 * Renders the case at the given index as a row whose click opens that case by its id.
 */
package pk.fentelor.diary.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import pk.fentelor.diary.data.CaseItem

@Composable
private fun LazyItemScope.DashboardItemContent(
    items: List<CaseItem>,
    index: Int,
    onOpen: (String) -> Unit,
) {
    val item = items[index]
    CaseRow(item) { onOpen(item.id) }
}
