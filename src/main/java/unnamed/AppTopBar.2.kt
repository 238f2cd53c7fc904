package unnamed

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.dalrelix.proxy.protection.R

/**
 * Back-arrow icon at fixed 24dp; contentDescription null, so screen readers skip it unless the
 * enclosing control labels it.
 */
val lambda1: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.back_arrow),
        contentDescription = null,
        modifier = Modifier.size(24.dp)
    )
}
