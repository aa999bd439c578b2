/*
 * Shows a single AdMob banner and a single interstitial through static state shared across calls.
 * showAds with a comma-separated spec works out the size and pixel position, creates or reloads
 * the banner view and then attaches it. If the load has not finished, the banner is only marked as
 * wanted, and the banner listener attaches it when onAdLoaded fires. hideAds detaches the view,
 * removeAds also destroys it, and the visibility queries read the same flags.
 * prepareInterstitialAd creates the interstitial once; it is shown only when loaded and reloaded
 * after every close.
 */
package wj.utils;

import android.graphics.Point;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public abstract class WJAdmob
{
    /**
     * Negative markers in the x and y fields of the spec select an anchor; other values are pixel
     * coordinates used as given.
     */
    private static final int ADPOS_X_LEFT               = -1;
    private static final int ADPOS_X_CENTER             = -2;

    private static final int ADPOS_Y_TOP                = -1;
    private static final int ADPOS_Y_BOTTOM             = -2;

    /**
     * Width and height markers: 0 takes the ad size's own width or height converted by dip2px, and
     * -1 takes the full screen dimension.
     */
    private static final int ADWH_AUTO                  = 0;
    private static final int ADWH_FULLSCREEN            = -1;

    /**
     * Gates only showAds with a spec and prepareInterstitialAd; an existing view can still be
     * shown, hidden and removed.
     */
    private static boolean adEnabled = true;
    private static boolean adIsShowing = false;
    private static boolean adIsLoaded = false;
    /**
     * Cleared by a failed banner load, so the next showAds with a spec requests a new ad for the
     * existing view.
     */
    private static boolean adIsCached = false;

    private static AdView adView = null;
    private static InterstitialAd interstitial = null;

    /**
     * Kept from the last showAds with a spec so the banner listener can attach the view when a
     * late load completes.
     */
    private static WJUtilsInterface activityIf = null;

    public static void setEnabled(boolean enabled)
    {
        adEnabled = enabled;
    }

    public static void prepareInterstitialAd(WJUtilsInterface activityInterface, String admobInterstitialId)
    {
        // Runs only while interstitial is null and not at all once Fyber has started, so a second
        // call with another id keeps the first ad unit.
        if (!WJFyber.isFyberStarted && adEnabled && interstitial == null && admobInterstitialId != null && admobInterstitialId.length() != 0)
        {
            WJLog.LOGD("admob prepare interstitialAd.");
            interstitial = new InterstitialAd(activityInterface.getActivity());
            interstitial.setAdUnitId(admobInterstitialId);

            interstitial.setAdListener(interstitialAdListener);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            interstitial.loadAd(adRequest);
        }
    }

    public static boolean showInterstitialAd()
    {
        boolean shown = false;
        if (interstitial != null)
        {
            // A call that finds no loaded ad starts a new load and returns false, so the caller
            // must call again later to show it.
            if (!interstitial.isLoaded())
            {
                WJLog.LOGD("admob interstitialAd is not ready. request again.");
                interstitial.loadAd(new AdRequest.Builder().build());
            }
            else
            {
                WJLog.LOGD("show admob interstitialAd.");
                interstitial.show();
                shown = true;
            }
        }
        return shown;
    }

    public static void showAds(WJUtilsInterface activityInterface, String ads)
    {
        if (adEnabled)
        {
            activityIf = activityInterface;

            // The spec holds eight fields: size code, x, y, width, height, ad unit id, x offset, y
            // offset. For "1,-2,-2,0,0,id,0,-10" the width and height come from BANNER, x centers
            // the banner, and y puts it at the bottom and then moves it up 10 pixels.
            String[] values = ads.split(",");
            String sizeString = values[0];
            AdSize adsize = parseAdSizeString(activityInterface, sizeString);

            int x = Integer.parseInt(values[1]);
            int y = Integer.parseInt(values[2]);
            int w = Integer.parseInt(values[3]);
            int h = Integer.parseInt(values[4]);
            Point size = WJUtils.getScreenSize();
            // Width and height are resolved before the position because centering and bottom
            // anchoring subtract them from the screen size.
            if (w == ADWH_AUTO)
            {
                w = WJUtils.dip2px(activityInterface.getActivity(),adsize.getWidth());
            }
            else if (w == ADWH_FULLSCREEN)
            {
                w = size.x;
            }
            if (h == ADWH_AUTO)
            {
                h = WJUtils.dip2px(activityInterface.getActivity(), adsize.getHeight());
            }
            else if (h == ADWH_FULLSCREEN)
            {
                h = size.y;
            }
            if (x == ADPOS_X_CENTER)
            {
                x = (size.x - w) /2;
            }
            else if (x == ADPOS_X_LEFT)
            {
                x = 0;
            }
            if (y == ADPOS_Y_TOP)
            {
                y = 0;
            }
            else if (y == ADPOS_Y_BOTTOM)
            {
                y = size.y - h;
            }
            String adsId = values[5];
            // Offsets are added after anchoring, so they shift even a centered or bottom-anchored
            // banner.
            x += Integer.parseInt(values[6]);
            y += Integer.parseInt(values[7]);
            // The ad unit id and size apply only when the view is created; later specs change only
            // the layout of the existing view.
            if (adView == null)
            {
                WJLog.LOGD("admob banner createAds view");
                adView = new AdView(activityInterface.getActivity());
                adView.setAdUnitId(adsId);
                adView.setAdSize(adsize);
                adView.setAdListener(adListener);
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                adView.loadAd(adRequest);
            }
            else if (!adIsCached)
            {
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                adView.loadAd(adRequest);
            }
            AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(w, h, x, y);
            adView.setLayoutParams(layoutParams);
            showAds(activityInterface);
        }
    }

    public static boolean isAdsVisible()
    {
        return adIsShowing;
    }

    public static boolean isAdsReallyVisible()
    {
        return adIsShowing && adIsLoaded;
    }

    private static AdSize parseAdSizeString(WJUtilsInterface activityInterface, String sizeString)
    {        AdSize adsize = AdSize.BANNER;
        // Codes outside 1 to 5 keep the BANNER default set above.
        if ("1".equals(sizeString))
        {
            adsize = AdSize.BANNER;
        }
        else if ("2".equals(sizeString))
        {
            adsize = AdSize.MEDIUM_RECTANGLE;
        }
        else if ("3".equals(sizeString))
        {
            adsize = AdSize.FULL_BANNER;
        }
        else if ("4".equals(sizeString))
        {
            adsize = AdSize.LEADERBOARD;
        }
        else if ("5".equals(sizeString))
        {
            int sw = WJUtils.getScreenSize().x;
            // Code 5 tries the sizes from widest to narrowest and keeps the first whose pixel
            // width fits the screen. On a 1080-pixel screen where LEADERBOARD converts to 1456 and
            // FULL_BANNER to 936, FULL_BANNER is chosen; if none fits, the loop ends on BANNER.
            AdSize[] allAdSize = new AdSize[]{AdSize.LEADERBOARD,AdSize.FULL_BANNER,AdSize.BANNER};
            for (int i=0;i<allAdSize.length;i++)
            {
                adsize = allAdSize[i];
                int w = WJUtils.dip2px(activityInterface.getActivity(), adsize.getWidth());
                if (w <= sw)
                {
                    break;
                }
            }
        }
        return adsize;
    }

    public static void showAds(WJUtilsInterface activityInterface)
    {
        if (adView != null)
        {
            if (adIsLoaded)
            {
                WJLog.LOGD("admob banner showAds");
                if (adView.getParent() == null)
                {
                    activityInterface.getLayout().addView(adView);
                }
                adView.setVisibility(View.VISIBLE);
            }
            else
            {
                WJLog.LOGD("admob banner showAds wait");
            }
            // Set even while waiting, which lets the banner listener attach the view once it
            // loads.
            adIsShowing = true;
        }
    }

    public static void hideAds(WJUtilsInterface activityInterface, boolean isOnPause)
    {
        if (adView != null)
        {
            if (isOnPause)
            {
                WJLog.LOGD("admob banner hideAds onPause");
            }
            else
            {
                WJLog.LOGD("admob banner hideAds");
            }
            adView.setVisibility(View.INVISIBLE);
            activityInterface.getLayout().removeView(adView);
            adIsShowing = false;
        }
    }

    public static void removeAds(WJUtilsInterface activityInterface)
    {
        if (adView != null)
        {
            hideAds(activityInterface, false);
            // Destroying and dropping the view makes the next showAds create a new one. adIsLoaded
            // and adIsCached keep their old values, so the new view can be attached before its own
            // load finishes.
            adView.destroy();
            adView = null;
        }
    }

    public static String getAdsSize(WJUtilsInterface activityInterface, String sizeString)
    {
        AdSize adsize = parseAdSizeString(activityInterface, sizeString);
        int w = WJUtils.dip2px(activityInterface.getActivity(),adsize.getWidth());
        int h = WJUtils.dip2px(activityInterface.getActivity(), adsize.getHeight());
        // The result looks like "{640,100}" when dip2px gives 640 and 100 for the chosen size.
        return "{" + w + "," + h + "}";
    }

    private static AdListener interstitialAdListener = new AdListener()
    {
        @Override
        public void onAdLoaded()
        {
            WJLog.LOGD("admob interstitialAd loaded.");
        }

        @Override
        public void onAdFailedToLoad(int i)
        {
            WJLog.LOGD("admob interstitialAd failed:" + getErrorCodeString(i));
        }

        @Override
        public void onAdOpened()
        {

        }

        @Override
        public void onAdClosed()
        {
            WJLog.LOGD("admob interstitialAd adClosed, request cache.");
            // Starts loading the next interstitial as soon as one is closed, so a later
            // showInterstitialAd can find it loaded.
            interstitial.loadAd(new AdRequest.Builder().build());
        }

        @Override
        public void onAdLeftApplication()
        {

        }
    };

    private static AdListener adListener = new AdListener()
    {
        @Override
        public void onAdLoaded()
        {
            // Only the first load after a show request attaches the view. The flags are set before
            // showAds so that it takes the loaded branch instead of waiting again.
            if (!adIsLoaded && adIsShowing)
            {
                adIsCached = true;
                adIsLoaded = true;
                showAds(activityIf);
            }
            adIsCached = true;
            adIsLoaded = true;
            WJLog.LOGD("admob banner loaded.");
        }

        @Override
        public void onAdFailedToLoad(int i)
        {
            // adIsLoaded keeps its value, so a view that loaded once is still reported as really
            // visible after a later refresh fails.
            adIsCached = false;
            WJLog.LOGD("admob banner failed:" + getErrorCodeString(i));
        }

        @Override
        public void onAdOpened()
        {

        }

        @Override
        public void onAdClosed()
        {

        }

        @Override
        public void onAdLeftApplication()
        {

        }
    };

    public static String getErrorCodeString(int i)
    {
        String message;
        switch(i)
        {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                message = "internal_error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                message = "invalid_request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                message = "network_error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                message = "no_fill";
                break;
            default:
                // Codes not listed come back as "unknown " followed by the number, for example
                // "unknown 7".
                message = "unknown " + i;
                break;
        }
        return message;
    }
}
