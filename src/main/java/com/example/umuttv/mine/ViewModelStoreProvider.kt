/*
 * Supplies the activity's view-model store, fetched from the activity on each invocation.
 */
package com.example.umuttv.mine

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(
    private val activity: ComponentActivity,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
