/* Stand-in for the ad SDK's banner listener (see AdView in stubs/ads). */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }
}
