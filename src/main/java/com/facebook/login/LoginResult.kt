package com.facebook.login

import com.facebook.AccessToken
import com.facebook.AuthenticationToken

/**
 * This class represents the result of a Facebook Login attempt.
 *
 * @property accessToken                 The new access token.
 * @property authenticationToken         The new authentication token, if received.
 * @property recentlyGrantedPermissions  Set of recently granted permissions.
 * @property recentlyDeniedPermissions   Set of recently denied permissions.
 */
data class LoginResult @JvmOverloads constructor(
    val accessToken: AccessToken,
    val authenticationToken: AuthenticationToken? = null,
    val recentlyGrantedPermissions: Set<String>,
    val recentlyDeniedPermissions: Set<String>
)
