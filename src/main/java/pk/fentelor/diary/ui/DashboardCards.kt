/*
 * Builds the dashboard's Resume Working section, a bold heading above a grid of metric cards.
 * ResumeSection is the public entry point and places the private DashboardCards grid under the
 * heading. For each key in Metrics.keys, the grid counts the view model's matching cases. It then
 * draws a tinted BoxCard holding MetricContent, which hands the key to onMetric when tapped.
 */
package pk.fentelor.diary.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pk.fentelor.diary.data.Metrics

// Metric cards, two per row, each showing how many cases match that metric.
@Composable
private fun DashboardCards(vm: AppViewModel, onMetric: (String) -> Unit) {
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Keys are paired into rows, so with five keys the last row holds a single card, and
        // weight(1f) stretches that card across the full width.
        for (row in Metrics.keys.chunked(2)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                for (k in row) {
                    // This count is recomputed on every recomposition by scanning all cases with
                    // the metric's filter.
                    val count = vm.allCases.count(Metrics.filter(k))
                    BoxCard(
                        modifier = Modifier.weight(1f),
                        color = metricColor(k),
                        onClick = { onMetric(k) },
                    ) {
                        MetricContent(k, count)
                    }
                }
            }
        }
    }
}

@Composable
fun ResumeSection(model: AppViewModel, onMetric: (String) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Resume Working", fontWeight = FontWeight.Bold, fontSize = 16.sp)
        DashboardCards(model, onMetric)
    }
}

@Composable
fun MetricContent(k: String, count: Int) {
    // With a null content description the icon is decorative, and the title text below names the
    // metric.
    Icon(metricIcon(k), null, tint = metricColor(k))
    Text(count.toString(), fontWeight = FontWeight.Bold, fontSize = 26.sp, color = metricColor(k))
    Text(Metrics.title(k), fontSize = 13.sp, color = Muted)
}
