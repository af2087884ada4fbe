package pk.fentelor.diary.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import pk.fentelor.diary.util.C

@Composable
fun ColumnScope.CaseCardContent(filters: CaseFilters, model: AppViewModel) {
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Every keystroke writes the search text straight into filters.
        OutlinedTextField(filters.search, { filters.search = it }, Modifier.fillMaxWidth(), label = { Text("Search") }, leadingIcon = { Icon(Icons.Default.Search, null) }, singleLine = true)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // The empty entry comes first and means no type filter. It is shown as "All Case
            // Types".
            Dropdown("Case Type", listOf("") + C.CASE_TYPES, filters.type, { filters.type = it }, Modifier.weight(1f)) { if (it.isEmpty()) "All Case Types" else it }
            // Picking any status, including "All", also clears the date filter.
            Dropdown("Status", listOf("", "Running", "Disposed"), filters.status, { filters.status = it; filters.date = null }, Modifier.weight(1f)) { if (it.isEmpty()) "All Statuses" else it }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            FilterChip(filters.trash, { filters.trash = !filters.trash }, { Text(if (model.tr) "ردی ٹوکری" else "Trash") }, leadingIcon = { Icon(Icons.Default.Delete, null) })
            // This chip is shown only while a date is set. Tapping it clears the date, which
            // removes the chip.
            if (filters.date != null) FilterChip(true, { filters.date = null }, { Text(if (model.tr) "تاریخ: ${Formats.display(filters.date)} ×" else "Date: ${Formats.display(filters.date)} ×") }, trailingIcon = { Icon(Icons.Default.Check, null) })
        }
    }
}
