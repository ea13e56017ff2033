package io.nekohasekai.sfa

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

// Extras from the producer win; otherwise the activity's default extras are used.
internal fun ComponentActivity.viewModelExtras(extrasProducer: (() -> CreationExtras)?): CreationExtras =
    extrasProducer?.invoke() ?: defaultViewModelCreationExtras
