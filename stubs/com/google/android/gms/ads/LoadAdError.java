// Stand-in for Google Mobile Ads' LoadAdError: why an ad failed to load (the stand-in's ads always load).
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
