/*
 * Connects one ironSource interstitial instance to an MRGS advert. The constructor copies
 * applicationSettings to the shared adapter and reads the instance id from the "mrgs" key of the
 * interstitial settings. loadAd gets the adapter's cached advert for that id, installs a load
 * delegate that forwards the result to the listener, then fills the ad settings with the instance,
 * waterfall and ad-unit ids and starts loading. showAd needs an advert that has content.
 * releaseMemory detaches the delegates and resets the waterfall id manager, which every instance
 * shares.
 */
package com.ironsource.adapters.custom.mrgs

import android.app.Activity
import android.util.Log
import com.ironsource.mediationsdk.adunit.adapter.BaseInterstitial
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.model.NetworkSettings
import games.my.mrgs.advertising.MRGSAdvert
import games.my.mrgs.advertising.internal.MRGSAdvertImpl

class MRGSCustomInterstitial(settings: NetworkSettings?) : BaseInterstitial<MRGSCustomAdapter?>(settings) {

    /**
     * If this is null or empty, every loadAd call fails at once.
     */
    private val instanceId: String?
    private var advertising: MRGSAdvertImpl? = null

    init {
        // Runs before the adapter's init reads appSettings, which is how the credentials reach it.
        networkAdapter?.appSettings = settings?.applicationSettings

        instanceId = networkSettings.interstitialSettings?.optString("mrgs")

        Log.d(TAG, "$this Prepare adapter: instanceId - $instanceId")
    }

    override fun loadAd(adData: AdData, activity: Activity, listener: InterstitialAdListener) {
        Log.d(TAG, "loadAd: $this, $listener")

        val instanceId = this.instanceId
        if (instanceId.isNullOrEmpty()) {
            listener.onAdLoadFailed(
                AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 0,
                "Couldn't load rewarded video, cause instance is null or empty."
            )
            return
        }

        // The adapter caches one advert per id, so instances with the same id share this object;
        // the safe cast gives null for any other MRGSAdvert implementation.
        val current = networkAdapter?.getInterstitialAdvert(instanceId) as? MRGSAdvertImpl
        // The field is stored even when it is null, so a later showAd fails instead of showing an
        // advert from an earlier load.
        advertising = current
        if (current == null) {
            Log.d(TAG, "$this onAdLoadFailed($listener) - ${this.instanceId}")
            listener.onAdLoadFailed(
                AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL,
                0,
                "Couldn't load interstitial, cause advert is null."
            )
            return

        } else {
            // This replaces any load delegate already on the shared advert, so only the most
            // recent listener gets load results.
            current.setLoadDelegate(object : MRGSAdvert.LoadDelegate {
                override fun onAdvertisingLoaded() {
                    Log.d(TAG, "Loading success: instanceId - $instanceId")

                    Log.d(TAG, "${this@MRGSCustomInterstitial} onAdLoadSuccess($listener) - $instanceId")
                    listener.onAdLoadSuccess()
                }

                override fun onAdvertisingLoadingError() {
                    Log.d(TAG, "Loading failed: instanceId - $instanceId")

                    Log.d(TAG, "${this@MRGSCustomInterstitial} onAdLoadFailed($listener) - $instanceId")
                    listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1, "Couldn't load interstitial.")

                }
            })

            // The settings map is filled inside this callback and then passed to loadContent; the
            // waterfall and ad-unit keys are added only when their values are non-empty.
            createAdsSettings(activity) { settings ->
                val waterfallId = waterfallIdManager.getOrCreate()

                settings["isrcInstanceId"] = instanceId
                if (!waterfallId.isNullOrEmpty()) settings["isrcWaterfallId"] = waterfallId
                adData.adUnitData["adUnit"]?.toString()?.let {
                    if (it.isNotEmpty()) settings["isrcAdUnit"] = it
                }

                Log.d(TAG, "$this Start loading: instanceId - $instanceId, waterfallId - $waterfallId")
                current.loadContent(settings)
            }
        }
    }

    override fun showAd(adData: AdData, listener: InterstitialAdListener) {
        Log.d(TAG, "showAd: $this, $listener")

        val advertising = advertising
        if (advertising == null) {
            Log.d(TAG, "$this onAdShowFailed($listener) - $instanceId")
            listener.onAdShowFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL.ordinal, "Couldn't show interstitial, cause advert is null.")
            return
        } else if (!advertising.canShowContent()) {
            Log.d(TAG, "$this onAdShowFailed($listener) - $instanceId")
            listener.onAdShowFailed(
                AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL.ordinal,
                "Couldn't show interstitial, cause advert doesn't have content."
            )
            return
        }

        // The close callback is attached only after both checks have passed, and onAdOpened is
        // reported before showContent is called rather than on a callback from the SDK.
        advertising.setShowDelegate(MRGSAdvert.ShowDelegate {
            Log.d(TAG, "$this onAdClosed($listener) - $instanceId")
            listener.onAdClosed()
        })

        Log.d(TAG, "$this onAdOpened($listener) - $instanceId")
        listener.onAdOpened()

        Log.d(TAG, "$this show content: instanceId - $instanceId")
        advertising.showContent()
    }

    override fun isAdAvailable(adData: AdData): Boolean {
        // Returns false when no load has been attempted or the last lookup produced no advert.
        return advertising?.canShowContent() ?: false
    }

    override fun releaseMemory() {
        super.releaseMemory()
        Log.d(TAG, "$this releaseMemory")
        advertising?.also {
            // The manager lives in the companion object, so this reset applies to every
            // interstitial instance; clearing the delegates stops the released advert from calling
            // old listeners.
            waterfallIdManager.reset()
            it.setLoadDelegate(null)
            it.setShowDelegate(null)
            it.releaseMemory()
        }
    }

    companion object {
        private const val TAG = "MRGSCustomInterstitial"
        private val waterfallIdManager = WaterfallIdManager()
    }
}
