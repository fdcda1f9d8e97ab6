// Stand-in for the Millennial Media SDK (no ad network here): an ad, as its listener sees it.
package com.millennialmedia.android;

public interface MMAd {
}
