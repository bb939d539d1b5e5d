/*
 * Holds a loading flag, the current user session and error text.
 */
package com.example.umuttv.mine

import com.example.umuttv.data.local.UserSession

data class MineUiState(
    val loading: Boolean = false,
    val user: UserSession = UserSession(),
    val error: String = ""
)
