/*
 * Posts the username and password as a JSON body over HTTPS to the login endpoint under BASE_URL
 * and reports whether the server answered 200. The work runs on the IO dispatcher, and any
 * exception, such as a timeout, yields false instead of being thrown.
 */
package com.wellafen.app.providers

import android.util.Log
import com.wellafen.app.constants.BASE_URL
import java.io.OutputStreamWriter
import java.net.URL
import javax.inject.Inject
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class LoginProvider @Inject constructor() {
  private val classTag: String = "LoginProvider.kt"

  suspend fun loginAsync(username: String, password: String): Boolean = withContext(Dispatchers.IO) {
      val success: Boolean

      try {
        Log.i(classTag, "Starting login for user: $username")
        val url = URL("${BASE_URL}login?task=user.checkLogin")
        val con: HttpsURLConnection = url.openConnection() as HttpsURLConnection
        con.apply {
          // Both timeouts are in milliseconds, so a stalled server fails after 15 s on connect or
          // on a read and ends in the catch below.
          readTimeout = 15000
          connectTimeout = 15000
          requestMethod = "POST"
          doOutput = true
          setRequestProperty("Content-Type", "application/json")
          setRequestProperty("Body", "Raw")
        }

        // Built with JSONObject so quotes and backslashes in the credentials are escaped
        val credentialsJson = JSONObject()
            .put("username", username)
            .put("password", password)
            .toString()

        // Closing the writer flushes the JSON into the request; reading responseCode below then
        // waits for the server's status.
        OutputStreamWriter(con.outputStream).apply {
          write(credentialsJson)
          close()
        }

        // Only exactly 200 counts as success; for example, a 201 or a redirect code returns false.
        success = (con.responseCode == HttpsURLConnection.HTTP_OK)
        con.disconnect()
      } catch (e: Exception) {
        Log.w(classTag, "Exception while logging in for user: $username, message: ${e.message}")
        return@withContext false
      }

      return@withContext success
  }
}
