/*
 * Extends WJUtils to route numbered actions to banner, interstitial and rewarded video ad
 * networks, and to pass activity lifecycle events on to those networks. onHandleMessage handles
 * actions carried in a Message, and onHandleRetStringMessage answers queries with a string. The
 * rewarded video ready check and play call scan rewardedVideoPriorityList in the same order and
 * use the first network whose started and cached checks pass; once Fyber has started, Fyber is
 * used alone. updateMoreGameData can replace that order from a server response, and checkSdk
 * decides once whether the other networks may start.
 */
package wj.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

public abstract class WJUtilsJava extends WJUtils implements Handler.Callback {

    /**
     * Holds network names compared exactly against "Admob", "ChartBoost", "Applovin", "Vungle" and
     * "AdColony"; both scans skip any other entry.
     */
    protected ArrayList<String> rewardedVideoPriorityList = new ArrayList<String>();

    @Override
    public void start(WJUtilsInterface wuif) {
        super.start(wuif);

        // Default order, used until a server response replaces it.
        rewardedVideoPriorityList.add("Admob");
        rewardedVideoPriorityList.add("ChartBoost");
        rewardedVideoPriorityList.add("Applovin");
        rewardedVideoPriorityList.add("Vungle");
        rewardedVideoPriorityList.add("AdColony");
    }

    /**
     * return true if this action is handled
     */
    @Override
    protected boolean onHandleMessage(Message msg) {
        boolean handled = false;
        int action = msg.what;
        // Every action reads its argument from the "param" entry of the message data; getString
        // gives null when that entry is absent.
        String param = msg.getData().getString("param");

        switch (action) {
            // show banner
            case 12:
                showAds(param);
                handled = true;
                break;

            // remove banner
            case 35:
                removeAds();
                handled = true;
                break;

            // hide banner
            case 13:
                hideAds(false);
                handled = true;
                break;

            // full screen ad
            case 31:
                // When Fyber has started it serves the full screen ad and param is ignored;
                // otherwise param goes to ChartBoost.
                if (WJFyber.isFyberStarted) {
                    WJFyber.fyberShowInterstitial();
                } else {
                    WJChartBoost.showInterstitial(param);
                }
                handled = true;
                break;

            // load admob interstitial
            case 41:
                WJAdmob.prepareInterstitialAd(activityInterface, param);
                handled = true;
                break;

            // show admob interstitial
            case 42:
                // The shown result is dropped; when no ad is loaded the call only requests a new
                // one.
                WJAdmob.showInterstitialAd();
                handled = true;
                break;

            // play rewarded video
            case 51: {
                playRewardedVideo(param);
                handled = true;
                break;
            }

            // accepted, nothing to do
            case 92:
                handled = true;
                break;

            // Unlisted codes return false, leaving them unhandled by this method.
            default:
                break;
        }

        return handled;
    }

    @Override
    protected String onHandleRetStringMessage(int actiontype, String param) {
        // Codes not listed return null.
        String result = null;
        switch (actiontype) {
            case 93:
                result = "0";
                break;

            // is banner visible
            case 36:
                result = WJAdmob.isAdsVisible() ? "Y" : "N";
                break;

            // is banner visible and loaded
            case 57:
                result = WJAdmob.isAdsReallyVisible() ? "Y" : "N";
                break;

            // banner size in pixels
            case 102:
                result = WJAdmob.getAdsSize(activityInterface, param);
                break;

            // back key pressed
            case 32:
                result = onBackPressed();
                break;

            // is rewarded video cached
            case 52: {
                // Once Fyber has started, its own cache flag replaces the priority scan, matching
                // the branch playRewardedVideo takes.
                if (WJFyber.isFyberStarted) {
                    result = WJFyber.isFyberCached ? "1" : "0";
                } else {
                    result = isAnyRewardVideoReady() ? "1" : "0";
                }
                break;
            }

            default:
                break;
        }

        return result;
    }

    @Override
    public void onStart() {
        WJChartBoost.onStart(getActivity());

        // A missing or empty FLURRY_KEY shows an alert instead of starting a session;
        // super.onStart runs in either case.
        if (this.flurryEnabled) {
            String flurryKey = getMetaData("FLURRY_KEY");
            if (flurryKey != null && !flurryKey.isEmpty()) {
                FlurryAgent.onStartSession(this.activityObj, flurryKey);
            } else {
                alert("Error", "Please put Flurry Key in meta-data.");
            }
        }

        super.onStart();
    }

    @Override
    public void onPause() {
        // hasInstance is checked first so that pausing does not create the Admob video object
        // through getInstance.
        if (WJAdmobVideo.hasInstance()) {
            WJAdmobVideo.getInstance().onPause(getActivity());
        }

        WJChartBoost.onPause(getActivity());
        WJApplovin.onPause();
        WJVungle.onPause();

        super.onPause();
    }

    @Override
    public void onResume(int splashImageResourceId, long startDelay, long resumeDelay) {
        if (WJAdmobVideo.hasInstance()) {
            WJAdmobVideo.getInstance().onResume(getActivity());
        }

        WJChartBoost.onResume(getActivity());
        WJApplovin.onResume();
        WJVungle.onResume();
        WJFyber.onResume();

        super.onResume(splashImageResourceId, startDelay, resumeDelay);
    }

    @Override
    public void onStop() {
        WJChartBoost.onStop(getActivity());
        FlurryAgent.onEndSession(this.activityObj);
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        WJFyber.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    ///////////////////////
    //admob banner start///
    ///////////////////////

    protected void showAds(String admobInfo) {
        WJAdmob.showAds(activityInterface, admobInfo);
    }

    protected void showAds() {
        WJAdmob.showAds(activityInterface);
    }

    protected void hideAds(boolean onPause) {
        WJAdmob.hideAds(activityInterface, onPause);
    }

    protected void removeAds() {
        WJAdmob.removeAds(activityInterface);
    }

    protected boolean isAdShowing() {
        return WJAdmob.isAdsVisible();
    }

    /////////////////////
    //admob banner end///
    /////////////////////

    /////////////////////
    //ChartBoost start///
    /////////////////////

    public void startChartBoost() {
        if (checkSdk()) {
            WJChartBoost.start(this.activityObj);
        }
    }

    public void startChartBoostVideo() {
        if (checkSdk()) {
            WJChartBoost.startVideo();
        }
    }

    @Override
    public String onBackKeyPressed() {
        return WJChartBoost.onBackPressed() ? "1" : "0";
    }

    ///////////////////////
    //ChartBoost end//////
    ///////////////////////

    ///////////////////////
    //adcolony start///
    ///////////////////////
    public void startAdColony() {
        if (checkSdk()) {
            String storeName = getStoreName();
            WJAdColony.getInstance().startAdColony(storeName);
        }
    }

    ///////////////////////
    //adcolony end///
    ///////////////////////

    private boolean checkedSdk = false;
    private boolean checkedSdkResult = true;

    /**
     * The answer is computed on the first call and cached in the two fields above. The first call
     * fails, with an alert, when ADMOB_VIDEO_ID or ADMOB_INTERSTITIAL_ID is set in meta-data. In
     * that case the ChartBoost, AdColony, Fyber, Applovin and Vungle starts below do nothing;
     * startAdmobVideo and startAdmobInterstitial do not go through this check.
     */
    protected boolean checkSdk() {
        boolean passed = false;
        if (checkedSdk) {
            passed = checkedSdkResult;  //只检查一次
        } else {
            checkedSdk = true;
            checkedSdkResult = true;

            String admobId;

            admobId = getMetaData("ADMOB_VIDEO_ID");
            if (admobId != null && admobId.length() > 0) {
                checkedSdkResult = false;
                alert("ERROR", "你已启用Admob Video，不应再调用此方法。");
            } else {
                admobId = getMetaData("ADMOB_INTERSTITIAL_ID");
                if (admobId != null && admobId.length() > 0) {
                    checkedSdkResult = false;
                    alert("ERROR", "你已启用Admob Video，不应再调用此方法。");
                } else {
                    passed = true;
                }
            }
        }

        return passed;
    }

    ///////////////////////
    // rewarded videos start
    ///////////////////////
    public void startFyber() {
        if (checkSdk()) {
            WJFyber.startFyber();
        }
    }

    public void startMMediaForAdmob() {
    }

    public void startSupersonic() {
    }

    public void startApplovin() {
        if (checkSdk()) {
            WJApplovin.startApplovin();
        }
    }

    public void startVungle() {
        if (checkSdk()) {
            WJVungle.startVungle();
        }
    }

    ///////////////////////
    // rewarded videos end
    ///////////////////////

    ///////////////////////
    // Admob start////
    ///////////////////////

    public void startAdmobVideo() {
        WJAdmobVideo.getInstance().startAdmobVideo();
    }

    public void startAdmobInterstitial() {
        String admobInterstitialId = getMetaData("ADMOB_INTERSTITIAL_ID");
        if (admobInterstitialId != null && admobInterstitialId.length() != 0) {
            WJAdmob.prepareInterstitialAd(activityInterface, admobInterstitialId);
        } else {
            WJLog.LOGE("error, no admobInterstitialId");
        }
    }

    ///////////////////////
    // Admob end//////
    ///////////////////////

    @Override
    public void updateMoreGameData(String verinfo) {
        super.updateMoreGameData(verinfo);

        // verinfo needs at least three comma-separated fields; the third is the app id sent with
        // the request.
        String[] values = verinfo.split(",");
        final String thisAppId = values[2];

        // fetch the rewarded video network priority order from the server
        new Thread() {
            @Override
            public void run() {
                // The request runs on a new thread so the network wait stays off the caller's
                // thread; it sends the platform name, the app id and the device language.
                StringBuilder sb = new StringBuilder("http://www.adpriority.example/videoAds/videoAdsPriority.jsp");
                sb.append("?platform=").append(getPlatformName());
                sb.append("&appid=").append(thisAppId);
                sb.append("&lang=").append(Locale.getDefault().getLanguage());
                HttpURLConnection conn = null;
                InputStream is = null;
                try {
                    conn = (HttpURLConnection) (new URL(sb.toString()).openConnection());
                    is = conn.getInputStream();
                    // Only the first 512 bytes of the response are kept: once the buffer is full
                    // the read asks for zero bytes, gets 0 and ends the loop, just as it ends at
                    // end of stream where read returns -1.
                    byte[] buffer = new byte[512];
                    int t = 0;
                    while (true) {
                        int len = is.read(buffer, t, buffer.length - t);
                        if (len > 0) {
                            t += len;
                        } else {
                            break;
                        }
                    }

                    // Bytes are decoded with the platform default charset.
                    final String text = new String(buffer, 0, t);

                    // The list is rebuilt through handler rather than on this background thread.
                    // Entries are taken as sent: a body of "Vungle,AdColony" leaves only those
                    // two, in that order, and an empty body leaves a single empty entry that
                    // matches no network.
                    handler.post(new Runnable() {
                        public void run() {
                            String[] values = text.split(",");
                            rewardedVideoPriorityList.clear();
                            for (String zone : values) {
                                rewardedVideoPriorityList.add(zone);
                            }
                        }
                    });

                } catch (Exception e) {
                    // On any failure the current order stays unchanged.
                    WJLog.LOGD("request rewarded video priority failed:" + e.getMessage());
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }.start();
    }

    /**
     * Returns true as soon as one listed network passes its checks; listed networks that have not
     * started or have nothing cached are passed over.
     */
    protected boolean isAnyRewardVideoReady() {
        boolean isReady = false;
        String adName;
        int size = rewardedVideoPriorityList.size();
        for (int i = 0; i < size; i++) {
            adName = rewardedVideoPriorityList.get(i);
            if (adName.equals("Admob") && WJAdmobVideo.hasInstance() && WJAdmobVideo.getInstance().isCached()) {
                isReady = true;
                break;
            } else if (adName.equals("ChartBoost") && WJChartBoost.isRewardVideoStarted
                    && WJChartBoost.isRewardVideoCached()) {
                isReady = true;
                break;
            } else if (adName.equals("Applovin") && WJApplovin.isApplovinStarted && WJApplovin.isApplovinCached) {
                isReady = true;
                break;
            } else if (adName.equals("Vungle") && WJVungle.isVungleStarted && WJVungle.isVungleCached) {
                isReady = true;
                break;
            } else if (adName.equals("AdColony") && WJAdColony.hasInstance()
                    && WJAdColony.getInstance().isAdColonyReady()) {
                isReady = true;
                break;
            }
        }
        return isReady;
    }

    protected void playRewardedVideo(String param) {
        // Once Fyber has started it takes over fully: the list is not consulted, and nothing plays
        // when Fyber has no cached video.
        if (!WJFyber.isFyberStarted) {
            String adName;
            int size = rewardedVideoPriorityList.size();
            for (int i = 0; i < size; i++) {
                adName = rewardedVideoPriorityList.get(i);
                // Uses the same checks and order as isAnyRewardVideoReady, so the network played
                // is the one that check found ready.
                if (adName.equals("Admob") && WJAdmobVideo.hasInstance() && WJAdmobVideo.getInstance().isCached()) {

                    WJAdmobVideo.getInstance().playVideo();
                    return;
                } else if (adName.equals("ChartBoost") && WJChartBoost.isRewardVideoStarted
                        && WJChartBoost.isRewardVideoCached()) {
                    WJChartBoost.showRewardVideo();
                    return;
                } else if (adName.equals("Applovin") && WJApplovin.isApplovinStarted && WJApplovin.isApplovinCached) {
                    WJApplovin.playVideo();
                    return;
                } else if (adName.equals("Vungle") && WJVungle.isVungleStarted && WJVungle.isVungleCached) {
                    WJVungle.playVideo();
                    return;
                } else if (adName.equals("AdColony") && WJAdColony.hasInstance() && WJAdColony.getInstance()
                        .isAdColonyReady()) {
                    // param is used only here, as the AdColony zone id; an empty value picks the
                    // first configured zone.
                    WJAdColony.getInstance().adColonyPlayVideo(param);
                    return;
                }
            }
            WJLog.LOGD("rewarded video is not ready.");
        } else if (WJFyber.isFyberCached) {
            WJFyber.fyberPlay();
        } else {
            WJLog.LOGD("fyber rewarded video is not ready.");
        }
    }

    @Override
    protected String getGAID(Context context) {
        String adId;
        try {
            // getAdvertisingIdInfo blocks while it contacts Google Play services, and the library
            // rejects calls made from the main thread; any exception, including that one, yields
            // an empty id.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            adId = adInfo.getId();
        } catch (Exception e) {
            e.printStackTrace();
            adId = "";
        }
        return adId;
    }
}
