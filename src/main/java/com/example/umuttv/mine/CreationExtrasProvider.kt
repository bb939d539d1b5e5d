/*
 * Supplies view-model creation extras from the optional producer, or the activity's default extras
 * when no producer is given.
 */
package com.example.umuttv.mine

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity,
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        extrasProducer?.invoke()?.let { return it }
        return activity.defaultViewModelCreationExtras
    }
}
