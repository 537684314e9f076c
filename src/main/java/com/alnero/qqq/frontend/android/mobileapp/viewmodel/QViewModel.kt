/*
 * Holds the Compose-observable state of one server environment and drives sign-in, sign-out,
 * instance loading and the active process. Construction launches two coroutines. One reads the
 * stored session and, when nothing else has signed in, adopts it and loads the instance. The other
 * fetches authentication metadata and passes it through the host's transform. Sign-ins are
 * identity tokens that only the current one may commit, and browser sign-ins and company sign-outs
 * also carry generation counters, so late callbacks from a cancelled flow are dropped. Sign-out
 * runs as at most one job and ends in clearLocalSession, and every settings-repository access goes
 * through settingsMutex.
 */
package com.alnero.qqq.frontend.android.mobileapp.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavHostController
import com.alnero.qqq.frontend.android.core.controllers.QQQRepository
import com.alnero.qqq.frontend.android.core.controllers.UiApiException
import com.alnero.qqq.frontend.android.core.model.Environment
import com.alnero.qqq.frontend.android.core.model.metadata.QInstance
import com.alnero.qqq.frontend.android.core.model.metadata.authentication.BaseAuthenticationMetaData
import com.alnero.qqq.frontend.android.core.model.metadata.authentication.ManageSessionRequest
import com.alnero.qqq.frontend.android.core.model.metadata.authentication.ManageSessionResponse
import com.alnero.qqq.frontend.android.core.model.metadata.authentication.NativeLogoutData
import com.alnero.qqq.frontend.android.core.model.metadata.authentication.isValidExpectedNonce
import com.alnero.qqq.frontend.android.mobileapp.container.PopNotificationContainer
import com.alnero.qqq.frontend.android.mobileapp.container.QAppContainer
import com.alnero.qqq.frontend.android.mobileapp.data.SettingsRepository
import com.alnero.qqq.frontend.android.mobileapp.ui.QNavigator
import com.alnero.qqq.frontend.android.mobileapp.ui.authentication.OAuth2LoginBinding
import com.alnero.qqq.frontend.android.mobileapp.ui.authentication.OAuth2LoginPhase
import com.alnero.qqq.frontend.android.mobileapp.ui.authentication.OAuth2LogoutAttempt
import com.alnero.qqq.frontend.android.mobileapp.ui.authentication.OAuth2LogoutBinding
import com.alnero.qqq.frontend.android.mobileapp.ui.authentication.OAuth2LogoutPhase
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Category passed to logger for every diagnostics line written by this class.
 */
private const val TAG = "QViewModel"

/**
 * The app's state and actions: the server environment and its sign-in settings, sign-in (password,
 * Auth0, OAuth2 browser) and sign-out (plain and company), the session kept in the settings
 * repository, the loaded instance, navigation and the active process.
 */
class QViewModel private constructor(
   val qqqRepository: QQQRepository,
   internal val settingsRepository: SettingsRepository,
   initialEnvironment: Environment,
   private val popNotificationContainer: PopNotificationContainer?,
   private val authenticationMetaDataTransform: (BaseAuthenticationMetaData, Environment) -> BaseAuthenticationMetaData,
   private val onDependencyFailure: (Throwable) -> Unit,
) : ViewModel()
{
   /**
    * As a host builds it: everything from its container; pop notices go to the given container, the
    * server's authentication metadata passes through the transform, and a failing transform is
    * reported to onDependencyFailure.
    */
   constructor(
      container: QAppContainer,
      popNotificationContainer: PopNotificationContainer,
      authenticationMetaDataTransform: (BaseAuthenticationMetaData, Environment) -> BaseAuthenticationMetaData,
      onDependencyFailure: (Throwable) -> Unit,
   ) : this(container.qqqRepository, container.settingsRepository, container.environment, popNotificationContainer, authenticationMetaDataTransform, onDependencyFailure)

   /**
    * A repository and the DataStore keeping the session, on the first available environment.
    */
   constructor(qqqRepository: QQQRepository, dataStore: DataStore<Preferences>) :
      this(qqqRepository, SettingsRepository(dataStore), QAppContainer.availableEnvironments[0], null, { metadata, _ -> metadata }, {})

   /**
    * Shared by every instance; the host may assign applicationName and applicationVersion before
    * the instance is loaded, since loadQInstance reads them at call time.
    */
   companion object
   {
      /** Sent with the instance metadata request; the host names itself here. */
      var applicationName: String = "qqq-android"
      // Sent together with applicationName in the getMetaData request.
      var applicationVersion: String = "1.0"

      /** The application's DataStore, used by the default factory (assign it at application start). */
      lateinit var dataStore: DataStore<Preferences>

      // Identifies this frontend library in getMetaData, separately from the host's own name and
      // version above, which the host can change.
      private const val FRONTEND_NAME = "qqq-android"
      private const val FRONTEND_VERSION = "1.0"
   }

   /**
    * One sign-in attempt against one server; only the current attempt may commit its session.
    */
   class AuthenticationAttempt internal constructor(val server: String)

   /**
    * What beginOAuth2Browser records and the browser callback must match; codeVerifier is then
    * sent with the code exchange.
    */
   private class OAuth2Pending(val state: String, val nonce: String, val codeVerifier: String)

   /**
    * Wraps each settingsRepository read and write here and in clearSessionSettings, so storing and
    * clearing the session UUID and name never interleave.
    */
   internal val settingsMutex = Mutex()

   /** Receives diagnostics lines: a category and a message. */
   var logger: (String, String) -> Unit = { _, _ -> }

   /** Called when the server definitively refuses the session this device held. */
   var onDefinitiveSessionInvalidation: () -> Unit = {}

   /** Widget block types the host renders itself (besides the library's own). */
   var supportedCustomWidgetTypes: Set<String> = emptySet()

   var didRunSplashAnimation = false

   /**
    * The navigator gets this view model; clearLocalSession resets it on every sign-out.
    */
   val qNavigator = QNavigator(this)

   /** The NavHost's controller; the navigator navigates with it. */
   var navController: NavHostController?
      get() = qNavigator.navController
      set(value)
      {
         // Stored only in the navigator, so the getter and the navigator always agree.
         qNavigator.navController = value
      }

   /**
    * Only switchEnvironment changes it, after any sign-out has finished, and it updates the
    * repository's environment right after.
    */
   var environment by mutableStateOf(initialEnvironment)
      private set

   /**
    * Both start-up loads begin as Loading; reInitAfterFailure reruns only those that ended in
    * Error.
    */
   var initialLoadFromDataStoreLoadState by mutableStateOf<LoadState<Unit>>(LoadState.Loading)
      private set
   var authenticationMetaDataLoadState by mutableStateOf<LoadState<BaseAuthenticationMetaData>>(LoadState.Loading)
      private set
   /**
    * qInstance below is null unless this state is Success.
    */
   var qInstanceLoadState by mutableStateOf<LoadState<QInstance>>(LoadState.Loading)
      private set
   val qInstance: QInstance?
      get() = (qInstanceLoadState as? LoadState.Success<QInstance>)?.value

   /**
    * Reset to Loading by prepareAuthentication and clearLocalSession; logInSuccessful takes the
    * user name from its Success value.
    */
   var manageSessionLoadState by mutableStateOf<LoadState<ManageSessionResponse>>(LoadState.Loading)
      internal set
   /**
    * Compared by identity (===), so a newer attempt with the same server still supersedes an older
    * one.
    */
   var authenticationAttempt by mutableStateOf<AuthenticationAttempt?>(null)
      internal set

   /**
    * A blank value means no session; it is mirrored into qqqRepository and stored in settings when
    * sign-in succeeds.
    */
   var sessionUUID by mutableStateOf("")
      internal set
   var sessionUserFullName by mutableStateOf("")
      private set
   var isAuthenticated by mutableStateOf(false)
      private set
   /**
    * Set by requestLogout and cleared by requestLogin, switchEnvironment or logInSuccessful; while
    * set, prepareAuthentication and prepareOAuth2Login refuse to start.
    */
   var isLogoutRequested by mutableStateOf(false)
      private set

   /**
    * Moves READY, PREPARING, BROWSER, EXCHANGING and back to READY; cancelOAuth2Login returns it
    * to READY from any phase.
    */
   var oauth2LoginPhase by mutableStateOf(OAuth2LoginPhase.READY)
      private set
   var oauth2LoginMessage by mutableStateOf<String?>(null)
      private set
   /**
    * Bumped by prepareOAuth2Login and cancelOAuth2Login. For example, if prepare returns 5 and a
    * cancel makes it 6, a later beginOAuth2Browser(5, …) returns false.
    */
   private var oauth2Generation = 0L
   private var oauth2Binding: OAuth2LoginBinding? = null
   private var oauth2Pending: OAuth2Pending? = null
   /**
    * The sign-in attempt opened for the code exchange, kept so cancelOAuth2Login can cancel it
    * too.
    */
   private var oauth2Attempt: AuthenticationAttempt? = null

   var logoutMessage by mutableStateOf("")
      private set
   var logoutInProgress by mutableStateOf(false)
      private set
   var companyLogoutBinding by mutableStateOf<OAuth2LogoutBinding?>(null)
      private set
   /**
    * Bumped by each requestLogout; company sign-out calls carrying an older generation do nothing.
    */
   var companyLogoutGeneration by mutableLongStateOf(0L)
      private set
   var companyLogoutPhase by mutableStateOf(OAuth2LogoutPhase.IDLE)
      private set
   private val companyLogoutAttempt = OAuth2LogoutAttempt()
   /**
    * Reset by requestLogout, so each sign-out lets exactly one claimAuth0ProviderLogout return
    * true.
    */
   private var auth0ProviderLogoutClaimed = false
   /**
    * Kept so logOut hands back the running job instead of starting a second one.
    */
   private var logoutJob: Job? = null
   /**
    * Replaced through setBeforeLogout; logOutNow logs a failure from it and carries on signing
    * out.
    */
   private var beforeLogoutAction: suspend () -> Unit = ::beforeLogout
   /**
    * When set, switchEnvironment hands the whole change to the host.
    */
   private var changeServerAction: (() -> Unit)? = null

   var activeProcessViewModel by mutableStateOf<ProcessViewModel?>(null)
      private set

   /**
    * Kept so a rerun can cancel the previous job of the same kind.
    */
   private var storedSessionJob: Job? = null
   private var metaDataJob: Job? = null
   private var qInstanceJob: Job? = null

   init
   {
      // Both loads run concurrently in viewModelScope; neither waits for the other.
      loadStoredSession()
      loadAuthenticationMetaData()
   }

   ////////////////////////////////////////////////////////////////////////////////////////////
   // environment and loading                                                               //
   ////////////////////////////////////////////////////////////////////////////////////////////

   /** Retries whichever start-up load failed. */
   fun reInitAfterFailure()
   {
      if(initialLoadFromDataStoreLoadState is LoadState.Error) loadStoredSession()
      if(authenticationMetaDataLoadState is LoadState.Error) loadAuthenticationMetaData()
   }

   private fun loadStoredSession()
   {
      initialLoadFromDataStoreLoadState = LoadState.Loading
      storedSessionJob = viewModelScope.launch {
         try
         {
            // Read under the mutex so it cannot interleave with a session write or clear.
            val stored = settingsMutex.withLock { settingsRepository.read() }
            // A stored session is adopted only when nobody is signed in and no sign-in attempt
            // exists, so it never replaces a login the user already started.
            if(stored.sessionUUID.isNotBlank() && !isAuthenticated && authenticationAttempt == null)
            {
               sessionUUID = stored.sessionUUID
               sessionUserFullName = stored.userFullName
               // The repository gets the session before loadQInstance, so the metadata request
               // carries it.
               qqqRepository.setSessionUUID(sessionUUID)
               isAuthenticated = true
               loadQInstance()
            }
            initialLoadFromDataStoreLoadState = LoadState.Success(Unit)
         }
         catch(ce: CancellationException)
         {
            // Rethrown so that cancelling the job is not recorded as an Error;
            // CancellationException is an IllegalStateException and would otherwise fall into the
            // Exception branch.
            throw ce
         }
         catch(e: Exception)
         {
            logger(TAG, "stored session could not be read: $e")
            initialLoadFromDataStoreLoadState = LoadState.Error("The saved sign-in could not be read.")
         }
      }
   }

   private fun loadAuthenticationMetaData()
   {
      authenticationMetaDataLoadState = LoadState.Loading
      // Cancelling first keeps a slower result, for example from the previous environment, from
      // overwriting the new one.
      metaDataJob?.cancel()
      metaDataJob = viewModelScope.launch {
         try
         {
            val metaData = qqqRepository.getAuthenticationMetaData()
            val transformed = try
            {
               // The transform receives the environment current at this moment.
               authenticationMetaDataTransform(metaData, environment)
            }
            catch(e: Exception)
            {
               // The host hears about a failing transform, and the rethrow lets the outer catch
               // set the Error state.
               onDependencyFailure(e)
               throw e
            }
            authenticationMetaDataLoadState = LoadState.Success(transformed)
         }
         catch(ce: CancellationException)
         {
            throw ce
         }
         catch(e: Exception)
         {
            logger(TAG, "authentication metadata failed: $e")
            authenticationMetaDataLoadState = LoadState.Error("The sign-in settings of ${environment.label} could not be loaded.")
         }
      }
   }

   /** Loads the instance (its apps and processes) for the signed-in session. */
   fun loadQInstance()
   {
      // Only the newest load may set qInstanceLoadState.
      qInstanceJob?.cancel()
      qInstanceLoadState = LoadState.Loading
      // Captured at launch, so a 401 invalidates only if this session is still the current one; if
      // the user signed out and in again meanwhile, the new session is kept.
      val session = sessionUUID
      qInstanceJob = viewModelScope.launch {
         try
         {
            qInstanceLoadState = LoadState.Success(qqqRepository.getMetaData(FRONTEND_NAME, FRONTEND_VERSION, applicationName, applicationVersion))
         }
         catch(ce: CancellationException)
         {
            throw ce
         }
         catch(e: UiApiException)
         {
            if(e.httpStatus == 401 && session.isNotBlank() && session == sessionUUID)
            {
               invalidateSession()
            }
            else
            {
               // The server's message is shown when the error body carries one.
               qInstanceLoadState = LoadState.Error(e.body?.message ?: "Apps could not be loaded from ${environment.label}.")
            }
         }
         catch(e: Exception)
         {
            logger(TAG, "instance metadata failed: $e")
            qInstanceLoadState = LoadState.Error("Apps could not be loaded from ${environment.label}.")
         }
      }
   }

   /** The server no longer accepts this session: sign out here and tell the host. */
   private suspend fun invalidateSession()
   {
      logger(TAG, "the server refused the session")
      // Local state is cleared first, then the user sees the notice, then the host is told.
      clearLocalSession()
      popNotificationContainer?.show("Your session has ended. Please sign in again.")
      onDefinitiveSessionInvalidation()
   }

   /**
    * Signs out and moves to another environment; a host with its own server change does it
    * instead.
    */
   fun switchEnvironment(environment: Environment, onSwitched: () -> Unit)
   {
      // With a host action nothing changes here: the environment stays as it is and onSwitched is
      // called immediately.
      changeServerAction?.let { changeServer ->
         changeServer()
         onSwitched()
         return
      }
      viewModelScope.launch {
         // Waits for sign-out so the old session is ended against the old server before the
         // repository switches.
         if(sessionUUID.isNotBlank() || isAuthenticated) logOut().join()
         this@QViewModel.environment = environment
         qqqRepository.setEnvironment(environment)
         // Lifted so that sign-in can start on the new environment, since prepareAuthentication
         // refuses while it is set.
         isLogoutRequested = false
         // Cancels any pending metadata load and fetches the new environment's settings.
         loadAuthenticationMetaData()
         onSwitched()
      }
   }

   /** How the host changes server (it replaces this view model). */
   fun setChangeServerAction(action: () -> Unit)
   {
      changeServerAction = action
   }

   ////////////////////////////////////////////////////////////////////////////////////////////
   // sign-in                                                                                //
   ////////////////////////////////////////////////////////////////////////////////////////////

   /** Starts a sign-in attempt, superseding any earlier one; null while signed in or signing out. */
   fun prepareAuthentication(): AuthenticationAttempt?
   {
      if(isAuthenticated || isLogoutRequested) return null
      // The attempt remembers the server's base URL, so isCurrentAuthentication fails after an
      // environment change.
      val attempt = AuthenticationAttempt(environment.baseUrl)
      authenticationAttempt = attempt
      manageSessionLoadState = LoadState.Loading
      return attempt
   }

   /**
    * Both conditions are needed: the same attempt object, and the environment unchanged since it
    * started.
    */
   fun isCurrentAuthentication(attempt: AuthenticationAttempt): Boolean =
      authenticationAttempt === attempt && attempt.server == environment.baseUrl

   fun cancelAuthentication(attempt: AuthenticationAttempt)
   {
      // Clears only when it is still the current attempt, so a stale cancel cannot drop a newer
      // sign-in.
      if(authenticationAttempt === attempt) authenticationAttempt = null
   }

   /** Table-based sign-in with the user's name and password. */
   fun logInWithPassword(userName: String, password: String)
   {
      // With a null attempt, because the user is signed in or signing out, no request is sent.
      val attempt = prepareAuthentication() ?: return
      viewModelScope.launch {
         // A null login response throws IllegalArgumentException inside the block instead of
         // passing null on.
         exchangeAuthentication({ requireNotNull(qqqRepository.loginWithPassword(userName, password)) }, attempt, null)
      }
   }

   /** Exchanges an Auth0 access token for a session. */
   fun completeAuth0Login(attempt: AuthenticationAttempt, accessToken: String, userName: String)
   {
      viewModelScope.launch {
         exchangeAuthentication({ completeAuth0Login(this@QViewModel, accessToken) }, attempt, userName)
      }
   }

   /**
    * Updates the name in memory and in storage, the latter under the mutex.
    */
   internal suspend fun doSetSessionUserFullName(userFullName: String)
   {
      sessionUserFullName = userFullName
      settingsMutex.withLock { settingsRepository.setSessionUserFullName(userFullName) }
   }

   /** The session is committed: keep it and show the app. */
   internal suspend fun logInSuccessful()
   {
      // Keeps a name already set during this sign-in; otherwise it takes the user name from a
      // successful manage-session response, if there is one.
      if(sessionUserFullName.isBlank())
      {
         (manageSessionLoadState as? LoadState.Success<ManageSessionResponse>)?.value?.getUserName()?.let { doSetSessionUserFullName(it) }
      }
      // The UUID is stored before isAuthenticated flips, so the signed-in app never runs without a
      // stored session.
      settingsMutex.withLock { settingsRepository.setSessionUUID(sessionUUID) }
      isLogoutRequested = false
      isAuthenticated = true
   }

   /** Starts a browser sign-in; its generation, or null when one cannot start now. */
   fun prepareOAuth2Login(binding: OAuth2LoginBinding): Long?
   {
      // Refuses while another browser sign-in is in any non-READY phase.
      if(oauth2LoginPhase != OAuth2LoginPhase.READY || isAuthenticated || isLogoutRequested) return null
      oauth2Generation++
      oauth2Binding = binding
      // Clears anything left over from the previous generation.
      oauth2Pending = null
      oauth2LoginMessage = null
      oauth2LoginPhase = OAuth2LoginPhase.PREPARING
      return oauth2Generation
   }

   /**
    * Also false once the phase has returned to READY, even with a matching generation and binding.
    */
   fun isCurrentOAuth2Login(generation: Long, binding: OAuth2LoginBinding): Boolean =
      generation == oauth2Generation && binding == oauth2Binding && oauth2LoginPhase != OAuth2LoginPhase.READY

   /** Records what the browser's answer must match; false when this login is no longer current. */
   fun beginOAuth2Browser(generation: Long, binding: OAuth2LoginBinding, state: String, nonce: String, codeVerifier: String): Boolean
   {
      // Requiring PREPARING means each generation can open the browser only once.
      if(!isCurrentOAuth2Login(generation, binding) || oauth2LoginPhase != OAuth2LoginPhase.PREPARING) return false
      // The state must have at least 16 characters, the nonce must pass isValidExpectedNonce and
      // the verifier must not be blank; a 12-character state, for example, cancels the login with
      // a message.
      if(state.length < 16 || !isValidExpectedNonce(nonce) || codeVerifier.isBlank())
      {
         cancelOAuth2Login("Browser sign-in is unavailable. Check your connection, browser and server configuration.")
         return false
      }
      oauth2Pending = OAuth2Pending(state, nonce, codeVerifier)
      oauth2LoginPhase = OAuth2LoginPhase.BROWSER
      return true
   }

   /** The browser came back: checks the answer against the request, then exchanges the code for a session. */
   fun completeOAuth2Login(
      binding: OAuth2LoginBinding,
      callbackState: String?,
      requestedState: String?,
      nonce: String?,
      clientId: String?,
      redirectUri: String?,
      prompt: String?,
      code: String?,
   )
   {
      val pending = oauth2Pending
      // Callbacks arriving outside the BROWSER phase, or for another binding, are ignored without
      // cancelling.
      if(oauth2LoginPhase != OAuth2LoginPhase.BROWSER || binding != oauth2Binding || pending == null) return
      // Both states must equal the recorded state, the nonce must match, and the client id,
      // redirect URI and prompt must equal the binding's; the code must not be blank.
      if(callbackState != pending.state || requestedState != pending.state || nonce != pending.nonce ||
         clientId != binding.clientId || redirectUri != binding.redirectUri || prompt != binding.prompt || code.isNullOrBlank())
      {
         cancelOAuth2Login("Sign-in could not be verified. Please try again.")
         return
      }
      // Captured so that, after the network call, the code can tell whether the login was
      // cancelled meanwhile.
      val generation = oauth2Generation
      // When signed in or signing out, the browser login ends with no message.
      val attempt = prepareAuthentication() ?: return cancelOAuth2Login()
      oauth2Attempt = attempt
      // Clearing pending and moving to EXCHANGING stops the same callback from being accepted
      // twice.
      oauth2Pending = null
      oauth2LoginPhase = OAuth2LoginPhase.EXCHANGING
      viewModelScope.launch {
         // Holds the new session's UUID for discardOAuth2Session in case the login is no longer
         // wanted.
         val newSession = Ref.ObjectRef<String>()
         try
         {
            val response = requireNotNull(qqqRepository.exchangeNativeSession(ManageSessionRequest(
               code = code,
               codeVerifier = pending.codeVerifier,
               redirectUri = binding.redirectUri,
               authenticationFlow = "AUTHORIZATION_CODE_PKCE_SESSION",
               expectedNonce = pending.nonce,
            )))
            newSession.element = response.uuid
            if(generation != oauth2Generation || oauth2LoginPhase != OAuth2LoginPhase.EXCHANGING)
            {
               // cancelled while exchanging: this login no longer wants the session
               if(newSession.element != null) discardOAuth2Session(this@QViewModel, binding, newSession)
               return@launch
            }
            // The already-received response is handed on with the attempt opened above.
            exchangeAuthentication({ response }, attempt, null)
         }
         catch(ce: CancellationException)
         {
            throw ce
         }
         catch(e: Exception)
         {
            logger(TAG, "browser sign-in exchange failed: $e")
         }
         // Runs after success or failure, but only while this login is still current: READY if
         // signed in, otherwise a cancel with a failure message.
         if(generation == oauth2Generation && oauth2LoginPhase == OAuth2LoginPhase.EXCHANGING)
         {
            oauth2Attempt = null
            if(isAuthenticated)
            {
               oauth2LoginPhase = OAuth2LoginPhase.READY
            }
            else
            {
               cancelOAuth2Login("Sign-in failed. Check your credentials and connection.")
            }
         }
      }
   }

   /** Ends the browser sign-in in progress, with a message for the user when given. */
   fun cancelOAuth2Login(message: String? = null)
   {
      // Nothing to do when already READY with no message; a message given while READY still bumps
      // the generation and is shown.
      if(oauth2LoginPhase == OAuth2LoginPhase.READY && message == null) return
      // The bump makes every outstanding callback of the ended login stale.
      oauth2Generation++
      oauth2Binding = null
      oauth2Pending = null
      oauth2Attempt?.let { cancelAuthentication(it) }
      oauth2Attempt = null
      oauth2LoginPhase = OAuth2LoginPhase.READY
      oauth2LoginMessage = message
   }

   ////////////////////////////////////////////////////////////////////////////////////////////
   // sign-out                                                                               //
   ////////////////////////////////////////////////////////////////////////////////////////////

   /** Asks for the sign-out screen; with a binding the company (provider) session is signed out too. */
   fun requestLogout(companyLogout: OAuth2LogoutBinding? = null)
   {
      // A repeat request while the sign-out screen is up is ignored.
      if(isLogoutRequested) return
      // Any browser step of an earlier company sign-out is dropped, and the generation bump below
      // invalidates its callbacks.
      companyLogoutAttempt.cancel()
      companyLogoutBinding = companyLogout
      companyLogoutGeneration++
      companyLogoutPhase = if(companyLogout == null) OAuth2LogoutPhase.IDLE else OAuth2LogoutPhase.PREPARING
      auth0ProviderLogoutClaimed = false
      logoutMessage = ""
      isLogoutRequested = true
   }

   /** Back to the sign-in screen once sign-out has finished. */
   fun requestLogin()
   {
      // The sign-out screen stays while the sign-out job runs.
      if(logoutInProgress) return
      companyLogoutAttempt.cancel()
      companyLogoutBinding = null
      companyLogoutPhase = OAuth2LogoutPhase.IDLE
      logoutMessage = ""
      isLogoutRequested = false
   }

   /** Runs before every sign-out (the host stops its own session work there). */
   fun setBeforeLogout(action: suspend () -> Unit)
   {
      beforeLogoutAction = action
   }

   /** Signs out: the server session ends and the stored session is cleared; one sign-out at a time. */
   fun logOut(): Job = logOut(null)

   private fun logOut(providerLogout: (suspend () -> Unit)?): Job
   {
      // While a sign-out runs, later callers get that job, and their providerLogout is not used.
      logoutJob?.takeIf { it.isActive }?.let { return it }
      logoutInProgress = true
      logoutMessage = "Signing out…"
      val job = viewModelScope.launch {
         try
         {
            logOutNow(providerLogout)
         }
         finally
         {
            // In finally, so the flag is cleared even when the job is cancelled.
            logoutInProgress = false
         }
      }
      logoutJob = job
      return job
   }

   private suspend fun logOutNow(providerLogout: (suspend () -> Unit)?)
   {
      try
      {
         beforeLogoutAction()
      }
      catch(ce: CancellationException)
      {
         throw ce
      }
      catch(e: Exception)
      {
         logger(TAG, "before sign-out failed: $e")
      }
      // A blank session counts as signed out without calling the server; a failed call counts as
      // not signed out.
      val serverSignedOut = sessionUUID.isBlank() || try
      {
         logOutFromServer(providerLogout)
      }
      catch(ce: CancellationException)
      {
         throw ce
      }
      catch(e: Exception)
      {
         logger(TAG, "server sign-out failed: $e")
         false
      }
      // The local session is cleared whether or not the server call succeeded.
      clearLocalSession()
      logoutMessage = if(serverSignedOut) "You have been signed out." else "Signed out on this device. The server could not be reached to end the session."
      if(!serverSignedOut) popNotificationContainer?.show(logoutMessage)
   }

   /**
    * Clears the stored session first, then memory and the repository's session, the attempt and
    * load states, navigation and the open process.
    */
   private suspend fun clearLocalSession()
   {
      clearSessionSettings()
      sessionUUID = ""
      sessionUserFullName = ""
      qqqRepository.setSessionUUID("")
      isAuthenticated = false
      authenticationAttempt = null
      manageSessionLoadState = LoadState.Loading
      // Cancelled so an instance load still in flight cannot finish as Success after sign-out.
      qInstanceJob?.cancel()
      qInstanceLoadState = LoadState.Loading
      qNavigator.reset()
      closeProcess()
   }

   /** Only the first caller gets true: one screen starts the Auth0 provider sign-out. */
   fun claimAuth0ProviderLogout(): Boolean
   {
      if(auth0ProviderLogoutClaimed) return false
      auth0ProviderLogoutClaimed = true
      return true
   }

   /**
    * Signs out here and at the server, asking the server for the provider's sign-out data; null when
    * this company sign-out is no longer current or the server gives none.
    */
   suspend fun logOutWithProvider(generation: Long, binding: OAuth2LogoutBinding): NativeLogoutData?
   {
      // A stale generation or another binding gets null without signing out.
      if(generation != companyLogoutGeneration || binding != companyLogoutBinding) return null
      val material = Ref.ObjectRef<NativeLogoutData?>()
      // If a plain sign-out is already running, that job is joined instead and the material stays
      // null.
      logOut { logOutWithProvider(material, binding) }.join()
      // Checked again after the wait, because a requestLogout during it bumps the generation.
      return if(generation == companyLogoutGeneration) material.element else null
   }

   fun beginCompanyLogoutBrowser(generation: Long, binding: OAuth2LogoutBinding, endpoint: String, state: String): Boolean
   {
      // Valid only once per generation, in PREPARING.
      if(generation != companyLogoutGeneration || binding != companyLogoutBinding || companyLogoutPhase != OAuth2LogoutPhase.PREPARING) return false
      try
      {
         companyLogoutAttempt.begin(binding, endpoint, state)
      }
      catch(e: Exception)
      {
         // When begin throws, the company sign-out is finished as not completed rather than left
         // in PREPARING.
         finishCompanyLogout(generation, binding)
         return false
      }
      companyLogoutPhase = OAuth2LogoutPhase.BROWSER
      logoutMessage = "Continue in your browser to sign out of your organization."
      return true
   }

   fun completeCompanyLogout(
      generation: Long,
      binding: OAuth2LogoutBinding,
      returnedState: String?,
      expectedState: String?,
      expectedEndSessionEndpoint: String?,
      expectedPostLogoutRedirectUri: String?,
   )
   {
      // The binding is not compared here; consume receives it together with the expected values.
      if(generation != companyLogoutGeneration || companyLogoutPhase != OAuth2LogoutPhase.BROWSER) return
      val confirmed = companyLogoutAttempt.consume(binding, returnedState, expectedState, expectedEndSessionEndpoint, expectedPostLogoutRedirectUri)
      // FINISHED whether or not consume confirmed, so a second callback does nothing.
      companyLogoutPhase = OAuth2LogoutPhase.FINISHED
      logoutMessage = if(confirmed) "You have been signed out of your organization." else "Signed out of this app. Your organization's sign-out could not be confirmed."
   }

   fun finishCompanyLogout(generation: Long, binding: OAuth2LogoutBinding)
   {
      // A no-op once FINISHED, so a confirmed result's message is never overwritten.
      if(generation != companyLogoutGeneration || binding != companyLogoutBinding || companyLogoutPhase == OAuth2LogoutPhase.FINISHED) return
      companyLogoutAttempt.cancel()
      companyLogoutPhase = OAuth2LogoutPhase.FINISHED
      logoutMessage = "Signed out of this app. Your organization's sign-out was not completed."
   }

   ////////////////////////////////////////////////////////////////////////////////////////////
   // processes                                                                            //
   ////////////////////////////////////////////////////////////////////////////////////////////

   /** The run of this process: the active one when it is the same process, else a new run. */
   fun startProcess(processName: String): ProcessViewModel
   {
      // The same process name returns the existing run without restarting it.
      activeProcessViewModel?.takeIf { it.processName == processName }?.let { return it }
      val process = ProcessViewModel(this, processName)
      activeProcessViewModel = process
      // Started only after it is the active process.
      process.start()
      return process
   }

   internal fun closeProcess()
   {
      activeProcessViewModel = null
   }
}
