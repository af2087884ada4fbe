/*
 * Holds one app-wide observable notice id, null when none is pending.
 */
package pk.fentelor.diary.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object NoticeNav {
    var pendingId by mutableStateOf<String?>(null)
}
