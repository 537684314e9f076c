@file:JvmName("ManagedConfigurationKt")

package io.callador.mobile.scanner

import android.content.Context
import android.content.RestrictionsManager
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel

/**
 * These keys are also the entries reported in rejectedKeys.
 */
const val MANAGED_SERVER_URL = "qqq_server_url"
const val MANAGED_ORIENTATION = "qqq_orientation"

/**
 * Without a RestrictionsManager or any restrictions this returns empty values with no rejected keys.
 */
fun readManagedValues(context: Context): ManagedValues {
    val manager = context.getSystemService(Context.RESTRICTIONS_SERVICE) as? RestrictionsManager
        ?: return ManagedValues()
    val restrictions = manager.applicationRestrictions ?: return ManagedValues()
    return ManagedConfiguration.parse(
        restrictions.getString(MANAGED_SERVER_URL),
        restrictions.getString(MANAGED_ORIENTATION),
    )
}

@Composable
fun ManagedServerNotice(
    connectedServer: String,
    managedServer: String?,
    onChange: () -> Unit,
) {
    // connectedServer is never null, so PREFILL cannot occur here. The notice shows only when the
    // managed server differs from the connected one.
    if (ManagedConfiguration.serverAction(connectedServer, managedServer) == ManagedServerAction.OFFER_CHANGE) {
        Text(
            "Your administrator configured a different server: $managedServer",
            style = MaterialTheme.typography.bodySmall,
        )
        TextButton(onClick = onChange) { Text("Use managed server") }
    }
}

/**
 * "Use managed server": leaves the connected server through the host's change-server path
 * (installed by ScannerHostAttach); the picker then opens locked to the managed server.
 */
internal fun serverNoticeAction(viewModel: QViewModel): () -> Unit = { viewModel.switchEnvironment(viewModel.environment) {} }
