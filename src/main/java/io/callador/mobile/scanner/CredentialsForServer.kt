package io.callador.mobile.scanner

/** Applies the headers only to requests for the credentialed server. */
internal class CredentialsForServer(
   private val server: String,
   private val credentials: DeviceCredentials
) : (String) -> Map<String, String> {
   /**
    * The comparison is exact, so any other spelling of the server gets empty headers.
    */
   override fun invoke(requestedServer: String): Map<String, String> =
      if (requestedServer == server) credentials.headers() else emptyMap()
}
