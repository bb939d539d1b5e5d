/*
 * Enumerates the two login modes, Qr and Phone.
 */
package com.example.umuttv.mine

internal enum class LoginMode { Qr, Phone }
