/*
 * Wraps the case filter panel in a BoxCard so it can be placed as one item of a lazy list.
 */
package pk.fentelor.diary.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
fun LazyItemScope.CaseFiltersItem(filters: CaseFilters, model: AppViewModel) {
    BoxCard { CaseFiltersContent(filters, model) }
}
