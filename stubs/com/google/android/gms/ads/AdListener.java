// Stand-in for the ads service, which can't be had here: only what this app calls.
package com.google.android.gms.ads;

/** Told when an ad has loaded and when a full-screen ad is closed. */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
