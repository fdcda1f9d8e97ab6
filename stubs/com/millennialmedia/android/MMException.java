// Stand-in for the Millennial Media SDK (no ad network here): why a request failed.
package com.millennialmedia.android;

public class MMException extends Exception {

    public MMException(String message) {
        super(message);
    }
}
