/*
 * Draws four bottom-bar items that share one tab index, from 0 for Home to 3 for Add; each item is
 * selected while that index equals its own number. The Cases and Add items also reset shared state
 * before they switch tabs.
 */
package pk.fentelor.diary.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Home
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * Writes straight into the tab, filters and editId holders it is given, so the changes last beyond
 * this composable.
 */
@Composable
internal fun RowScope.NavigationBarContent(
    tab: MutableIntState,
    filters: CaseFilters,
    editId: MutableState<String?>
) {
    // Selection is worked out again on each recomposition from tab.intValue, so it follows any
    // other code that writes the same state.
    NavigationBarItem(selected = tab.intValue == 0, onClick = { tab.intValue = 0 }, icon = { Icon(Icons.Default.Home, contentDescription = null) }, label = { Text("Home") })
    // The date is cleared on every tap, even when Cases is already selected.
    NavigationBarItem(selected = tab.intValue == 1, onClick = {
        // Opening the case list shows all dates
        filters.date = null
        tab.intValue = 1
    }, icon = { Icon(Icons.AutoMirrored.Filled.List, contentDescription = null) }, label = { Text("Cases") })
    NavigationBarItem(selected = tab.intValue == 2, onClick = { tab.intValue = 2 }, icon = { Icon(Icons.Default.DateRange, contentDescription = null) }, label = { Text("Calendar") })
    // Tapping Add while index 3 is already selected still sets editId to null.
    NavigationBarItem(selected = tab.intValue == 3, onClick = {
        // A new case is added, not an existing one edited
        editId.value = null
        tab.intValue = 3
    }, icon = { Icon(Icons.Default.Add, contentDescription = null) }, label = { Text("Add") })
}
