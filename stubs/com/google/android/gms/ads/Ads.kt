/*
 * Stand-in for Google Mobile Ads, an ad service that can't be had here: no ad is fetched or drawn.
 * A load succeeds through the main looper, and an interstitial that is shown closes at once.
 */
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, applicationCode: String) {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdListener {
    open fun onAdLoaded() {}

    open fun onAdFailedToLoad(errorCode: Int) {}

    open fun onAdOpened() {}

    open fun onAdClicked() {}

    open fun onAdLeftApplication() {}

    open fun onAdClosed() {}
}

/** The banner of the layouts: an empty view of the size the layout gives it. */
class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var adListener: AdListener? = null

    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post { adListener?.onAdLoaded() }
    }
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    private var loaded = false

    fun loadAd(request: AdRequest) {
        loaded = true
        Handler(Looper.getMainLooper()).post { adListener?.onAdLoaded() }
    }

    /**
     * Google Mobile Ads calls onAdOpened when an interstitial shows and onAdClosed when it is
     * dismissed; this stub calls only onAdClosed.
     */
    fun show() {
        if (!loaded) return
        loaded = false
        Handler(Looper.getMainLooper()).post { adListener?.onAdClosed() }
    }
}
