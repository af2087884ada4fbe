/*
 * Draws a month calendar that shades days with running-case hearings, followed by a list of up to
 * ten upcoming hearings. CalendarScreen reads vm.allCases twice. One pass builds a set of hearing
 * dates for shading the grid cells. The other builds a filtered, sorted list for the upcoming
 * section. The shown month lives in local state ym, which only the two NavBox arrows change, and
 * the grid is rebuilt from ym on each recomposition. Tapping a day passes its date string to
 * onPickDate, and tapping an upcoming row passes the case id to onOpen.
 */
package pk.fentelor.diary.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.YearMonth
import pk.fentelor.diary.util.Dates
import pk.fentelor.diary.util.sortByDate

/**
 * Colors for the grid: cell fill, cell outline, the accent for weekday labels and today's border,
 * and the day-number text.
 */
private val CellBg = Color(0xFFF7F9F5)
private val CellBorder = Color(0xFFE0E8DB)
private val WeekGreen = Color(0xFF0A4A20)
private val Ink = Color(0xFF1E293B)

@Composable
private fun NavBox(v: ImageVector, onClick: () -> Unit) {
    val shape = RoundedCornerShape(10.dp)
    Box(
        Modifier
            .size(42.dp)
            .clip(shape)
            .background(Color.White)
            .border(1.5.dp, Color(0x590F5C2E), shape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) { Icon(v, null, tint = Green) }
}

@Composable
fun CalendarScreen(vm: AppViewModel, onPickDate: (String) -> Unit, onOpen: (String) -> Unit) {
    // The month starts at the current month. It changes only through the arrow buttons, and each
    // change redraws the whole grid.
    var ym by remember { mutableStateOf(YearMonth.now()) }
    // The set is rebuilt only when vm.allCases changes by equality. Only cases with status
    // "Running" and a non-blank nextDate count, and several cases on one day collapse into a
    // single entry.
    val hearing = remember(vm.allCases) {
        vm.allCases
            .filter { it.status == "Running" && it.nextDate.isNotBlank() }
            .map { it.nextDate }
            .toSet()
    }
    // today is compared with nextDate as plain strings. The >= filter below orders dates correctly
    // only because both sides are zero-padded year-month-day, so "2024-03-09" sorts before
    // "2024-03-10".
    val today = Dates.today()
    // This list is not remembered, so it is refiltered and resorted on every recomposition.
    // Today's hearings are kept, past ones are dropped, and sorting happens before take(10), so
    // the result is the ten earliest.
    val upcoming = sortByDate(vm.allCases
        .filter { it.status == "Running" && it.nextDate.isNotBlank() && it.nextDate >= today })
        .take(10)
    val firstDay = ym.atDay(1)
    // DayOfWeek.value runs from 1 for Monday to 7 for Sunday, so % 7 gives Sunday 0 through
    // Saturday 6. For example, a month starting on Wednesday (value 3) gets three blank cells
    // before day 1.
    val leading = firstDay.dayOfWeek.value % 7 // Sunday=0
    val cells: List<Int?> = List(leading) { null } + (1..ym.lengthOfMonth()).toList()
    // This splits the cells into weeks and pads the last week with nulls. For example, a 31-day
    // month starting on Saturday has 6 blanks plus 31 days, which is 37 cells. That makes five
    // full rows, and the sixth row holds 2 days plus 5 nulls.
    val rows = cells.chunked(7).map { it + List(7 - it.size) { null } }

    LazyColumn(
        contentPadding = PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Calendar
        item {
            BoxCard {
                Column {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Row(
                            Modifier
                                .weight(1f)
                                .background(wash, RoundedCornerShape(12.dp))
                                .padding(horizontal = 14.dp, vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(Icons.Filled.CalendarMonth, null, tint = WeekGreen, modifier = Modifier.size(32.dp))
                            Spacer(Modifier.width(10.dp))
                            Text("${Dates.monthName(ym.monthValue)} ${ym.year}",
                                fontWeight = FontWeight.SemiBold, fontSize = 20.sp, color = Ink)
                        }
                        Spacer(Modifier.width(6.dp))
                        // minusMonths and plusMonths handle the year change, so going back from
                        // January 2024 gives December 2023.
                        NavBox(Icons.Filled.ChevronLeft) { ym = ym.minusMonths(1) }
                        Spacer(Modifier.width(6.dp))
                        NavBox(Icons.Filled.ChevronRight) { ym = ym.plusMonths(1) }
                    }
                    Spacer(Modifier.height(8.dp))
                    Row(Modifier.fillMaxWidth()) {
                        // These labels must start on Sunday to match the % 7 offset used for the
                        // leading blanks.
                        listOf("SUN","MON","TUE","WED","THU","FRI","SAT").forEach { d ->
                            Text(d, modifier = Modifier.weight(1f), textAlign = TextAlign.Center,
                                fontWeight = FontWeight.Bold, fontSize = 13.sp, color = WeekGreen)
                        }
                    }
                    Spacer(Modifier.height(6.dp))

                    rows.forEach { week ->
                        Row(Modifier.fillMaxWidth()) {
                            week.forEach { day ->
                                if (day == null) {
                                    // An empty box with the same weight and height keeps the seven
                                    // columns and the row height aligned.
                                    Box(Modifier.weight(1f).height(66.dp))
                                } else {
                                    // This key is in the same yyyy-MM-dd form as nextDate and
                                    // Dates.today(), so the hearing lookup and the today check
                                    // match.
                                    val iso = "%04d-%02d-%02d".format(ym.year, ym.monthValue, day)
                                    val isHearing = iso in hearing
                                    val isToday = iso == today
                                    Box(
                                        Modifier
                                            .weight(1f)
                                            .height(66.dp)
                                            .padding(3.dp)
                                            .background(if (isHearing) Green else CellBg, shape = RoundedCornerShape(6.dp))
                                            .border(
                                                if (isToday) 2.dp else 1.dp,
                                                if (isToday) WeekGreen else CellBorder,
                                                RoundedCornerShape(6.dp)
                                            )
                                            .clickable { onPickDate(iso) },
                                        contentAlignment = Alignment.Center
                                    ) {
                                        Text(
                                            day.toString(),
                                            fontWeight = FontWeight.Bold,
                                            fontSize = 16.sp,
                                            color = if (isHearing) Color.White else Ink
                                        )
                                    }
                                }
                            }
                        }
                    }
                    Spacer(Modifier.height(6.dp))
                    Text(
                        "Green highlighted dates have running cases. Tap any date to see cases scheduled for that day.",
                        fontSize = 12.sp,
                        color = LightGray
                    )
                }
            }
        }

        // Upcoming
        item {
            BoxCard {
                Column {
                    // The section title is its own lazy item, so it shows even when there are no
                    // upcoming cases.
                    SectionHeader("Upcoming Cases (Next 10)")
                    Spacer(Modifier.height(6.dp))
                }
            }
        }
        // The empty-state card appears only when the filter leaves no running cases dated today or
        // later.
        if (upcoming.isEmpty()) {
            item {
                BoxCard {
                    Text("No upcoming scheduled cases.", color = LightGray)
                }
            }
        }
        // Keying rows by case id keeps each row's identity when the sort order changes. The ids
        // must be unique, because LazyColumn rejects duplicate keys.
        items(upcoming, key = { it.id }) { c ->
            CaseRow(c) { onOpen(c.id) }
        }
    }
}
