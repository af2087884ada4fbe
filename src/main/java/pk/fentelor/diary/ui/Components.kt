/*
 * Shared building blocks for the screens: date display, cards, a full-screen dialog, text,
 * dropdown and date fields, avatars, and member, case and law rows. The fields take their value
 * from the caller and report edits through a callback. They keep only small UI flags, such as an
 * open menu or a visible picker, as remembered state. DateField converts between yyyy-MM-dd text
 * and picker millis through Dates. RegPhoto fetches a photo URL from the view model in a coroutine
 * and hands it to Avatar, which falls back to initials until a URL arrives.
 */
package pk.fentelor.diary.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import pk.fentelor.diary.R
import pk.fentelor.diary.data.CabMember
import pk.fentelor.diary.data.CaseItem
import pk.fentelor.diary.util.Dates
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Date strings as the screens show them. */
object Formats {
    /**
     * Locale.US fixes the month names, so "MMM" gives "Dec" whatever the device language is.
     */
    private val shown = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US)

    /** yyyy-MM-dd as "16 Dec 2026"; blank or unparseable text is shown as it is. */
    fun display(date: String?): String = try { LocalDate.parse(date).format(shown) } catch (_: Exception) { date.orEmpty() }
}

/**
 * Shows the logo drawable cropped to a circle that is size dp across.
 */
@Composable
fun BarLogo(size: Int) {
    Image(painterResource(R.drawable.logo), "DBA logo", Modifier.size(size.dp).clip(CircleShape), contentScale = ContentScale.Crop)
}

/** A white card with a [color] stripe on its left edge; clickable when [onClick] is given. */
@Composable
fun BoxCard(modifier: Modifier = Modifier, color: Color = Green, onClick: (() -> Unit)? = null, content: @Composable ColumnScope.() -> Unit) {
    val shape = RoundedCornerShape(14.dp)
    // The border and shadow belong to the surface, so the stripe and the padding are drawn inside
    // its rounded shape.
    Surface(modifier.fillMaxWidth(), shape = shape, color = Color.White, border = BorderStroke(1.dp, BoxBorder), shadowElevation = 2.dp) {
        // Clickable is applied before the padding, so taps on the padded margin count as well. The
        // start padding of 17dp is the 5dp stripe plus the 12dp used on the other sides.
        Column(
            Modifier
                .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
                .drawBehind { drawRect(color, size = Size(5.dp.toPx(), size.height)) }
                .padding(start = 17.dp, top = 12.dp, end = 12.dp, bottom = 12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            content = content
        )
    }
}

/** A full-screen dialog with a title bar and a close button over a scrolling column. */
@Composable
fun FullDialog(title: String, onDismiss: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // Turning off the platform default width lets the surface fill the whole screen.
    Dialog(onDismiss, DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxSize(), color = Cream) {
            Column {
                Row(Modifier.fillMaxWidth().background(Green).padding(start = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(title, Modifier.weight(1f), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    // The close button calls the same onDismiss that back and outside taps use.
                    IconButton(onDismiss) { Icon(Icons.Default.Close, "Close", tint = Color.White) }
                }
                // Only the content column scrolls, so the title bar stays fixed above it.
                Column(Modifier.verticalScroll(rememberScrollState()).padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp), content = content)
            }
        }
    }
}

/**
 * A full-width outlined field; isPassword overrides keyboardType with the password keyboard and
 * masks the text.
 */
@Composable
fun Field(
    label: String, value: String, onChange: (String) -> Unit, keyboardType: KeyboardType = KeyboardType.Text,
    isPassword: Boolean = false, singleLine: Boolean = true, minLines: Int = 1,
) {
    OutlinedTextField(
        value, onChange, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = singleLine, minLines = minLines,
        keyboardOptions = KeyboardOptions(keyboardType = if (isPassword) KeyboardType.Password else keyboardType),
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
    )
}

@Composable
fun DetailRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth()) {
        // The label takes 40% of the row's width and the value the other 60%.
        Text(label, Modifier.weight(0.4f), color = Color(0xFF475569), fontSize = 13.sp)
        Text(value, Modifier.weight(0.6f), fontWeight = FontWeight.SemiBold, fontSize = 14.sp)
    }
}

@Composable
fun SectionHeader(text: String) {
    Text(text, color = Green, fontSize = 16.sp, fontWeight = FontWeight.Bold)
}

/** A read-only field that opens a menu of [options]; [display] gives each option's label. */
@Composable
fun Dropdown(label: String, options: List<String>, value: String, onSelect: (String) -> Unit, modifier: Modifier = Modifier, display: (String) -> String = { it }) {
    // Whether the option menu is showing.
    var open by remember { mutableStateOf(false) }
    Box(modifier.fillMaxWidth()) {
        // The field is read-only and its change callback does nothing, so the value changes only
        // through onSelect.
        OutlinedTextField(display(value), {}, Modifier.fillMaxWidth(), readOnly = true, label = { Text(label) },
            trailingIcon = { Icon(Icons.Default.ArrowDropDown, null) })
        // This box covers the field, so a tap anywhere on it opens the menu.
        Box(Modifier.matchParentSize().clickable { open = true })
        DropdownMenu(open, { open = false }) {
            // The menu shows display(o), but onSelect receives the raw option. Choosing an option
            // also closes the menu.
            options.forEach { o -> DropdownMenuItem(text = { Text(display(o)) }, onClick = { onSelect(o); open = false }) }
        }
    }
}

/** A yyyy-MM-dd field with a date picker; with [allowManual] false only the picker sets it. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DateField(label: String, value: String, onChange: (String) -> Unit, allowManual: Boolean = true) {
    var picking by remember { mutableStateOf(false) }
    // With allowManual false, typing is ignored and the field is read-only, so only the picker
    // changes the value.
    OutlinedTextField(value, { if (allowManual) onChange(it) }, Modifier.fillMaxWidth(), readOnly = !allowManual, singleLine = true,
        label = { Text(label) }, placeholder = { Text("yyyy-mm-dd") },
        trailingIcon = { IconButton({ picking = true }) { Icon(Icons.Default.CalendarMonth, "Pick $label") } })
    if (picking) {
        // The picker starts at the field's current text, converted by Dates.toPickerMillis.
        val state = rememberDatePickerState(Dates.toPickerMillis(value))
        // OK reports a date only when the picker has a selection, converting it back to text with
        // fromPickerMillis. Both buttons close the picker.
        DatePickerDialog({ picking = false }, confirmButton = {
            TextButton({ state.selectedDateMillis?.let { onChange(Dates.fromPickerMillis(it)) }; picking = false }) { Text("OK") }
        }, dismissButton = { TextButton({ picking = false }) { Text("Cancel") } }) { DatePicker(state) }
    }
}

/** The member's photo when [url] is given, else the initials of [name] on a gold disc. */
@Composable
fun Avatar(url: String?, name: String, size: Int) {
    val mod = Modifier.size(size.dp).clip(CircleShape)
    // A null or blank url falls through to the initials disc.
    if (!url.isNullOrBlank()) {
        AsyncImage(url, name, mod, contentScale = ContentScale.Crop)
    } else Box(mod.background(Gold), contentAlignment = Alignment.Center) {
        // The name is split on whitespace, the first two words are kept and their first letters
        // are uppercased. "ali raza khan" gives "AR", "Ali" gives "A", and a blank name gives an
        // empty string.
        val initials = name.split(Regex("\\s+")).filter { it.isNotBlank() }.take(2).joinToString("") { it.take(1).uppercase() }
        // The text size scales with the disc, so a size of 56 gives about 21.5 sp.
        Text(initials, color = DarkGreen, fontSize = (size / 2.6).sp, fontWeight = FontWeight.Bold)
    }
}

/** Photo of the member with Reg No [reg], looked up through the view model's cache. */
@Composable
fun RegPhoto(vm: AppViewModel, reg: String, name: String, size: Int) {
    // Keying on reg resets url to null for a new member, so initials show until the lookup
    // returns.
    var url by remember(reg) { mutableStateOf<String?>(null) }
    // The lookup runs once per reg value and is restarted if reg changes.
    LaunchedEffect(reg) { url = vm.photoFor(reg) }
    Avatar(url, name, size)
}

@Composable
fun CabMemberCard(vm: AppViewModel, m: CabMember, ctx: Context) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        RegPhoto(vm, m.reg, m.name, 56)
        Spacer(Modifier.width(12.dp))
        Column {
            Text(m.post, color = GoldDark, fontWeight = FontWeight.Bold, fontSize = 13.sp)
            Text(m.name, fontWeight = FontWeight.Bold, fontSize = 16.sp)
            // The Reg No line is hidden when reg is blank.
            if (m.reg.isNotBlank()) Text("Reg No: ${m.reg}", color = Color(0xFF475569), fontSize = 12.sp)
            // Phones are split on commas or slashes, trimmed and stripped of empty parts, and each
            // one becomes a button that opens the dialer. "0300-1111, 0301-2222/0302-3333" gives
            // three buttons.
            m.phones.split(',', '/').map { it.trim() }.filter { it.isNotEmpty() }.forEach { p ->
                TextButton({ ctx.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$p"))) }) { Text(p) }
            }
        }
    }
}

/** A compact case summary that opens the case. */
@Composable
fun CaseRow(c: CaseItem, onOpen: (String) -> Unit) {
    // Running cases get a green stripe and every other status a gray one.
    BoxCard(color = if (c.status == "Running") Green else Color.Gray, onClick = { onOpen(c.id) }) {
        Text(c.title, fontWeight = FontWeight.Bold, fontSize = 15.sp)
        Text("Case No: ${c.caseNo} • ${c.courtName}", color = Color(0xFF475569), fontSize = 13.sp)
        // The next-date line appears only when a next date is set.
        if (c.nextDate.isNotBlank()) Text("Next: ${Formats.display(c.nextDate)}", color = GoldDark, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
internal fun CaseLawCardContent(l: Law) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The law's icon sits at the left, with its title and subtitle stacked to the right.
        Icon(l.icon, null, tint = GoldDark, modifier = Modifier.size(30.dp))
        Spacer(Modifier.width(12.dp))
        Column {
            Text(l.title, fontWeight = FontWeight.Bold, fontSize = 15.sp, color = Green)
            Text(l.sub, color = Color(0xFF475569), fontSize = 12.sp)
        }
    }
}
