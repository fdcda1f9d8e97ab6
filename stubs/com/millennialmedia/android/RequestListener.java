// Stand-in for the Millennial Media SDK (no ad network here): what the SDK reports about an ad.
package com.millennialmedia.android;

public interface RequestListener {
    void MMAdOverlayLaunched(MMAd ad);

    void MMAdRequestIsCaching(MMAd ad);

    void MMAdOverlayClosed(MMAd ad);

    void onSingleTap(MMAd ad);

    void requestCompleted(MMAd ad);

    void requestFailed(MMAd ad, MMException exception);
}
