/*
 * Starts the MRGS SDK for ironSource mediation from credentials in appSettings, and hands MRGS
 * advert objects to the ad-unit classes. init checks MRGService.isInitialized, then checks it
 * again under the adapter's lock. It then splits the "mrgs" credential into app id and secret,
 * picks a platform from the app's installer, and starts the service with the debug flag stored
 * earlier by setAdapterDebug. Interstitial adverts are cached per instance id, while a rewarded
 * advert is created on every request. Load-while-show support comes from the MRGS remote config.
 */
package com.ironsource.adapters.custom.mrgs

import android.content.Context
import com.ironsource.mediationsdk.LoadWhileShowSupportState
import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.logger.IronLog
import com.ironsource.mediationsdk.model.NetworkSettings
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.MRGService
import games.my.mrgs.MRGServiceParams
import games.my.mrgs.advertising.MRGSAdvert
import games.my.mrgs.advertising.MRGSAdvertisingFactory
import games.my.mrgs.internal.config.MRGSRemoteConfig
import org.json.JSONObject

class MRGSCustomAdapter : BaseAdapter() {

    /**
     * Assigned from outside, by the interstitial constructor, and read only inside init; if it is
     * still null there, init reports INIT_FAILED_NO_APP_SETTINGS.
     */
    internal var appSettings: JSONObject? = null
    /**
     * Read only when the service is started, so setAdapterDebug has to be called before init to
     * have any effect.
     */
    private var isDebuggable = false
    /**
     * Holds one advert per instance id for the adapter's lifetime; creation is guarded by locking
     * on this map.
     */
    private val interstitialAdvert = mutableMapOf<String, MRGSAdvert>()

    override fun init(adData: AdData, context: Context, listener: NetworkInitializationListener?) {
        // Fast path without taking the lock; once the SDK is up, every later init call simply
        // reports success.
        if (MRGService.getInstance().isInitialized) {
            listener?.onInitSuccess()
            return
        }

        // The second check under the lock keeps two concurrent init calls from both reaching
        // MRGService.service.
        synchronized(this) {
            if (!MRGService.getInstance().isInitialized) {
                val settings = appSettings
                if (settings == null) {
                    listener?.onInitFailed(INIT_FAILED_NO_APP_SETTINGS, "applicationSettings is null.")
                } else {
                    // The settings carry the app secret, so their content is not logged.
                    IronLog.INTERNAL.verbose("MRGSCustomAdapter#init with appSettings")

                    // Credential format: "appId:appSecret"
                    val fullCredential: String = settings.optString("mrgs")

                    if (fullCredential.isEmpty()) {
                        listener?.onInitFailed(INIT_FAILED_EMPTY_SOURCE_ID, "credentials is empty.")
                    } else {
                        // Only the first colon splits the credential: "abc:xyz" gives appId "abc"
                        // and secret "xyz", and "a:b:c" gives secret "b:c". A colonIndex of -1 (no
                        // colon) or 0 (leading colon) goes to the wrong-key branch.
                        val colonIndex = fullCredential.indexOf(":")
                        if (colonIndex > 0) {
                            val appId = fullCredential.substring(0, colonIndex)
                            val appSecret = fullCredential.substring(colonIndex + 1)
                            // This catches a trailing colon, such as "abc:", which leaves an empty
                            // secret.
                            if (appId.isEmpty() || appSecret.isEmpty()) {
                                listener?.onInitFailed(
                                    INIT_FAILED_WRONG_API_KEY,
                                    "credential doesn't have appId or appSecret."
                                )
                            } else {
                                // An exception from building the params or starting the service
                                // becomes an internal-error failure instead of propagating to the
                                // caller.
                                try {
                                    val params = MRGServiceParams.init(appId, appSecret, tryGuessPlatform(context))
                                    params.setDebuggable(isDebuggable)
                                    MRGService.service(context, params)
                                    listener?.onInitSuccess()
                                } catch (e: Exception) {
                                    listener?.onInitFailed(INIT_FAILED_INTERNAL_ERROR, "Couldn't initialize MRGS SDK: $e")
                                }
                            }
                        } else {
                            listener?.onInitFailed(
                                INIT_FAILED_WRONG_API_KEY,
                                "credential doesn't have \":\""
                            )
                        }
                    }
                }
            } else {
                listener?.onInitSuccess()
            }
        }
    }

    /**
     * A null or unlisted installer package falls back to MRGSPlatform.ANDROID.
     */
    private fun tryGuessPlatform(context: Context): MRGSPlatform {
        val packageName = context.packageName
        val installer = context.packageManager.getInstallerPackageName(packageName)
        return when (installer) {
            "com.amazon.venezia" -> MRGSPlatform.AMAZON
            "com.sec.android.app.samsungapps" -> MRGSPlatform.SAMSUNG
            "com.huawei.appmarket" -> MRGSPlatform.HUAWEI
            else -> MRGSPlatform.ANDROID
        }
    }

    /**
     * Builds a new rewarded advert on each call; on an exception it logs the error and returns
     * null.
     */
    fun getRewardedVideoAdvert(): MRGSAdvert? {
        return try {
            MRGSAdvertisingFactory.createMRGSAdvertising(true)
        } catch (e: Exception) {
            MRGSLog.error("MRGSCustomAdapter#getRewardedVideoAdvert failed: $e")
            null
        }
    }

    /**
     * Checks the map once without the lock and again under the lock, so concurrent callers for the
     * same id get one shared advert; if creation throws, it returns null and stores nothing.
     */
    fun getInterstitialAdvert(instanceId: String): MRGSAdvert? {
        return try {
            if (!interstitialAdvert.containsKey(instanceId)) {
                synchronized(interstitialAdvert) {
                    if (!interstitialAdvert.containsKey(instanceId)) {
                        interstitialAdvert[instanceId] = MRGSAdvertisingFactory.createMRGSAdvertising(false)
                    }
                }
            }
            interstitialAdvert[instanceId]
        } catch (e: Exception) {
            MRGSLog.error("MRGSCustomAdapter#getInterstitialAdvert failed: $e")
            null
        }
    }

    override fun getNetworkSDKVersion(): String = "6.19.1"

    override fun getAdapterVersion(): String = "6.19.1"

    override fun setAdapterDebug(isDebuggable: Boolean) {
        this.isDebuggable = isDebuggable
    }

    override fun getLoadWhileShowSupportedState(settings: NetworkSettings?): LoadWhileShowSupportState {
        // If no config has been fetched yet, the safe calls yield null, the default is false, and
        // the method returns NONE.
        val isLoadWhileShow = MRGSRemoteConfig.getInstance().getLatestConfig()?.ironSourceAdapterConfig?.isLoadWhileShow ?: false
        return if (isLoadWhileShow) {
            LoadWhileShowSupportState.LOAD_WHILE_SHOW_BY_NETWORK
        } else {
            LoadWhileShowSupportState.NONE
        }
    }

    companion object {
        internal const val INIT_FAILED_EMPTY_SOURCE_ID = 1002
        private const val INIT_FAILED_WRONG_API_KEY = 1002
        private const val INIT_FAILED_INTERNAL_ERROR = 1000
        private const val INIT_FAILED_NO_APP_SETTINGS = 1002
    }
}
