/*
 * Exposes the activity's default view-model factory as an extension property for view-model
 * lookups.
 */
package io.nekohasekai.sfa

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

internal val ComponentActivity.viewModelFactory: ViewModelProvider.Factory
    get() = defaultViewModelProviderFactory
