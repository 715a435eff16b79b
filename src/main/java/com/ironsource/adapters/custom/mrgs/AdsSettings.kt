package com.ironsource.adapters.custom.mrgs

import android.app.Activity

/**
 * Hands the block a fresh map of the settings that an advert request sends.
 */
internal fun createAdsSettings(activity: Activity, block: (MutableMap<String, String>) -> Unit) {
    block(mutableMapOf())
}
