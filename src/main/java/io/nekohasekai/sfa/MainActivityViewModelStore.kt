/*
 * Returns the activity's viewModelStore; Kotlin resolves a same-named member before this
 * extension.
 */
package io.nekohasekai.sfa

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal val ComponentActivity.viewModelStore: ViewModelStore get() = viewModelStore
