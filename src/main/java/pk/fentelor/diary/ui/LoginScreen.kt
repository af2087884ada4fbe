/*
 * Draws the app's entry screens with Compose: an animated splash overlay, a static maintenance
 * notice, and the login and sign-up form. The caller drives SplashScreen through two flags. hide
 * fades it out and then reports onGone, while slow only changes the status text. All of the
 * splash's motion comes from one infinite transition. LoginScreen keeps its form fields in local
 * remembered state and hands login, sign-up and password reset to AppViewModel. It reads vm.busy
 * to lock the submit button while a request runs, and passes info links back out through onInfo as
 * short string keys.
 */
package pk.fentelor.diary.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlin.math.max

// Brand colours used only by the animated splash
private val SplashGold = Color(0xFFE6CA65)
private val SplashTitle = Color(0xFFF2D77A)

/**
 * Animated splash.
 * [hide] begins a fade-out; [onGone] is called once it has faded.
 */
@Composable
fun SplashScreen(hide: Boolean, slow: Boolean, onGone: () -> Unit) {
    // The target alpha flips between 1 and 0 with hide, and this 700 ms tween is the fade that the
    // effect below waits out.
    val fade by animateFloatAsState(
        if (hide) 0f else 1f, tween(700), label = "splashFade"
    )
    // Keyed on hide, so the effect restarts whenever hide changes. Waiting 720 ms, 20 ms past the
    // 700 ms fade, lets the overlay reach zero alpha before onGone runs. If hide turns back to
    // false during the wait, the coroutine is cancelled and onGone is not called.
    LaunchedEffect(hide) {
        if (hide) {
            delay(720)
            onGone()
        }
    }
    // One infinite transition drives every looping value below, and each loops with its own
    // duration, so the motions drift in and out of step with each other.
    val inf = rememberInfiniteTransition(label = "splash")
    // Linear easing keeps the clockwise arc at constant speed, one full turn every 2600 ms, with
    // no slowdown where the value wraps from 360 back to 0.
    val spin1 by inf.animateFloat(
        0f, 360f,
        infiniteRepeatable(tween(2600, easing = LinearEasing)), label = "r1"
    )
    // The negative target turns this second arc counter-clockwise, one turn every 3800 ms.
    val spin2 by inf.animateFloat(
        0f, -360f,
        infiniteRepeatable(tween(3800, easing = LinearEasing)), label = "r2"
    )
    // Reverse mode runs the value from 0.5 to 1 and back every 1500 ms. Multiplied into the outer
    // ring's 0.28 alpha, it makes the ring breathe between 0.14 and 0.28.
    val ringPulse by inf.animateFloat(
        0.5f, 1f,
        infiniteRepeatable(tween(1500), RepeatMode.Reverse), label = "pulse"
    )
    // Ranges from 0.4 to 1 and back every 700 ms. It is used directly as the logo's alpha and,
    // once normalised below, as the logo's scale.
    val glowAlpha by inf.animateFloat(
        0.4f, 1f,
        infiniteRepeatable(tween(700), RepeatMode.Reverse), label = "blink"
    )
    // Restarts at 0 after each 1300 ms sweep instead of reversing, so the bar's highlight always
    // travels left to right.
    val progress by inf.animateFloat(
        0f, 1f,
        infiniteRepeatable(tween(1300, easing = LinearEasing)), label = "slide"
    )

    // Swallow pass-through taps so nothing underneath is interactive
    val noRipple = remember { MutableInteractionSource() }
    // alpha wraps the whole splash, so one fade value covers both background and content. The
    // clickable with indication null absorbs taps without showing a ripple.
    Box(
        Modifier
            .fillMaxSize()
            .alpha(fade)
            .clickable(interactionSource = noRipple, indication = null) {}
            // Radial green halo
            .drawBehind {
                // The base gradient is centred slightly above the middle (46% down), with a radius
                // of 0.75 of the longer side. On a 1080 by 2400 px screen it spans 1800 px, so the
                // darkest stop lies beyond the corners.
                drawRect(
                    Brush.radialGradient(
                        0f to Color(0xFF1E7A3D),
                        0.4f to Green,
                        0.72f to DarkGreen,
                        1f to Color(0xFF06301A),
                        center = Offset(size.width * 0.5f, size.height * 0.46f),
                        radius = max(size.width, size.height) * 0.75f
                    )
                )
                // A second layer lays a faint gold wash over the top-left area, fading to
                // transparent at a radius of 60% of the width.
                drawRect(
                    Brush.radialGradient(
                        listOf(Gold.copy(alpha = 0.16f), Color.Transparent),
                        center = Offset(size.width * 0.18f, size.height * 0.12f),
                        radius = size.width * 0.6f
                    )
                )
            },
        contentAlignment = Alignment.Center
    ) {
        Column(
            Modifier.padding(horizontal = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Counter-rotating arcs around the logo plate
            Box(Modifier.size(210.dp), contentAlignment = Alignment.Center) {
                // All rings share the canvas centre. In the 210 dp box the radius is 105 dp, which
                // puts the outer ring at 103 dp, the inner ring at 93 dp and the thin ring at 75
                // dp. That leaves the 118 dp plate room inside the smallest ring.
                Canvas(Modifier.fillMaxSize()) {
                    val sw = 2.dp.toPx()
                    val c = center
                    val radius = size.minDimension / 2f
                    // outer ring, pulsing
                    drawCircle(
                        Gold.copy(alpha = 0.28f * ringPulse),
                        radius - sw,
                        style = Stroke(sw)
                    )
                    // inner ring
                    val r1 = radius - 12.dp.toPx()
                    // A faint full circle marks the track the bright arc travels along.
                    drawCircle(
                        SplashGold.copy(alpha = 0.18f), r1,
                        style = Stroke(sw)
                    )
                    // bright arc orbiting clockwise
                    rotate(spin1, c) {
                        // Starts at -90 degrees (the top) and sweeps 110 degrees. rotate turns
                        // this drawing around c by spin1, so the arc moves while its track stays
                        // still.
                        drawArc(
                            SplashGold, -90f, 110f, false,
                            topLeft = Offset(c.x - r1, c.y - r1),
                            size = Size(r1 * 2, r1 * 2),
                            style = Stroke(sw * 1.5f, cap = StrokeCap.Round)
                        )
                    }
                    // thin ring with a counter-rotating arc
                    val r2 = radius - 30.dp.toPx()
                    drawCircle(Gold.copy(alpha = 0.55f), r2, style = Stroke(sw))
                    rotate(spin2, c) {
                        // Starts at 90 degrees (the bottom) with a 90-degree sweep, and spin2
                        // rotates it opposite to the bright arc.
                        drawArc(
                            Gold, 90f, 90f, false,
                            topLeft = Offset(c.x - r2, c.y - r2),
                            size = Size(r2 * 2, r2 * 2),
                            style = Stroke(sw * 1.5f, cap = StrokeCap.Round)
                        )
                    }
                }
                // Logo plate with a soft glow drawn behind it
                val pulse = (glowAlpha - 0.4f) / 0.6f
                // pulse rescales glowAlpha from 0.4..1 to 0..1, so the logo's scale of 0.92 + 0.13
                // * pulse runs from 0.92 to 1.05. At glowAlpha 0.7, pulse is 0.5 and the scale is
                // 0.985. The glow is drawn before clip, so it is not cut to the circle, and its
                // radius of 0.85 × 118 dp (about 100 dp) reaches past the plate's edge.
                Box(
                    Modifier
                        .size(118.dp)
                        .drawBehind {
                            drawCircle(
                                Brush.radialGradient(
                                    listOf(
                                        SplashGold.copy(alpha = 0.5f), Color.Transparent
                                    ),
                                    radius = size.minDimension * 0.85f
                                ),
                                radius = size.minDimension * 0.85f
                            )
                        }
                        .clip(CircleShape)
                        .background(Cream)
                        .border(3.dp, Gold, CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    // Logo blinks and gently scales with the pulse
                    Box(Modifier.alpha(glowAlpha).scale(0.92f + 0.13f * pulse)) {
                        // Size 86 leaves a margin inside the 118 dp plate and its 3 dp border.
                        BarLogo(86)
                    }
                }
            }
            Spacer(Modifier.height(30.dp))
            Text(
                "DBA TMK MEMBERS DIARY",
                color = SplashTitle,
                fontSize = 18.sp,
                fontFamily = FontFamily.Serif,
                fontWeight = FontWeight.Bold,
                letterSpacing = 2.5.sp,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(12.dp))
            Text(
                "DISTRICT BAR ASSOCIATION TANDO MUHAMMAD KHAN",
                color = Sand,
                fontSize = 11.sp,
                letterSpacing = 2.sp,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(34.dp))
            // Sweeping progress bar
            Canvas(Modifier.width(240.dp).height(3.dp).clipToBounds()) {
                // The dim full-width track is drawn first, then the moving highlight over it.
                drawRect(Sand.copy(alpha = 0.22f))
                // The highlight is 35% of the bar's width.
                val w = size.width * 0.35f
                // x runs from -w (fully off the left) to the bar width (fully off the right). On a
                // 240 dp bar w is 84 dp, so progress 0 gives x = -84 dp, 0.5 gives 78 dp and 1
                // gives 240 dp. clipToBounds hides whatever falls outside the bar.
                val x = -w + (size.width + w) * progress
                // The gradient's start and end match the rect's edges, so the highlight is
                // brightest mid-segment and fades to nothing at both ends.
                drawRect(
                    Brush.horizontalGradient(
                        listOf(Color.Transparent, SplashGold, Color.Transparent),
                        startX = x,
                        endX = x + w
                    ),
                    topLeft = Offset(x, 0f),
                    size = Size(w, size.height)
                )
            }
            Spacer(Modifier.height(14.dp))
            // slow only swaps this message; the animation is the same either way.
            Text(
                if (slow) "Connection is slow, still trying..." else "Loading, please wait...",
                color = Sand,
                fontSize = 13.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * A thin wrapper that passes size straight to BarLogo; LoginScreen draws it at 96.
 */
@Composable
fun LogoCircle(size: Int) {
    BarLogo(size)
}

/** Shown while the diary is under maintenance. */
@Composable
fun MaintenanceScreen() {
    // A plain, non-interactive notice centred on a cream background.
    Box(
        Modifier
            .fillMaxSize()
            .background(Cream), contentAlignment = Alignment.Center
    ) {
        Column(
            Modifier.padding(28.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                "DBA TMK Members Diary",
                color = Green,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(12.dp))
            Text(
                "The diary is currently under scheduled maintenance. We " +
                        "apologize for the inconvenience and will be back online shortly. " +
                        "Please try again later.",
                textAlign = TextAlign.Center
            )
        }
    }
}

// ---- Login / Sign up ----
@Composable
fun LoginScreen(vm: AppViewModel, onInfo: (String) -> Unit) {
    // Form state lives only in this composition via remember. name and reg keep their values while
    // hidden, so switching back to sign-up shows what was typed before.
    var signup by remember { mutableStateOf(false) }
    var email by remember { mutableStateOf("") }
    var pass by remember { mutableStateOf("") }
    var name by remember { mutableStateOf("") }
    var reg by remember { mutableStateOf("") }

    Column(
        Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Green, DarkGreen)))
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(24.dp))
        LogoCircle(96)
        Spacer(Modifier.height(10.dp))
        Text(
            "DBA TMK Members Diary",
            color = Gold,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Text(
            "District Bar Association Tando Muhammad Khan", color = Sand,
            fontSize = 12.sp, textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(18.dp))
        Card(
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White)
        ) {
            Column(
                Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Mode toggle. The active mode shows a filled button whose click does nothing, and
                // the other mode shows an outlined button that flips signup.
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    if (!signup) {
                        Button(onClick = {}, modifier = Modifier.weight(1f)) { Text("Login") }
                    } else {
                        OutlinedButton(
                            onClick = { signup = false },
                            modifier = Modifier.weight(1f)
                        ) { Text("Login") }
                    }
                    if (signup) {
                        Button(onClick = {}, modifier = Modifier.weight(1f)) { Text("Sign up") }
                    } else {
                        OutlinedButton(
                            onClick = { signup = true },
                            modifier = Modifier.weight(1f)
                        ) { Text("Sign up") }
                    }
                }
                // Sign-up adds the register number and name fields above the shared email and
                // password fields.
                if (signup) {
                    Field("Reg No (as in DBA members list)", reg, { reg = it })
                    Field("Full name (as in DBA members list)", name, { name = it })
                }
                Field("Email", email, { email = it }, keyboardType = KeyboardType.Email)
                Field("Password (min 6 characters)", pass, { pass = it }, isPassword = true)
                // Submit dispatches on the current mode. For sign-up, the trailing lambda given to
                // vm.signup puts the form back in login mode and clears the password while keeping
                // the email, whenever the view model invokes it.
                Button(
                    onClick = {
                        if (signup) vm.signup(name, reg, email, pass) {
                            signup = false
                            pass = ""
                        }
                        else vm.login(email, pass)
                    },
                    modifier = Modifier.fillMaxWidth().height(50.dp), enabled = !vm.busy
                ) {
                    // While vm.busy is true, the button is disabled and shows a spinner instead of
                    // its label. It cannot be pressed again until the view model clears busy.
                    if (vm.busy) CircularProgressIndicator(
                        Modifier.height(20.dp),
                        strokeWidth = 2.dp,
                        color = Color.White
                    )
                    else Text(if (signup) "Create account" else "Login")
                }
                // Passes the email field's current value, as typed, to vm.forgot.
                TextButton(
                    onClick = { vm.forgot(email) }, modifier = Modifier.fillMaxWidth()
                ) { Text("Forgot password?") }
            }
        }
        Spacer(Modifier.height(10.dp))
        // onInfo receives the keys cab and dev, and the caller decides what each one opens.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TextButton(onClick = { onInfo("cab") }) { Text("About CAB") }
            TextButton(onClick = { onInfo("dev") }) { Text("About developer") }
        }
        Text(
            "* For enrolled members of DBA Tando Muhammad Khan only.",
            color = Sand, fontSize = 11.sp, textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(6.dp))
        Text("Developed by Alex Morgan Advocate", color = Gold, fontSize = 12.sp)
    }
}
