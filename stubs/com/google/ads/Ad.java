// Stand-in for the Google AdMob SDK (no ad network here): an ad, as its listener sees it.
package com.google.ads;

public interface Ad {
}
