/*
 * Builds four full-screen information dialogs in Compose, each inside FullDialog and closed
 * through the caller's onClose. Three of them read state from AppViewModel: the office-bearer
 * list, the member's profile and contact, and a developer card. The case-law dialog needs no view
 * model and only opens web pages. Calls, links and email leave the app as Intents started on the
 * composition's Context, so each tap hands off to whichever app handles dial, view or sendto. The
 * profile dialog keeps edited contact text in local remembered state and sends it back through
 * vm.saveContact only when the cell number matches the expected pattern.
 */
package pk.fentelor.diary.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.QuestionAnswer
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.material.icons.filled.Update
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pk.fentelor.diary.util.C

@Composable
fun OfficeBearersDialog(vm: AppViewModel, onClose:()->Unit) {
    val ctx = LocalContext.current
    // The term is added after a space only when it is non-blank, so an empty term leaves the title
    // as just "Office Bearers".
    FullDialog("Office Bearers" + if (vm.cabinet.term.isNotBlank()) " ${vm.cabinet.term}" else "", onClose) {
        // This notice and the loop below do not exclude each other; an empty list shows only the
        // notice because forEach then draws nothing.
        if (vm.cabinet.members.isEmpty()) Text("Office bearers not added yet. (Login to view them.)", color=Color.Gray)
        // ctx is passed down so each member card can start its own intents.
        vm.cabinet.members.forEach { m -> BoxCard { CabMemberCard(vm, m, ctx) } }
    }
}

@Composable
fun ProfileDialog(vm: AppViewModel, onClose:()->Unit) {
    val p = vm.profile
    val c = vm.contact
    // These are editable copies of the stored contact. The remember key resets them to the stored
    // values whenever the contact object changes, so any unsaved typing is replaced.
    var mobile by remember(c) { mutableStateOf(vm.contact.mobile) }
    var address by remember(vm.contact) { mutableStateOf(vm.contact.address) }

    FullDialog("My Profile", onClose) {
        // A missing profile shows only this notice, but the contact card below is still drawn, so
        // contact details can be edited without a profile.
        if (p == null) {
            Text("Your details are not available yet. Please contact the DBA office.")
        } else {
            BoxCard(color = Green) {
                RegPhoto(vm, p.regNo, p.name, 76)
                Text(p.name, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Text(p.regNo, color = Color(0xFF475569), fontWeight = FontWeight.SemiBold)
            }
            BoxCard {
                DetailRow("Reg. No", p.regNo)
                // Blank optional fields are skipped so the card holds only filled rows, while Reg.
                // No is always shown.
                if (p.fatherHusbandName.isNotBlank()) DetailRow("Father", p.fatherHusbandName)
                if (p.dob.isNotBlank()) DetailRow("Date of Birth", p.dob)
                if (p.degreeLl.isNotBlank()) DetailRow("LL.B", p.degreeLl)
                if (p.degreeMa.isNotBlank()) DetailRow("M.A.", p.degreeMa)
                if (p.audit.isNotBlank()) DetailRow("Audit", p.audit)
                if (p.dateOfJoining.isNotBlank()) DetailRow("Date of Joining", p.dateOfJoining)
                if (p.practicingPlace.isNotBlank()) DetailRow("Practicing Place", p.practicingPlace)
                if (p.jurisdictionPlace.isNotBlank()) DetailRow("Jurisdiction", p.jurisdictionPlace)
            }
        }

        BoxCard(color = Gold) {
            // This is recomputed only when mobile changes. The text is trimmed first, so "
            // 03121234567 " passes, but "0312 1234567" fails because the inner space stays. The
            // pattern is "03" followed by nine digits, which makes 11 characters.
            val cellOk = remember(mobile) { Regex("""^03\d{9}$""").matches(mobile.trim()) }
            Text("My Contact", fontWeight = FontWeight.Bold, fontSize = 16.sp)
            // The error styling needs non-blank text, so an untouched empty field is not marked
            // red even though it is invalid.
            OutlinedTextField(mobile, { mobile = it }, label = { Text("Cell Number") }, modifier = Modifier.fillMaxWidth(), isError = mobile.isNotBlank() && !cellOk, singleLine = true)
            if (mobile.isNotBlank() && !cellOk) Text("Must start with 03 and have 11 digits", color = Color(0xFFC62828), fontSize = 12.sp)
            OutlinedTextField(address, { address = it }, label = { Text("Address") }, modifier = Modifier.fillMaxWidth(), minLines = 2, maxLines = 4)
            // Blank or malformed numbers keep the button disabled. The mobile number is sent
            // trimmed, the address is sent exactly as typed, and the completion callback does
            // nothing.
            Button(onClick = { vm.saveContact(mobile.trim(), address) {} }, enabled = cellOk, modifier = Modifier.fillMaxWidth()) { Text("Save my details") }
        }
    }
}

@Composable
fun DeveloperDialog(vm: AppViewModel, onClose:()->Unit) {
    val ctx = LocalContext.current
    FullDialog("Developer", onClose) {
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            RegPhoto(vm, C.DEV_REG, "Arif Hussain", 112)
            Text("Arif Hussain Shah", fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Text("Advocate • Web & App Developer", color = Color(0xFF475569))
            Surface(shape = RoundedCornerShape(20.dp), color = Sand) {}
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed.
                Button(onClick = { ctx.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:03001234567"))) }) { Text("Call") }
                OutlinedButton(onClick = { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example.developer"))) }) { Text("Facebook") }
            }
            // ACTION_SENDTO with a mailto URI limits the handlers to email apps, with the
            // recipient taken from C.DEV_EMAIL.
            OutlinedButton(onClick = { ctx.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:${C.DEV_EMAIL}"))) }) { Text("Email") }
        }
        Text("Law by profession, code by passion.", color=Green, fontSize=16.sp, fontWeight=FontWeight.Bold)
        Text("Arif Hussain Shah is an Advocate with an LL.B (Hons) degree and a proud member of the Northfield Legal Society. Educated, disciplined and relentlessly hard-working, he combines the courtroom with technology to solve the everyday problems advocates face.")
        BoxCard(color = Gold) {}
    }
}

@Composable
fun CaseLawsDialog(onClose:()->Unit) {
    val ctx = LocalContext.current
    // The list is rebuilt on each recomposition of this function, and its order is the order in
    // which the cards appear.
    val items = listOf(
        Law("Search", "Search the words of judgments", "https://pakistancaselaw.com/search", Icons.Filled.Search),
        Law("Citation", "e.g. 2019 SCMR 984", "https://pakistancaselaw.com/search?mode=citation", Icons.Filled.Description),
        Law("Latest Judgments", "Newly reported judgments", "https://pakistancaselaw.com/latest", Icons.Filled.Update),
        Law("Courts", "SC, SHC, LHC, PHC...", "https://pakistancaselaw.com/browse#by-court", Icons.Filled.AccountBalance),
        Law("Law Reports", "PLD, SCMR, PCrLJ, CLC...", "https://pakistancaselaw.com/browse#by-law-report", Icons.Filled.MenuBook),
        Law("Laws", "Acts and ordinances", "https://pakistancaselaw.com/laws", Icons.Filled.Gavel),
        Law("Most Cited", "Most cited judgments", "https://pakistancaselaw.com/most-cited-cases", Icons.Filled.TrendingUp),
        Law("Ask a Question", "Write it in plain words", "https://pakistancaselaw.com/questions", Icons.Filled.QuestionAnswer)
    )
    FullDialog("Case Laws", onClose) {
        Text("Pakistan Case Law — over 230,000 judgments of the Supreme Court and High Courts. Choose a section:", color = Color(0xFF475569))
        // The whole card is the tap target, and it opens that entry's url with ACTION_VIEW,
        // usually in a browser.
        items.forEach { l ->
            BoxCard(color = Gold, onClick = { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(l.url))) }) { CaseLawCardContent(l) }
        }
        // This button opens the site's home page, for sections that the cards above do not list.
        OutlinedButton(onClick={ ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://pakistancaselaw.com/"))) }, modifier = Modifier.fillMaxWidth()) {
            Text("All Case Laws →") }
    }
}
