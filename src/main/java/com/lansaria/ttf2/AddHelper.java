/*
 * Runs PlayHaven interstitial ads for the game and reports ad events to Flurry and Google
 * Analytics. The constructor stores itself in a static field, sets the PlayHaven credentials,
 * sends an open request and preloads four placements into a map keyed by placement name, each
 * flagged as having ads. Game code calls showBanner to record a pending type, and executeBanner
 * later consumes it and sends that placement's preloaded request on the UI thread if its flag is
 * still set. The content delegate clears the flag when no content is found, and otherwise logs a
 * view and preloads a fresh request. The static methods reach the map through the instance field,
 * so if the constructor has not run, the resulting exception is caught and logged.
 */
package com.lansaria.ttf2;

import android.app.Activity;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.playhaven.src.common.PHAPIRequest;
import com.playhaven.src.common.PHConfig;
import com.playhaven.src.publishersdk.content.PHContent;
import com.playhaven.src.publishersdk.content.PHPublisherContentRequest;
import com.playhaven.src.publishersdk.content.PHPurchase;
import com.playhaven.src.publishersdk.open.PHPublisherOpenRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddHelper {
    private static final boolean DONT_USE_ADD = false;

    // Advertisement BannerType
    private static final int BannerTypeNone = -1;
    public static final int BannerTypeChartboost = 0;
    public static final int BannerTypeFlurry = 1;
    private static final int BannerTypeBurstly = 2;
    private static final int BannerTypeSupersonic = 3;
    public static final int BannerTypeChartboost2 = 4;
    private static final int BannerTypeVungle = 5;
    private static final int BannerTypeBurstly2 = 6;
    private static final int BannerTypePlayHeaven = 7;
    /**
     * Values 101 to 103 each pick a specific placement in executeBannerInternal, while
     * BannerTypePlayHeaven picks the main menu placement.
     */
    private static final int BannerTypePlayHeavenGameLaunch = 101;
    private static final int BannerTypePlayHeavenLevelEnd = 102;
    private static final int BannerTypePlayHeavenMoreGames = 103;

    // Advertisement events for logging
    public enum EventLogType {
        view,
        click,
    }

    public static final String TAG = "TTF_ads";

    private static AddHelper instance;

    private Activity activity;

    /**
     * Pending banner type shared by all callers: showBanner writes it and executeBanner reads it
     * and resets it to BannerTypeNone.
     */
    private static int AdventureBannerType = BannerTypeNone;
    public static boolean adsActive = false;

    // Playhaven
    private final String PlayHeavenToken = "YOUR_PLAYHAVEN_TOKEN";
    private final String PlayHeavenSecret = "YOUR_PLAYHAVEN_SECRET";

    private static final String PlayHeavenMainMenu = "main_menu";
    private static final String PlayHeavenLevelComplete = "level_complete";
    private static final String PlayHeavenMoreGames = "mg_widget";
    private static final String PlayHeavenGameLaunch = "game_launch";

    /**
     * Maps a placement name to its latest preloaded request, and chachePlayHeaven replaces the
     * entry each time it runs for that placement.
     */
    private Map<String, PlayHeavenInfo> playHeavenRequests = new HashMap<String, PlayHeavenInfo>();

    /**
     * Cleared before each send in callBannerPlayHeaven and set when the content delegate reports
     * requestSucceeded.
     */
    private boolean playHeavenShown = false;

    public static void startAds() {
        if (TapTheFrog2Activity.TRACE)
            Log.d(TAG, "adsActive = true");
        adsActive = true;
    }

    /**
     * Pairs a request with whether its placement still has content; hasAds starts true and is
     * cleared only by a NoContentTriggered dismissal.
     */
    class PlayHeavenInfo {
        public PHPublisherContentRequest request;
        public boolean hasAds;

        public PlayHeavenInfo(PHPublisherContentRequest request, boolean hasAds) {
            this.request = request;
            this.hasAds = hasAds;
        }
    }

    public AddHelper(Activity a) {
        // Assigned before anything else so the static methods can reach this object.
        instance = this;
        activity = a;
        try {
            if (TapTheFrog2Activity.TRACE)
                Log.d(TAG, "initPlayheaven");
            // Must run before the content requests are built, because it sets the global token and
            // secret they use.
            initPlayheavenAny();
        } catch (Exception e) {
            if (TapTheFrog2Activity.TRACE) {
                Log.e(TAG, "initChartboost failed", e);
            }
        }
        if (TapTheFrog2Activity.TRACE)
            Log.d(TAG, "initAds, adsActive: " + adsActive);
        // Runs even if the open step threw, so the other three placements are still preloaded.
        initPlayheavenAds();
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {
        if (adsActive) {
        }
    }

    public void onResume() {
        if (adsActive) {
        }
    }

    public void onDestroy() {
    }

    public boolean onBackPressed() {
        return false;
    }

    private void initPlayheavenAds() {
        chachePlayHeaven(PlayHeavenMainMenu);
        chachePlayHeaven(PlayHeavenLevelComplete);
        chachePlayHeaven(PlayHeavenMoreGames);
    }

    private void initPlayheavenAny() {
        PHConfig.token = PlayHeavenToken;
        PHConfig.secret = PlayHeavenSecret;

        PHPublisherOpenRequest openRequest = new PHPublisherOpenRequest(activity);
        openRequest.setDelegate(new PHAPIRequest.Delegate() {
            @Override
            public void requestSucceeded(PHAPIRequest phapiRequest, JSONObject jsonObject) {
                if (TapTheFrog2Activity.TRACE) {
                    Log.d(TAG, "Playheaven requestSucceeded: " + jsonObject);
                }
            }

            @Override
            public void requestFailed(PHAPIRequest phapiRequest, Exception e) {
                if (TapTheFrog2Activity.TRACE) {
                    Log.e(TAG, "Playheaven requestFailed", e);
                }
            }
        });
        openRequest.send();

        // Game launch is preloaded here, so after a normal constructor run the map holds all four
        // placements.
        chachePlayHeaven(PlayHeavenGameLaunch);
    }

    /**
     * Shared by every request and only logs, so hasAds stays true and a failed placement is tried
     * again on the next show.
     */
    private PHPublisherContentRequest.FailureDelegate PHFailureDelegate = new PHPublisherContentRequest.FailureDelegate() {
        @Override
        public void didFail(PHPublisherContentRequest phPublisherContentRequest, String s) {
            if (TapTheFrog2Activity.TRACE) {
                Log.e(TAG, "Playheaven didFail: " + s);
            }
        }

        @Override
        public void contentDidFail(PHPublisherContentRequest phPublisherContentRequest, Exception exception) {
            if (TapTheFrog2Activity.TRACE) {
                Log.e(TAG, "Playheaven contentDidFail", exception);
            }
        }
    };

    private PHPublisherContentRequest.ContentDelegate PHContentDelegate = new PHPublisherContentRequest.ContentDelegate() {
        @Override
        public void willGetContent(PHPublisherContentRequest phPublisherContentRequest) {
            if (TapTheFrog2Activity.TRACE) {
                Log.i(TAG, "Playheaven willGetContent");
            }
        }

        @Override
        public void willDisplayContent(PHPublisherContentRequest phPublisherContentRequest, PHContent phContent) {
            if (TapTheFrog2Activity.TRACE) {
                Log.i(TAG, "Playheaven willDisplayContent");
            }
        }

        @Override
        public void didDisplayContent(PHPublisherContentRequest phPublisherContentRequest, PHContent phContent) {
            if (TapTheFrog2Activity.TRACE) {
                Log.i(TAG, "Playheaven didDisplayContent");
            }
        }

        @Override
        public void didDismissContent(PHPublisherContentRequest phPublisherContentRequest, PHPublisherContentRequest.PHDismissType phDismissType) {
            if (TapTheFrog2Activity.TRACE) {
                Log.i(TAG, "Playheaven didDismissContent: " + phDismissType + ", " + phPublisherContentRequest.placement);
            }

            // A no-content dismissal marks the placement empty, so later sends are skipped and
            // canShowAds for the main menu returns false.
            if (phDismissType.equals(PHPublisherContentRequest.PHDismissType.NoContentTriggered)) {
                playHeavenRequests.get(phPublisherContentRequest.placement).hasAds = false;
            } else {
                // Any other dismissal counts as a view, logged under BannerTypePlayHeaven whatever
                // the placement. A new request is then preloaded, which replaces the map entry and
                // sets hasAds back to true.
                logAdEvent(BannerTypePlayHeaven, EventLogType.view);
                chachePlayHeaven(phPublisherContentRequest.placement);
            }
        }

        @Override
        public void requestSucceeded(PHAPIRequest phapiRequest, JSONObject jsonObject) {
            if (TapTheFrog2Activity.TRACE) {
                Log.i(TAG, "Playheaven requestSucceeded");
            }
            playHeavenShown = true;
        }

        @Override
        public void requestFailed(PHAPIRequest phapiRequest, Exception e) {
            if (TapTheFrog2Activity.TRACE) {
                Log.e(TAG, "Playheaven requestFailed", e);
            }
        }
    };

    /**
     * Only logs the purchase callback; no purchase is carried out here.
     */
    private PHPublisherContentRequest.PurchaseDelegate PHPurchaseDelegate = new PHPublisherContentRequest.PurchaseDelegate() {
        @Override
        public void shouldMakePurchase(PHPublisherContentRequest phPublisherContentRequest, PHPurchase phPurchase) {
            if (TapTheFrog2Activity.TRACE) {
                Log.i(TAG, "PHPurchase.shouldMakePurchase");
            }
        }
    };

    /**
     * Builds a request with the three shared delegates, starts its preload and stores it with
     * hasAds true, overwriting any earlier entry for the same placement.
     */
    private void chachePlayHeaven(String placement) {
        PHPublisherContentRequest request = new PHPublisherContentRequest(activity, placement);
        request.setOnFailureListener(PHFailureDelegate);
        request.setOnContentListener(PHContentDelegate);
        request.setOnPurchaseListener(PHPurchaseDelegate);

        request.preload();

        playHeavenRequests.put(placement, new PlayHeavenInfo(request, true));
    }

    /**
     * Only BannerTypePlayHeaven is recognized, and it reports the main menu placement's flag, or
     * true if that placement has no entry. Every other type, including 101 to 103, warns and gives
     * false. For example, canShowAds(7) after the main menu had no content gives false, and
     * canShowAds(102) gives false as well.
     */
    public static boolean canShowAds(int iAdvType) {
        boolean bResult = false;
        try {
            switch (iAdvType) {
                case BannerTypePlayHeaven:
                    bResult = true;
                    PlayHeavenInfo info = instance.playHeavenRequests.get(PlayHeavenMainMenu);
                    if (info != null) {
                        bResult = info.hasAds;
                    }
                    break;
                default:
                    if (TapTheFrog2Activity.TRACE) {
                        Log.w(TAG, "Unknown Banner type: " + iAdvType);
                    }
                    break;
            }

            if (TapTheFrog2Activity.TRACE) {
                Log.i(TAG, "canShowAds for " + iAdvType + ": " + bResult);
            }
        } catch (Exception e) {
            if (TapTheFrog2Activity.TRACE) {
                Log.e(TAG, "canShowAds failed", e);
            }
            bResult = false;
        }

        return bResult;
    }

    /**
     * Only records the request, and nothing is shown until executeBanner runs. A second call
     * before that overwrites the first, so only the last type is shown.
     */
    public static void showBanner(int bannerType) {
        AdventureBannerType = bannerType;
        if (TapTheFrog2Activity.TRACE)
            Log.i(TAG, "show adventure: " + AdventureBannerType);
    }

    public static void executeBanner() {
        if (AdventureBannerType != BannerTypeNone) {
            final int type = AdventureBannerType;
            // Cleared before dispatching, so each recorded request runs at most once, even if
            // executeBannerInternal throws.
            AdventureBannerType = BannerTypeNone;
            try {
                instance.executeBannerInternal(type);
            } catch (Exception e) {
                if (TapTheFrog2Activity.TRACE) {
                    Log.e(TAG, "Failed showBanner");
                }
            }
        }
    }

    /**
     * Maps the banner type to a network name, or leaves it empty for an unlisted type. It then
     * sends one Flurry event and one analytics event. For example, logAdEvent(102, click) sends
     * Flurry "ShowAd" with {"click": "PlayHeaven"} and an analytics event with category ShowAd,
     * action click, label PlayHeaven and value 0.
     */
    public static void logAdEvent(int bannerType, EventLogType eventType) {
        String type = "";
        switch (bannerType) {
            case BannerTypeChartboost:
            case BannerTypeChartboost2:
                type = "Chartboost";
                break;
            case BannerTypeFlurry:
                type = "Flurry";
                break;
            case BannerTypeBurstly:
            case BannerTypeBurstly2:
                type = "Burstly";
                break;
            case BannerTypeSupersonic:
                type = "Supersonic";
                break;
            case BannerTypeVungle:
                type = "Vungle";
                break;
            case BannerTypePlayHeaven:
            case BannerTypePlayHeavenMoreGames:
            case BannerTypePlayHeavenLevelEnd:
            case BannerTypePlayHeavenGameLaunch:
                type = "PlayHeaven";
                break;
        }
        // Flurry
        {
            Map<String, String> dict = new HashMap<String, String>();
            // The map has a single entry whose key is the event kind and whose value is the
            // network name.
            dict.put(eventType.toString(), type);
            FlurryAgent.logEvent("ShowAd", dict);
            // Google Analytics
            EasyTracker.getTracker().sendEvent("ShowAd", eventType.toString(), type, 0L);

            if (TapTheFrog2Activity.TRACE) {
                Log.d(TAG, "logEvent: " + eventType.toString());
            }
        }
    }

    /**
     * Maps a type to a placement: 7 to main_menu, 101 to game_launch, 102 to level_complete and
     * 103 to mg_widget. Other values only log a warning.
     */
    public void executeBannerInternal(final int bannerType) {
        switch (bannerType) {
            case BannerTypePlayHeaven:
                if (TapTheFrog2Activity.TRACE) {
                    Log.i(TAG, "BannerTypePlayHeaven");
                }

                // runOnUiThread runs the task at once when called on the UI thread and posts it
                // otherwise, so the send may happen after this method returns.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        callBannerPlayHeaven(PlayHeavenMainMenu);
                        // Set whether or not callBannerPlayHeaven actually sent a request.
                        TapTheFrog2Activity.needRecreateGl = true;
                    }
                });
                break;
            case BannerTypePlayHeavenGameLaunch:
                if (TapTheFrog2Activity.TRACE) {
                    Log.i(TAG, "BannerTypePlayHeavenGameLaunch");
                }

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        callBannerPlayHeaven(PlayHeavenGameLaunch);
                        TapTheFrog2Activity.needRecreateGl = true;
                    }
                });
                break;
            case BannerTypePlayHeavenLevelEnd:
                if (TapTheFrog2Activity.TRACE) {
                    Log.i(TAG, "BannerTypePlayHeavenLevelEnd");
                }

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        callBannerPlayHeaven(PlayHeavenLevelComplete);
                        TapTheFrog2Activity.needRecreateGl = true;
                    }
                });
                break;
            case BannerTypePlayHeavenMoreGames:
                if (TapTheFrog2Activity.TRACE) {
                    Log.i(TAG, "BannerTypePlayHeavenMoreGames");
                }

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        callBannerPlayHeaven(PlayHeavenMoreGames);
                        TapTheFrog2Activity.needRecreateGl = true;
                    }
                });
                break;
            default:
                if (TapTheFrog2Activity.TRACE) {
                    Log.w(TAG, "Unknown Banner type: " + bannerType);
                }
                break;
        }
    }

    private void callBannerPlayHeaven(String placement) {
        // Reset before the lookup, so it is false until a request sent from here reports success.
        playHeavenShown = false;
        PlayHeavenInfo request = playHeavenRequests.get(placement);
        if (request == null) {
            if (TapTheFrog2Activity.TRACE) {
                Log.e(TAG, "PHPublisherContentRequest is null: " + placement);
            }
        } else {
            // A sent request is not reloaded here; a fresh preload comes only from
            // didDismissContent, so without a dismissal the same request object is sent again.
            if (request.hasAds) {
                request.request.send();
            }
        }
    }

    /**
     * Tells the native game code that the ad for the given type could not be shown, using the
     * activity from TapTheFrog2Activity rather than the stored one.
     */
    private void showNextAd(final int current) {
        if (TapTheFrog2Activity.TRACE) {
            Log.i(TAG, "showNextAd: " + current);
        }
        // Tell the native side that the advertisement could not be shown
        final Activity a = TapTheFrog2Activity.getActivity();
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The native call is posted to that activity's UI thread, so it runs after
                // showNextAd returns when called from another thread.
                GameBridge.native_failed_show_ad(current);
            }
        });
    }

}
