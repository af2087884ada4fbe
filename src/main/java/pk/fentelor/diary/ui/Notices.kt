/*
 * Shows the notices dialog and the cards inside it. On open it asks the view model to load notices
 * if they are not loaded yet. It moves the notice matching initialId to the top and passes the
 * list to markNoticesRead once the notices are loaded. Each card shows a title, an optional date,
 * the body text and an optional image. noticeText turns the body's light markup into an
 * AnnotatedString: it first builds the plain text while recording span ranges, then applies those
 * spans.
 */
package pk.fentelor.diary.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import pk.fentelor.diary.data.NoticeItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Zero or negative timestamps give an empty string, which makes NoticeCard skip the date line.
 * Other values are formatted as day, short month, year and 12-hour time in the device's default
 * locale and time zone.
 */
private fun noticeDate(ms: Long): String {
    if (ms <= 0L) return ""
    return SimpleDateFormat("dd MMM yyyy, h:mm a", Locale.getDefault()).format(Date(ms))
}

/** Render very small markdown subset: # heading, **bold**, ==highlight== */
private fun noticeText(raw: String): AnnotatedString {
    val lines = raw.split('\n')
    val builder = StringBuilder()
    val styles = mutableListOf<Triple<Int, Int, SpanStyle>>()
    lines.forEachIndexed { li, lineRaw ->
        var line = lineRaw
        // Puts back the newline removed by split, so recorded offsets match positions in the final
        // text.
        if (li > 0) builder.append('\n')
        // Only an exact "# " prefix makes a heading, so "## x" and "#x" stay plain text.
        val headingLevel = if (line.startsWith("# ")) 1 else 0
        if (headingLevel == 1) line = line.substring(2)
        val lineStart = builder.length
        var i = 0
        while (i < line.length) {
            val boldAt = line.indexOf("**", i)
            val markAt = line.indexOf("==", i)
            // Takes whichever marker comes first, or -1 if neither occurs. In "a ==b== **c**" the
            // highlight at index 2 is handled before the bold at index 8.
            val next = listOf(boldAt, markAt).filter { it >= 0 }.minOrNull() ?: -1
            if (next < 0) {
                builder.append(line.substring(i)); break
            }
            builder.append(line.substring(i, next))
            val marker = if (next == boldAt) "**" else "=="
            // Markers do not nest, because the inner text is copied unparsed. "**a ==b== c**"
            // bolds "a ==b== c" and keeps the == signs as literal text.
            val close = line.indexOf(marker, next + 2)
            if (close < 0) {
                // An opener with no matching closer is kept as literal text, along with the rest
                // of the line.
                builder.append(line.substring(next)); break
            }
            // The span covers only the inner text, not the markers. For "x **hi** y" the builder
            // holds "x " (length 2), so the bold span is 2..4.
            val start = builder.length
            builder.append(line.substring(next + 2, close))
            styles.add(Triple(start, builder.length, if (marker == "**") SpanStyle(fontWeight = FontWeight.Bold) else SpanStyle(background = Sand)))
            i = close + 2
        }
        // The heading span covers the whole line after the "# " prefix, on top of any inline spans
        // inside it.
        if (headingLevel == 1) styles.add(Triple(lineStart, builder.length, SpanStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold, color = Green)))
    }
    return buildAnnotatedString {
        append(builder.toString())
        // Styles are applied only after all the text is appended, because the recorded offsets
        // refer to the finished string.
        styles.forEach { (s, e, st) -> addStyle(st, s, e) }
    }
}

@Composable
fun NoticesDialog(vm: AppViewModel, initialId: String?, onClose: () -> Unit) {
    LaunchedEffect(vm.noticesLoaded) { if (!vm.noticesLoaded) vm.loadNotices() }
    val list = remember(vm.notices, initialId) {
        val all = vm.notices
        // Comparing b's flag to a's puts the matching notice first (true sorts above false). The
        // stable sort keeps the others in order: ids [x, y, z] with initialId y become [y, x, z].
        if (!initialId.isNullOrBlank()) all.sortedWith { a, b -> (b.id == initialId).compareTo(a.id == initialId) } else all
    }
    // Snapshot which were unread when opened so they stay highlighted until closed.
    val unreadAtOpen = remember(list) { list.filter { it.id !in vm.readNoticeIds }.map { it.id }.toSet() }
    // The effect is keyed on the list size and uid, so it runs again when the count or the user
    // changes, not when content changes at the same size.
    LaunchedEffect(list.size, vm.uid) {
        if (vm.noticesLoaded && list.isNotEmpty()) vm.markNoticesRead(list)
    }
    FullDialog(title = "NLS Notices & Updates", onDismiss = onClose) {
        Text("Official notices and invitations from the Northfield Legal Society.", color = Color(0xFF475569), fontSize = 12.5.sp)
        if (!vm.noticesLoaded) {
            Row(Modifier.fillMaxWidth().padding(20.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(Modifier.size(22.dp), strokeWidth = 2.dp); Spacer(Modifier.width(10.dp)); Text("Loading notices...")
            }
        } else if (list.isEmpty()) {
            Text("No notices yet.", color = Color.Gray)
        } else {
            list.forEach { item -> NoticeCard(item, isNew = item.id in unreadAtOpen) }
        }
    }
}

@Composable
private fun NoticeCard(item: NoticeItem, isNew: Boolean) {
    BoxCard(color = if (isNew) Gold else Green) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Untitled notices get a fallback title, and only the untitled members-only one is
            // drawn in GoldDark.
            Text(item.title.ifBlank { if (item.public) "NLS Notice" else "Members Only" },
                color = if (item.title.isBlank() && !item.public) GoldDark else Green,
                fontSize = 16.sp, fontWeight = FontWeight.Bold)
            val date = noticeDate(item.createdMs)
            if (date.isNotBlank()) Text(date, color = Color.Gray, fontSize = 11.sp)
            if (item.text.isNotBlank()) {
                Text(noticeText(item.text), color = Color(0xFF1E293B), fontSize = 14.sp, lineHeight = 21.sp)
            }
            // The prefix test also accepts https. Any other value shows no image.
            if (item.imageUrl.startsWith("http")) {
                AsyncImage(
                    model = item.imageUrl,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp)),
                    contentScale = ContentScale.FillWidth
                )
            }
        }
    }
}
