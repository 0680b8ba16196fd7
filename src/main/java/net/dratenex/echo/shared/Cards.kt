package net.dratenex.echo.shared

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Secondary text and icons: times, hints, the footer.
val Muted = Color(0xFF6B7280)

// A coloured card, its title over its body.
@Composable
fun Notice(title: String, body: String, colour: Color) {
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(colour)) {
        Column(Modifier.padding(14.dp)) {
            Text(title, fontWeight = FontWeight.Bold)
            Text(body, fontSize = 13.sp)
        }
    }
}

// A card headed by a decorative icon and its title.
@Composable
fun SettingsCard(title: String, icon: ImageVector, content: @Composable ColumnScope.() -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp)) {
            Row {
                Icon(icon, null, tint = Muted)
                Text(title, Modifier.padding(horizontal = 8.dp), fontWeight = FontWeight.Bold)
            }
            content()
        }
    }
}
