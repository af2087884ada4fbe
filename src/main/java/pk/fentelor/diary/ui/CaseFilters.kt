/*
 * Holds case filter values as Compose state, so assigning any field recomposes the composables
 * reading it.
 */
package pk.fentelor.diary.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class CaseFilters {
    var search by mutableStateOf("")
    var type by mutableStateOf("")
    var status by mutableStateOf("")
    var date by mutableStateOf<String?>(null)
    var trash by mutableStateOf(false)
}
