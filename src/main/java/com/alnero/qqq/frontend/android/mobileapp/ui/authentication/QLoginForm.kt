/*
 * Shows the sign-in screen that matches the server's authentication subtype. Table-based
 * authentication gets a user name and password form, and OAuth2 and Auth0 get their own login
 * composables. The password form keeps both inputs in saveable state and passes them to the view
 * model on sign-in. It then reads the view model's session load state back to show any failure
 * message. Any other subtype renders a red error naming its class.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.authentication

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

import com.alnero.qqq.frontend.android.core.model.metadata.authentication.Auth0AuthenticationMetaData
import com.alnero.qqq.frontend.android.core.model.metadata.authentication.BaseAuthenticationMetaData
import com.alnero.qqq.frontend.android.core.model.metadata.authentication.OAuth2AuthenticationMetaData
import com.alnero.qqq.frontend.android.core.model.metadata.authentication.TableBasedAuthenticationMetaData
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.LoadState
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel

/*******************************************************************************
 ** the sign-in screen for the server's kind of authentication: the password
 ** form for table-based, the browser sign-ins for OAuth2 and Auth0.
 *******************************************************************************/
@Composable
fun QLoginForm(qViewModel: QViewModel, authenticationMetaData: BaseAuthenticationMetaData, modifier: Modifier = Modifier)
{
   // The subtype checks run in order. A subtype matching none of the three, such as the fully
   // anonymous or unsupported metadata, lands in the else branch.
   when(authenticationMetaData)
   {
      is TableBasedAuthenticationMetaData -> QPasswordLoginForm(qViewModel, modifier)
      is OAuth2AuthenticationMetaData -> QOAuth2Login(qViewModel, authenticationMetaData, modifier)
      is Auth0AuthenticationMetaData -> QAuth0Login(qViewModel, modifier)
      else -> Text("Error: Unrecognized AuthenticationMetaData type: " + authenticationMetaData::class.java.simpleName, color = Color.Red)
   }
}

/**
 * User name and password; signing in hands both to the view model, whose failed sign-in
 * message shows under the button.
 */
@Composable
private fun QPasswordLoginForm(qViewModel: QViewModel, modifier: Modifier)
{
   // rememberSaveable keeps the typed values across configuration changes such as rotation.
   val userName = rememberSaveable { mutableStateOf("") }
   val password = rememberSaveable { mutableStateOf("") }
   // The user name is trimmed before sending, but the password goes exactly as typed, so leading
   // or trailing spaces in it count.
   val signIn = { qViewModel.logInWithPassword(userName.value.trim(), password.value) }

   Column(
      modifier = modifier.fillMaxWidth().padding(24.dp),
      verticalArrangement = Arrangement.spacedBy(12.dp),
      horizontalAlignment = Alignment.CenterHorizontally,
   )
   {
      Text("Sign in", style = MaterialTheme.typography.titleLarge)
      // The Email keyboard type only shapes the on-screen keyboard; any text is accepted.
      OutlinedTextField(
         value = userName.value,
         onValueChange = { userName.value = it },
         label = { Text("User name") },
         singleLine = true,
         keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next),
         modifier = Modifier.fillMaxWidth().testTag("login.userName"),
      )
      // No keyboardActions are given to either field, so sign-in starts only from the button.
      OutlinedTextField(
         value = password.value,
         onValueChange = { password.value = it },
         label = { Text("Password") },
         singleLine = true,
         visualTransformation = PasswordVisualTransformation(),
         keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
         modifier = Modifier.fillMaxWidth().testTag("login.password"),
      )
      // Enabling needs a non-blank user name but only a non-empty password, so a password of just
      // spaces can be sent while a blank user name cannot. The test tags give UI tests stable
      // handles on the fields and the button.
      Button(
         onClick = signIn,
         enabled = userName.value.isNotBlank() && password.value.isNotEmpty(),
         modifier = Modifier.testTag("login.signIn"),
      )
      {
         Text("Sign in")
      }
      (qViewModel.manageSessionLoadState as? LoadState.Error)?.message?.let { message ->
         Text(message, color = MaterialTheme.colorScheme.error)
      }
   }
}
