/*
 * Invoking it passes the held case's id to onAlarm.
 */
package pk.fentelor.diary.ui

import pk.fentelor.diary.data.CaseItem

internal class AlarmClick(private val onAlarm: (String) -> Unit, private val c: CaseItem):() -> Unit {
	override fun invoke() {
		onAlarm(c.id)
	}
}
