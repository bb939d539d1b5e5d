package com.example.umuttv.mine

import com.example.umuttv.data.local.UserSession

/** Outcome of a login status check; carries the session when one is available. */
data class LoginCheckResult(val status: Int, val message: String, val session: UserSession? = null)
