package pk.fentelor.diary.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Alarm
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import pk.fentelor.diary.data.CaseItem
import pk.fentelor.diary.util.hasActiveAlarm

internal class CaseAlarmIcon(private val c: CaseItem):@Composable (() -> Unit) {
	@Composable
	override fun invoke() {
		// Tint is GoldDark while hasActiveAlarm(c) holds and gray otherwise. The icon itself never
		// changes.
		Icon(
			imageVector = Icons.Filled.Alarm,
			contentDescription = "Alarm",
			tint = if (hasActiveAlarm(c)) GoldDark else Color.Gray
		)
	}
}
