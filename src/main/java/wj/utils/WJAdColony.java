/*
 * Wraps the AdColony SDK as one lazily created instance that plays rewarded videos. startAdColony
 * reads the app and zone ids from meta-data, configures the SDK and registers this object for
 * reward and availability callbacks. Availability reports set the ready flag, which
 * isAdColonyReady combines with the started flag. The play and ad callbacks pass progress to
 * native code through WJUtils.call_cpp_back and log analytics events through WJUtils.umengEvent.
 */
package wj.utils;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

public class WJAdColony implements
        AdColonyAdListener,
        AdColonyV4VCListener,
        AdColonyAdAvailabilityListener
{
    /**
     * Created on the first getInstance call; hasInstance lets callers test for it without creating
     * it.
     */
    private static WJAdColony instance = null;

    private boolean adColonyStarted = false;
    private boolean adColonyIsReady = false;
    /**
     * Default zone for adColonyPlayVideo, taken from the first entry of the ADCOLONY_ZONE_IDS
     * list.
     */
    private String adColonyFirstZone = null;

    public static boolean hasInstance()
    {
        return (instance != null);
    }

    public static WJAdColony getInstance()
    {
        if (instance == null)
        {
            instance = new WJAdColony();
        }
        return instance;
    }

    public boolean isAdColonyReady()
    {
        return adColonyStarted && adColonyIsReady;
    }

    public void startAdColony(String storeName)
    {
        String adColonyAppId = WJUtils.getMetaData("ADCOLONY_APP_ID");
        if (adColonyAppId != null && adColonyAppId.length() != 0)
        {
            String zoneIdsString = WJUtils.getMetaData("ADCOLONY_ZONE_IDS");
            // The meta-data value is a comma-separated list, so "z1,z2" registers both zones and
            // makes z1 the default.
            String[] zoneIds = zoneIdsString.split(",");
            WJLog.LOGD("AdColony start.");
            if (zoneIds.length > 0)
            {
                adColonyFirstZone = zoneIds[0];
            }
            AdColony.configure(WJUtils.getInstance().getActivity(),
                    "version:" + WJUtils.getThisAppVersionName() +
                    ",store:" + storeName,
                    adColonyAppId, zoneIds);

            AdColony.addV4VCListener(this);
            AdColony.addAdAvailabilityListener(this);
            // Set once configuration and listener registration are done and never cleared;
            // readiness also needs an availability report.
            adColonyStarted = true;
        }
        else
        {
            WJUtils.alert("Please put adcolony settings in meta-data.",null);
        }
    }

    @Override
    public void onAdColonyV4VCReward(AdColonyV4VCReward reward)
    {
        WJLog.LOGD("AdColony reward:" + reward.amount());
        // The reward amount reaches native code only for a successful reward, while the analytics
        // event below is sent either way.
        if (reward.success())
        {
            // 53: video reward finished
            WJUtils.call_cpp_back(reward.amount(), "", 53);
        }
        WJUtils.umengEvent("adColonyReward", reward.success() ? "Successful" : "Failed");
    }

    @Override
    public void onAdColonyAdStarted(AdColonyAd ad)
    {
        WJLog.LOGD("AdColony start play Video.");
        // 54: video play started
        WJUtils.call_cpp_back(0, "", 54);
    }

    @Override
    public void onAdColonyAdAttemptFinished(AdColonyAd ad)
    {
        if (ad.shown())
        {
            WJLog.LOGD("AdColony play Video finished.");
        }
        else
        {
            WJLog.LOGD("AdColony did not play an ad.");
        }
        // 55: video play finished
        WJUtils.call_cpp_back(0, "", 55);
        // The finished code above goes out whether or not an ad was shown, so only this event
        // records which case happened.
        WJUtils.umengEvent("adColonyPlay", ad.shown() ? "Successful" : "Failed");
    }

    @Override
    public void onAdColonyAdAvailabilityChange(boolean available, String zoneId)
    {
        WJLog.LOGD("AdColony available:" + available);
        // One flag serves all zones, so the latest report from any zone wins: zone A reporting
        // true and then zone B reporting false leaves isAdColonyReady false.
        adColonyIsReady = available;

        WJUtils.umengEvent("adColonyCache", available ? "Successful" : "Failed");
    }

    public void adColonyPlayVideo(String param)
    {
        WJLog.LOGD("AdColony play video.");
        String zoneId = param;
        // An empty param falls back to the first configured zone.
        if (zoneId.length() == 0)
        {
            zoneId = adColonyFirstZone;
        }
        new AdColonyV4VCAd(zoneId).withListener(this).show();
    }


}
