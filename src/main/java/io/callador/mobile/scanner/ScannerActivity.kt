/*
 * Runs a QQQ mobile app against one server chosen on the device, under managed app restrictions
 * and a stored server URL. onCreate reads the managed values and applies orientation, then shows a
 * server picker until a URL is stored in the "host" preferences, after which ScannerHost runs
 * inside HostChrome. The lifecycle callbacks keep resumed and focused as Compose state, and
 * ScannerHost reads both when it decides on location, session screens and remote sessions.
 * ScannerHost builds per-server credentials, a QViewModel through ScannerHostFactory, device,
 * record-file and session APIs, and a MobileSessionController, then hands them to the library
 * through composition locals. The companion maps keep one DataStore and one DeviceCredentials per
 * server for the whole process, and a server change clears both before the URL is forgotten.
 */
package io.callador.mobile.scanner

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.os.Bundle
import android.view.ViewTreeObserver
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import com.alnero.qqq.frontend.android.core.controllers.UiApiCompatibility
import com.alnero.qqq.frontend.android.core.model.Environment
import com.alnero.qqq.frontend.android.core.model.metadata.authentication.OAuth2AuthenticationMetaData
import com.alnero.qqq.frontend.android.core.model.metadata.authentication.TableBasedAuthenticationMetaData
import com.alnero.qqq.frontend.android.mobileapp.container.QAppContainer
import com.alnero.qqq.frontend.android.mobileapp.ui.authentication.LocalCompanySignOutEnabled
import com.alnero.qqq.frontend.android.mobileapp.ui.horseshoe.LocalBusinessNavigationEnabled
import com.alnero.qqq.frontend.android.mobileapp.ui.horseshoe.LocalDeviceSettings
import com.alnero.qqq.frontend.android.mobileapp.ui.LocalAuthenticatedContent
import com.alnero.qqq.frontend.android.mobileapp.ui.LocalCustomWidgetRenderer
import com.alnero.qqq.frontend.android.mobileapp.ui.records.LocalRecordAttachments
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.LoadState
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel
import java.io.File
import java.net.URI
import kotlinx.coroutines.launch

class ScannerActivity : ComponentActivity() {
  /**
   * Compose state, so location, session-screen and sign-in effects recompose when it flips; it is
   * true only between onResume and onPause.
   */
  var resumed by mutableStateOf(false)
    private set
  /**
   * Set from three sources: the decor view's focus listener, onWindowFocusChanged, and the check
   * posted from onResume.
   */
  var focused by mutableStateOf(false)
    private set
  /**
   * Publicly settable; ScannerHost uses only whether it is non-null, passing that to
   * sessionScreen.
   */
  var captureBounds by mutableStateOf<Rect?>(null)
  /**
   * Replaced on every refresh; ServerPicker and ManagedServerNotice read the allowed URLs, lock
   * flag and managed URL from it.
   */
  var managed by mutableStateOf(ManagedValues())
    private set
  /**
   * Guards the receiver so it is registered at most once and unregistered only while registered;
   * unregistering a receiver that is not registered throws.
   */
  private var watchingManagedConfiguration = false
  /**
   * Added in onCreate and removed in onDestroy.
   */
  private val windowFocusObserver = ViewTreeObserver.OnWindowFocusChangeListener { focused = it }
  private val restrictionsReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) = refreshManagedConfiguration()
  }

  /**
   * The last applied orientation name lets orientationToApply compare the managed value with what
   * this device already applied; when it returns a target, the name is stored first and the
   * orientation is then selected.
   */
  private fun refreshManagedConfiguration() {
    managed = readManagedValues(this)
    val preferences = getSharedPreferences("host", MODE_PRIVATE)
    val target = ManagedConfiguration.orientationToApply(
      managed.orientation,
      preferences.getString("managed_orientation_applied", null))
    if (target != null) {
      preferences.edit().putString("managed_orientation_applied", target.name).apply()
      target.select(this)
    }
  }

  /**
   * Refreshes on every call, even when already watching, so restriction changes made while the
   * activity was paused are picked up on resume.
   */
  private fun startWatchingManagedConfiguration() {
    refreshManagedConfiguration()
    if (watchingManagedConfiguration) {
      return
    }
    // Registered as not exported, so other apps cannot send this broadcast to the receiver.
    androidx.core.content.ContextCompat.registerReceiver(
      this,
      restrictionsReceiver,
      IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED),
      androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED
    )
    watchingManagedConfiguration = true
  }

  private fun stopWatchingManagedConfiguration() {
    if (!watchingManagedConfiguration) {
      return
    }
    unregisterReceiver(restrictionsReceiver)
    watchingManagedConfiguration = false
  }

  /**
   * The post reads hasWindowFocus after queued view work, and the resumed check drops the result
   * if onPause ran first.
   */
  override fun onResume() {
    super.onResume()
    resumed = true
    window.decorView.post { if (resumed) focused = window.decorView.hasWindowFocus() }
    startWatchingManagedConfiguration()
  }

  override fun onPause() {
    // Cleared before super.onPause so composables stop location and session work; broadcasts
    // missed while paused are covered by the refresh in the next onResume.
    resumed = false
    stopWatchingManagedConfiguration()
    super.onPause()
  }

  override fun onWindowFocusChanged(hasFocus: Boolean) {
    super.onWindowFocusChanged(hasFocus)
    focused = hasFocus
  }

  override fun onDestroy() {
    val observer = window.decorView.viewTreeObserver
    // Calling methods on a ViewTreeObserver that is no longer alive throws, so removal is skipped
    // in that case.
    if (observer.isAlive) {
      observer.removeOnWindowFocusChangeListener(windowFocusObserver)
    }
    super.onDestroy()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    window.decorView.viewTreeObserver.addOnWindowFocusChangeListener(windowFocusObserver)
    // Managed values are read before OrientationPolicy is applied and before setContent, so the
    // picker's first composition already sees them.
    refreshManagedConfiguration()
    OrientationPolicy.read(this).apply(this)
    val preferences = getSharedPreferences("host", MODE_PRIVATE)
    setContent {
      MaterialTheme {
        val brand = rememberHostBrand()
        val log = remember { DiagnosticLog(applicationContext) }
        val compatibility = remember { AndroidUiApiCompatibilityTether(applicationContext, log::compatibility) }
        val scope = rememberCoroutineScope()
        var beforeChange by remember { mutableStateOf<(suspend () -> Unit)?>(null) }
        // rememberSaveable keeps the chosen URL across recreation; a stored blank value counts as
        // no server.
        var server by rememberSaveable {
          mutableStateOf(preferences.getString("server_url", null)?.takeIf { it.isNotBlank() })
        }
        val current = server
        // With no server the picker runs; confirming writes the preference and then sets state,
        // which recomposes into the host branch.
        if (current == null) {
          ServerPicker(
            initialUrl = BuildConfig.QQQ_SERVER_URL,
            allowedUrls = managed.allowedServerUrls,
            locked = managed.serverLocked,
            policyProvider = ManagedServerPolicyProvider(this),
            applicationName = brand.productName,
            applicationVersion = BuildConfig.VERSION_NAME,
            log = log,
            onServerConfirmed = { confirmed ->
              preferences.edit().putString("server_url", confirmed).apply()
              server = confirmed
            },
          )
        } else {
          // Order matters: beforeChange first closes the current remote session, then the server's
          // stored preferences and credentials are dropped, compatibility is forgotten, and
          // clearing the URL returns to the picker; it runs in a coroutine because the DataStore
          // edit and the hook suspend.
          val changeServer: () -> Unit = {
              scope.launch {
                beforeChange?.invoke()
                // The store's contents are cleared but the instance stays in storesByServer, since
                // a second DataStore for the same file in one process is not allowed.
                storesByServer[current]?.edit { it.clear() }
                credentialsByServer.remove(current)?.close()
                compatibility.forget()
                preferences.edit().remove("server_url").apply()
                server = null
              }
            }
          // HostChrome checks compatibility, shows the server's brand and the connection status bar,
          // and opens diagnostics; the host runs inside it with the same log and compatibility check.
          HostChrome(current, changeServer, log, compatibility) { hostBrand, _, _, change ->
          ScannerHost(
            current, hostBrand, log, compatibility,
            changeServer = change,
            registerBeforeChange = { beforeChange = it },
          )
          }
        }
      }
    }
  }

  /** Hosts the QQQ app for one server, signed in with this device's credentials. */
  @Composable
  internal fun ScannerHost(
    server: String,
    brand: HostBrand,
    diagnostics: DiagnosticLog,
    compatibility: UiApiCompatibility,
    changeServer: () -> Unit,
    registerBeforeChange: ((suspend () -> Unit) -> Unit),
  ) {
    // Keyed on server and shared through credentialsByServer; runCatching turns a failure while
    // opening credentials into null, which shows the message below instead of the app.
    val credentials = remember(server) {
      runCatching { credentialsByServer.getOrPut(server) { DeviceCredentials(applicationContext, server) } }.getOrNull()
    }
    if (credentials == null) {
      Text("Device credentials could not be opened. Ask your administrator to reset this installation.",
        modifier = Modifier.padding(24.dp))
      return
    }
    // Sets process-wide QAppContainer and QViewModel values before the factory exists; keying on
    // server makes this run once per server.
    val factory = remember(server) {
      QAppContainer.availableEnvironments = listOf(Environment("QQQ server", server))
      QViewModel.applicationName = "qqq-mobile-scanners"
      QViewModel.applicationVersion = BuildConfig.VERSION_NAME
      ScannerHostFactory(server, diagnostics, compatibility, this, credentials)
    }
    // Keying by server gives each server its own QViewModel in the activity's store.
    val viewModel = viewModel<QViewModel>(key = server, factory = factory)
    // Runs after every successful composition, so the hooks always capture the latest changeServer
    // and diagnostics.
    SideEffect {
      // App requests reach the diagnostics log; the library's change-server action is this host's.
      ScannerHostAttach(viewModel, diagnostics, changeServer)()
      viewModel.logger = { category, message -> diagnostics.line("$category: $message") }
      // A definitively invalid session returns the device to the server picker.
      viewModel.onDefinitiveSessionInvalidation = {
        diagnostics.line("auth: token refresh definitively failed; clearing local sign-in and returning to provisioning")
        runCatching { changeServer() }
          .onFailure { diagnostics.line("auth: local recovery could not return to the server picker: $it") }
      }
    }
    val navController = rememberNavController()
    // Reassigned on each composition so the ViewModel holds this composition's controller.
    viewModel.navController = navController
    // Device sign-in supports the QQQ backend's password user table and its server-advertised OAuth2
    // browser provider. Any other provider stops here, before presenting a login UI that can never complete.
    val authenticationMetaDataLoadState = viewModel.authenticationMetaDataLoadState
    // Checked only once metadata has loaded; while it loads or fails, composition continues.
    if (authenticationMetaDataLoadState is LoadState.Success) {
      val metadata = authenticationMetaDataLoadState.value
      if (metadata !is TableBasedAuthenticationMetaData && metadata !is OAuth2AuthenticationMetaData) {
        Text("This app supports QQQ password sign-in and server-advertised OAuth2 browser sign-in. This server uses an unsupported provider.",
          modifier = Modifier.padding(24.dp))
        return
      }
    }
    val deviceApi = remember(server, diagnostics) { DeviceApi(server, credentials, DeviceRequestHandler(diagnostics), compatibility) }
    val recordFilesApi = remember(server, diagnostics) { RecordFilesApi(server, RecordFilesHeaders(credentials), compatibility, RecordFilesRequestHandler(diagnostics)) }
    // Business approval for the current authenticated session; reset whenever the session changes.
    val authenticationRun = viewModel.sessionUUID
    // Keyed on sessionUUID, so each new session starts unapproved until approval sets this.
    val deviceApproved = remember(authenticationRun) { mutableStateOf(false) }
    // Foreground location runs only while resumed and an approved business session is signed in.
    val locationSource = rememberForegroundLocation(
      active = resumed && deviceApproved.value && viewModel.isAuthenticated && !viewModel.isLogoutRequested)
    // The same three-part condition is used for location and at remote-session configure; changing
    // one without the others makes them disagree.
    val signedInAndApproved = deviceApproved.value && viewModel.isAuthenticated && !viewModel.isLogoutRequested
    val sessionScreenInput = sessionScreen(viewModel, resumed, focused, deviceApproved.value, captureBounds != null)
    // Screen offered for a remote session request.
    val remoteRequestScreen = remember(authenticationRun) { mutableStateOf<SessionScreen?>(null) }
    // A confirmed session clears the offered screen, an interactive strong destination stores a
    // copy with the safe labels, and any other input keeps the previous value.
    LaunchedEffect(sessionScreenInput) {
      if (sessionScreenInput.startedConfirmedSession) remoteRequestScreen.value = null
      else if (sessionScreenInput.strongDestinationInteractive) remoteRequestScreen.value = sessionScreenInput.copy(
        safeLiveScreenLabel = HostCopy.SAFE_LIVE_VIEW_LABEL, nonSensitiveAppStateKey = HostCopy.SAFE_APP_STATE_KEY)
    }
    // Null when the URL cannot be parsed or has no host.
    val serverHost = remember(server) { runCatching { URI(server).host }.getOrNull() }
    // Version and user name go to the brand only while signed in and approved; otherwise nulls are
    // sent, and the event repeats whenever a key changes.
    LaunchedEffect(signedInAndApproved, resumed, viewModel.sessionUserFullName, brand) {
      val context = this@ScannerActivity
      brand.onSignInEvent(context, if (signedInAndApproved) BuildConfig.VERSION_NAME else null,
        (if (signedInAndApproved) viewModel.sessionUserFullName else null), serverHost)
    }
    DisposableEffect(server, effect = ScannerHostDisposeEffect)
    val sessionApi = remember(server, diagnostics) {
      MobileSessionApi(server, SessionApiHeaders(credentials), compatibility, SessionRequestHandler(diagnostics))
    }
    // A fresh DeviceScreenSharing for each server and session.
    val deviceScreenSharing = remember(server, authenticationRun) { DeviceScreenSharing(applicationContext) }
    // A new session or server builds a new controller; the DisposableEffect below closes the
    // previous one.
    val mobileSessionController = remember(sessionApi, authenticationRun) {
      MobileSessionController(
        session = authenticationRun,
        api = sessionApi,
        readScreen = SessionScreenProvider(
          viewModel, this, deviceScreenSharing, locationSource, deviceApproved, remoteRequestScreen),
        capture = SessionFrameSource(deviceScreenSharing, this),
        onUnauthorized = { runOnUiThread(LogoutIfSessionMonitored(viewModel, authenticationRun)) },
        onDeviceViewingStopped = DeviceScreenStopper(deviceScreenSharing),
        onDeviceLease = LeaseBinder(deviceScreenSharing),
      )
    }
    DisposableEffect(mobileSessionController) {
      // A server change first closes this session's remote-session connection.
      registerBeforeChange { mobileSessionController.beforeChange() }
      // Sign-out clears the session, which replaces this controller before its loop sees it, so the
      // session ends here first, as in ScannerHostSessionEffect: sharing stops, then SIGN_OUT.
      viewModel.setBeforeLogout { deviceScreenSharing.stop(); mobileSessionController.end("SIGN_OUT") }
      onDispose {
        // Resets the hook to a no-op so a later server change does not call a closed controller.
        registerBeforeChange { }
        mobileSessionController.close()
      }
    }
    // Reassigned after each composition so sharing output always goes to the current controller.
    SideEffect { deviceScreenSharing.output = mobileSessionController }
    // Remote sessions are enabled only for an approved, signed-in session.
    LaunchedEffect(mobileSessionController, deviceApproved.value, viewModel.isAuthenticated, viewModel.isLogoutRequested) {
      val enabled = deviceApproved.value && viewModel.isAuthenticated && !viewModel.isLogoutRequested
      // Runs again whenever approval, authentication or the logout request changes.
      mobileSessionController.configure(enabled)
    }
    CompositionLocalProvider(
      LocalCompanySignOutEnabled provides true,
      LocalBusinessNavigationEnabled provides deviceApproved.value,
      // Device settings panel contributed by the host: orientation, wallpaper, managed server notice,
      // screen sharing, device identity, location permission, about and sign-out.
      LocalDeviceSettings provides {
        OrientationSetting(this@ScannerActivity)
        WallpaperSetting(this@ScannerActivity)
        ManagedServerNotice(server, managed.serverUrl, serverNoticeAction(viewModel))
        DeviceScreenSharingControl(deviceScreenSharing, mobileSessionController, sharingControlAction(viewModel, deviceApproved))
        // Device name lines appear only when the values are non-blank.
        if (deviceApi.shortName.isNotBlank()) Text("Device: ${deviceApi.shortName}")
        if (deviceApi.displayName.isNotBlank()) Text("Name: ${deviceApi.displayName}")
        Text("Device permissions", style = MaterialTheme.typography.titleSmall)
        LocationPermissionControl(locationSource)
        AboutButton()
        // logOut runs the setBeforeLogout hook registered above, which stops sharing and ends the
        // session with SIGN_OUT.
        TextButton({ viewModel.logOut() }) { Text("Sign out") }
      },
      LocalAuthenticatedContent provides ScannerHostAuthenticatedContent(deviceApi, credentials, deviceApproved, mobileSessionController),
      // Record attachments and custom widgets go through the server's record-files API.
      LocalRecordAttachments provides ScannerHostRecordAttachments(recordFilesApi),
      LocalCustomWidgetRenderer provides ScannerHostWidgetRenderer(recordFilesApi, server, compatibility),
    ) {
      ScannerHostContent(viewModel, brand)
    }
  }

  companion object {
    // DataStore permits at most one instance per file per process, so each server's store is reused
    // across Activity recreation.
    internal val storesByServer = mutableMapOf<String, DataStore<Preferences>>()

    // One DeviceCredentials per server, shared by every caller in the process.
    private val credentialsByServer = mutableMapOf<String, DeviceCredentials>()
  }
}

/** Builds the QViewModel for one server, reusing that server's DataStore across Activity recreation. */
private class ScannerHostFactory(
  private val server: String,
  private val log: DiagnosticLog,
  private val compatibility: UiApiCompatibility,
  private val owner: ScannerActivity,
  private val credentials: DeviceCredentials) : AbstractSavedStateViewModelFactory(owner, null) {
  /**
   * The cast is unchecked because a QViewModel is returned whatever modelClass is requested.
   */
  @Suppress("UNCHECKED_CAST")
  override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
    // One store per server per process, stored under a directory named from the first 16
    // characters of server.sha256().
    val preferences = ScannerActivity.storesByServer.getOrPut(server) {
      PreferenceDataStoreFactory.create {
        File(owner.filesDir, "compose/${server.sha256().take(16)}/preferences.preferences_pb")
      }
    }
    return QViewModel(
      QAppContainer(
      server,
      { SessionPersistence(server, preferences) },
      owner.application,
      sessionTokenProvider = credentials::sessionToken,
    ),
      NoopPopNotificationContainer(),
      { metadata, _ ->
        if (metadata !is TableBasedAuthenticationMetaData && metadata !is OAuth2AuthenticationMetaData) {
          metadata
        } else {
          metadata.copyWithFilteredUnavailableTables(
            compatibility.tablesForCurrentServer().orEmpty().keys.toList())
        }
      },
    ) { cause ->
      log.line("qqq-dependency: ${cause.message ?: "metadata invariant failed"}")
    }.also { it.supportedCustomWidgetTypes = setOf("SCANNER", "RECORD_FILES_CAPTURE") } as T
  }
}
