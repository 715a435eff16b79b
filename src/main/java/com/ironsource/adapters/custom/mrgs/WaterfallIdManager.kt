package com.ironsource.adapters.custom.mrgs

import java.util.UUID

/**
 * Keeps the waterfall id that interstitial loads send, until it is reset.
 */
class WaterfallIdManager {
    private var waterfallId: String? = null

    @Synchronized
    fun getOrCreate(): String = waterfallId ?: UUID.randomUUID().toString().also { waterfallId = it }

    @Synchronized
    fun reset() {
        waterfallId = null
    }
}
