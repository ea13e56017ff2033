package io.nekohasekai.sfa

import androidx.activity.ComponentActivity

class MainActivity : ComponentActivity()
