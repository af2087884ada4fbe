/*
 * Click handler for permanent deletion. It does not delete anything itself; it sets the shared
 * confirm state to a ("purge", case id) pair for another part of the screen to act on.
 */
package pk.fentelor.diary.ui

import androidx.compose.runtime.MutableState
import pk.fentelor.diary.data.CaseItem

internal class PurgeCaseAction(private val item: CaseItem, private val confirm: MutableState<Pair<String, String>?>) : () -> Unit {
    override fun invoke() {
        confirm.value = "purge" to item.id
    }
}
