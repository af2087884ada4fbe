/*
 * Click handler that passes the case's id to the diary callback.
 */
package pk.fentelor.diary.ui

import pk.fentelor.diary.data.CaseItem

internal class DiaryCaseAction(private val onDiary: (String) -> Unit, private val item: CaseItem) : () -> Unit {
    override fun invoke() = onDiary(item.id)
}
