/*
 * Builds the dashboard as one scrolling column: a tappable welcome card for the member, a resume
 * section, then up to ten running cases. All data comes from AppViewModel, and taps go out through
 * the callbacks DashboardScreen receives. metricColor and metricIcon map the same string keys to a
 * color and an icon. The welcome card uses shownName to pick the name it displays.
 */
package pk.fentelor.diary.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.Today
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pk.fentelor.diary.util.sortByDate

/**
 * Matching is exact and case-sensitive. Any other key, including a misspelled one, falls through
 * to Danger. Keep these keys aligned with metricIcon.
 */
internal fun metricColor(k: String) = when (k) {
    "total" -> Green
    "running" -> Color(0xFF2E8B57)
    "disposed" -> Color(0xFFC0665C)
    "upcoming" -> Color(0xFF3B6FC4)
    "today" -> Color(0xFFD49A1E)
    else -> Danger
}

/**
 * Uses the same five keys as metricColor, and any unmatched key gets the Warning icon.
 */
internal fun metricIcon(k: String) = when (k) {
    "total" -> Icons.Default.FolderOpen
    "running" -> Icons.Default.Gavel
    "disposed" -> Icons.Default.CheckCircle
    "upcoming" -> Icons.Default.Event
    "today" -> Icons.Default.Today
    else -> Icons.Default.Warning
}

/** The member's name as the welcome card and the prints show it. */
internal fun shownName(vm: AppViewModel): String {
    // A profile name that is null, empty or whitespace only falls back to memberName. For example,
    // a profile name of "  " shows memberName instead.
    return vm.profile?.name?.takeIf { it.isNotBlank() } ?: vm.memberName
}

// Welcome card with avatar and gradient background
@Composable
fun WelcomeCard(vm: AppViewModel, onClick: () -> Unit) {
    // A missing profile or gender becomes "" here, so neither prefix below matches it.
    val gender = vm.profile?.gender.orEmpty().trim().lowercase()
    // Only the first letter of the trimmed, lowercased gender is checked. "Female" becomes
    // "female" and gives "Ms.". isDev only adds "Mr." when the gender does not start with "f".
    val title = when {
        gender.startsWith("f") -> "Ms."
        gender.startsWith("m") || vm.isDev -> "Mr."
        else -> ""
    }
    val name = shownName(vm)

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() },
        shape = RoundedCornerShape(18.dp),
        color = Green,
        shadowElevation = 4.dp
    ) {
        // The gradient is painted over the Surface's flat Green, so Green shows only where the
        // gradient leaves gaps.
        Row(
            modifier = Modifier
                .background(Brush.linearGradient(listOf(Green, DarkGreen)))
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Avatar(vm.photoUrl, name, 72)
            Spacer(Modifier.width(14.dp))
            // weight(1f) gives the text all the width left after the avatar and the spacer.
            Column(Modifier.weight(1f)) {
                Text(
                    "RESPECTED MEMBER",
                    color = Gold, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.5.sp
                )
                // trim drops the leading space when title is empty, so " Ali" renders as "Ali".
                Text(
                    "$title $name".trim(),
                    color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    "Here is your own Cases Diary — every case, hearing date and diary entry, organised and always at hand.",
                    color = Sand, fontSize = 12.5.sp, lineHeight = 17.sp
                )
            }
        }
    }
}

/**
 * The running list keeps only cases whose status is exactly "Running". sortByDate runs before
 * take(10), so the ten shown are the first ten in that function's order.
 */
@Composable
fun DashboardScreen(model: AppViewModel, onMetric: (String) -> Unit, onOpen: (String) -> Unit, onProfile: () -> Unit) {
    // Only running cases
    val runningOnly = sortByDate(model.allCases.filter { it.status == "Running" }).take(10)

    LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Welcome
        item { WelcomeCard(model, onProfile) }

        // Resume working
        item { ResumeSection(model, onMetric) }

        // Previous Running Cases (label + list)
        item {
            Text(
                "Previous Running Cases",
                fontWeight = FontWeight.Bold,
                fontSize = 16.sp,
                modifier = Modifier.padding(vertical = 4.dp)
            )
        }
        // While cases are loading, only the loading text shows and the empty-list hint is held
        // back. The items call below still runs whatever this flag says.
        if (!model.casesLoaded) {
            item { Text("Loading cases…", color = Muted) }
        } else if (runningOnly.isEmpty()) {
            item { Text("No running cases found. Tap the menu (☰) → Sync now to load your cases and diaries.", color = Muted) }
        }
        // Case ids serve as lazy-list keys, and Compose requires keys to be unique, so duplicate
        // ids among these cases would fail at runtime.
        items(runningOnly, key = { it.id }) { c -> CaseRow(c, onOpen) }
    }
}
