// Stand-in for the Millennial Media SDK (no ad network here): the settings of one ad request.
package com.millennialmedia.android;

public class MMRequest {
}
