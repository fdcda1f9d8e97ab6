// Stand-in for the Google AdMob SDK (no ad network here): the reasons a request fails.
package com.google.ads;

public class AdRequest {

    public enum ErrorCode {
        INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
    }
}
