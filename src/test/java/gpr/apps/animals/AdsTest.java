/*
 * Checks how Main switches between its two banners. On a fresh launch, an AdMob no-fill before any
 * ad hides that banner and asks MMedia. A network error, or a failure after an ad was received,
 * only hides it. An MMedia banner shows only on a completed request.
 */
package gpr.apps.animals;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The test plays the ad networks, calling Main's listener methods as their SDKs would. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private Main main;
    private AdView admob;
    private MMAdView mmedia;

    private void launch() {
        ShadowLog.clear();
        main = Launch.main();
        admob = (AdView) main.findViewById(R.id.adView);
        mmedia = (MMAdView) main.findViewById(R.id.adViewMMedia);
    }

    private static long mmediaRequests() {
        // Counts entries under the Publicidad tag whose message starts with MMedia, and launch
        // clears the log, so the count covers one launch.
        return ShadowLog.getLogsForTag("Publicidad").stream().filter(log -> log.msg.startsWith("MMedia")).count();
    }

    @Test
    public void admobFailingBeforeAnyAdAsksMMediaOnce() {
        launch();
        main.onFailedToReceiveAd(admob, AdRequest.ErrorCode.NO_FILL);
        assertEquals(View.GONE, admob.getVisibility());
        assertEquals(1, mmediaRequests());
        // A second no-fill must not ask again, so MMedia is asked at most once per launch.
        main.onFailedToReceiveAd(admob, AdRequest.ErrorCode.NO_FILL);
        assertEquals(1, mmediaRequests());
    }

    @Test
    public void networkErrorOrAFailureAfterAnAdDoesNotAskMMedia() {
        launch();
        main.onFailedToReceiveAd(admob, AdRequest.ErrorCode.NETWORK_ERROR);
        assertEquals(View.GONE, admob.getVisibility());
        assertEquals(0, mmediaRequests());

        // Relaunching resets firstAdReceived, so this half starts from a received ad rather than
        // from the first half's state.
        launch();
        main.onReceiveAd(admob);
        assertEquals(View.VISIBLE, admob.getVisibility());
        main.onFailedToReceiveAd(admob, AdRequest.ErrorCode.NO_FILL);
        assertEquals(View.GONE, admob.getVisibility());
        assertEquals(0, mmediaRequests());
    }

    @Test
    public void mmediaShowsOnlyWhenItsRequestCompletes() {
        launch();
        main.requestCompleted(mmedia);
        assertEquals(View.VISIBLE, mmedia.getVisibility());
        main.requestFailed(mmedia, new MMException("no fill"));
        assertEquals(View.GONE, mmedia.getVisibility());
    }
}
