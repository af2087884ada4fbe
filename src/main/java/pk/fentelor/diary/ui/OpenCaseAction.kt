/*
 * Click handler that passes the case's id to the onOpen callback.
 */
package pk.fentelor.diary.ui

import pk.fentelor.diary.data.CaseItem

internal class OpenCaseAction(private val onOpen: (String) -> Unit, private val item: CaseItem) : () -> Unit {
    override fun invoke() = onOpen(item.id)
}
