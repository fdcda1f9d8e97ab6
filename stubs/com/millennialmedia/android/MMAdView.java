// Stand-in for the Millennial Media SDK (no ad network here): the banner view. A request finds
// no network, so getAd() reports requestFailed to the listener.
package com.millennialmedia.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MMAdView extends FrameLayout implements MMAd {

    private RequestListener listener;
    private MMRequest request;
    private int adWidth;
    private int adHeight;

    public MMAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    public void setWidth(int width) {
        adWidth = width;
    }

    public void setHeight(int height) {
        adHeight = height;
    }

    public void setMMRequest(MMRequest request) {
        this.request = request;
    }

    public void getAd() {
        if (listener != null) {
            // Always fails here; Millennial Media would fetch an ad.
            listener.requestFailed(this, new MMException("No ad network: no " + adWidth + "x" + adHeight + " banner"));
        }
    }
}
