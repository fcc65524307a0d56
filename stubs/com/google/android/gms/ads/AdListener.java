// Stand-in for the ad service's AdListener: no ad network is reached here, so no ad ever loads and
// onAdLoaded is never called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
