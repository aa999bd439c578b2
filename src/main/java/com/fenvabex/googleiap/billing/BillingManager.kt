/*
 * Wraps the Play Billing client for one activity. On construction it connects, reads a product
 * list from a bundled plist, and fetches SKU details for in-app items and then subscriptions. It
 * then writes those details to a cached plist and queries purchases the user already holds.
 * Purchase results arrive in onPurchasesUpdated, which verifies each signature, sends the purchase
 * to consumable, entitlement or subscription handling, reports it to the native side or the JNI
 * callback, and posts the token to a server. Nearly all state (client, SKU lists, details maps,
 * sync phase, pending tokens, callback) lives in the companion object, so every instance shares it
 * and it outlives any one instance. A purchase can only be launched after the sync phase reaches
 * SKU_SYNC_SUBS_FINISHED; subscription times and owned entitlements are kept in the "userdatas"
 * shared preferences.
 */
package com.fenvabex.googleiap.billing

import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.fenvabex.dialog.XDialog
import com.fenvabex.googleiap.R
import com.fenvabex.network.callback.StringCallback
import com.fenvabex.network.http.HttpRequest
import com.fenvabex.network.http.HttpUtils
import com.fenvabex.utils.LogUtils
import com.fenvabex.utils.MetaDataUtils
import com.longevitysoft.android.xml.plist.PListXMLHandler
import com.longevitysoft.android.xml.plist.PListXMLParser
import com.longevitysoft.android.xml.plist.domain.Array
import com.longevitysoft.android.xml.plist.domain.Dict
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import org.json.JSONObject
import wj.utils.WJUtils

/**
 * Implements both listeners so the client reports purchase updates to onPurchasesUpdated and SKU
 * queries to onSkuDetailsResponse, with this instance passed as the listener in each case.
 */
class BillingManager(activity: Activity) : PurchasesUpdatedListener, SkuDetailsResponseListener {

    /**
     * Used for assets, shared preferences, dialogs, string resources and as the host of the
     * billing flow.
     */
    private val mActivity: Activity = activity
    private val mConsumeResponseListener: ConsumeResponseListener
    private val mAcknowledgePurchaseResponseListener: AcknowledgePurchaseResponseListener

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////// Part1. 连接Google Billing 服务并处理结果  ///////////////////////////   1

    init {
        // The client is stored in the companion object, so building a second manager replaces the
        // client the first one used. The library requires pending purchases to be enabled before
        // build.
        mBillingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this)
                .build()

        // Both values come from manifest meta-data and overwrite the companion defaults, so the
        // last constructed instance decides them for all.
        BASE_64_ENCODED_PUBLIC_KEY = MetaDataUtils.getStringValue("GOOGLE_IAB_SIGNATURE_BASE64")
        FENVABEX_PROJECT_NEW_VERSION = MetaDataUtils.getBooleanValue("FENVABEX_PROJECT_NEW_SERIES")
        Log.d(LOG_TAG, "Starting setup.")

        // The first connection runs the full chain: read plist, fetch SKU details, cache them,
        // then query purchases. If the phase is no longer SKU_SYNC_NOT_STARTED, because an earlier
        // instance already synced the shared state, only purchases are refreshed.
        startServiceConnection {
            Log.d(LOG_TAG, "Setup successful. ")
            if (mSkuDetailsSyncStatus == SKU_SYNC_NOT_STARTED) {
                querySkuDetailsOnStart()
            } else {
                queryPurchases(false)
            }
        }

        // Create a listener that will be notified when a consumption operation finishes.
        mConsumeResponseListener = ConsumeResponseListener { billingResult, purchaseToken ->
            Log.i(LOG_TAG, "Purchase Successfully Consumed : $purchaseToken")
            // The token leaves the pending set whatever the billingResult code is, so a later
            // consumeAsync call for the same token is not skipped.
            mTokensToBeConsumed?.remove(purchaseToken)
        }

        // Setup a responseListener that's notified when an acknowledgement operation finishes.
        mAcknowledgePurchaseResponseListener = AcknowledgePurchaseResponseListener { billingResult ->
            Log.d(LOG_TAG, "Acknowledge Purchase Result : " + billingResult.responseCode)
        }
    }

    /**
     * Sets mIsServiceConnected and runs the given work only when setup returns OK. On any other
     * code the work is dropped, with no retry here.
     */
    private fun startServiceConnection(executeOnSuccess: Runnable) {
        mBillingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true
                    executeOnSuccess.run()
                }
            }

            // Clearing the flag makes the next executeServiceRequest reconnect before it runs its
            // work.
            override fun onBillingServiceDisconnected() {
                mIsServiceConnected = false
            }
        })
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////// Part2. 启动时，读取Asset中的IAB Item    ///////////////////  2

    // Query Item Info from Google Server
    fun querySkuDetailsOnStart() {
        // Fills the three shared SKU lists from the asset plist; consumables and entitlements are
        // both queried as INAPP below.
        readLocalIabInfo()

        val consumableAndEntitlementSkuList = ArrayList<String>()
        consumableAndEntitlementSkuList.addAll(mOriginalConsumableSkuList)
        consumableAndEntitlementSkuList.addAll(mOriginalEntitlementSkuList)

        // In-app items are queried first. onSkuDetailsResponse then queries subscriptions, so both
        // maps fill before the phase reaches SKU_SYNC_SUBS_FINISHED.
        if (consumableAndEntitlementSkuList.size > 0) {
            Log.d(LOG_TAG, "Query InApp IAB Item. Count : " + consumableAndEntitlementSkuList.size)
            querySkuDetailsAsync(BillingClient.SkuType.INAPP, consumableAndEntitlementSkuList, this)
        } else if (mOriginalSubsSkuList.size > 0) {
            mSkuDetailsSyncStatus = SKU_SYNC_INAPP_FINISHED
            Log.d(LOG_TAG, "Query Subscription Item. Count : " + mOriginalSubsSkuList.size)
            querySkuDetailsAsync(BillingClient.SkuType.SUBS, mOriginalSubsSkuList, this)
        } else {
            Log.w(LOG_TAG, "No IAB Item in productInfo.plist. Please Check the File")
            mSkuDetailsSyncStatus = SKU_SYNC_SUBS_FINISHED
            writeCacheIabFile()
            queryPurchases(false)
        }
    }

    private fun readLocalIabInfo() {
        try {
            // Reads store/productInfo.plist from the APK assets; the cache written later uses the
            // same relative path under external files.
            val inputStream = mActivity.assets.open(IAP_FOLDER_PATH + "/" + IAP_FILE_NAME)
            val parser = PListXMLParser()
            parser.setHandler(PListXMLHandler())
            parser.parse(inputStream)

            val plist = (parser.handler as PListXMLHandler).plist
            val array = plist.rootElement as Array
            val configDefaultType = com.longevitysoft.android.xml.plist.domain.String()
            // A dict without productType gets the default "2", so it is treated as an entitlement.
            configDefaultType.value = "2"
            for (obj in array) {
                val dict = obj as Dict
                val iabId = dict.getConfiguration("productID").value
                val iabType = dict.getConfigurationWithDefault("productType", configDefaultType).value.toInt()
                // productType: 1 consumable, 2 entitlement, anything else subscription
                when (iabType) {
                    // Type 1 marks a consumable, 2 an entitlement, and any other number a
                    // subscription.
                    1 -> mOriginalConsumableSkuList.add(iabId)
                    2 -> mOriginalEntitlementSkuList.add(iabId)
                    else -> mOriginalSubsSkuList.add(iabId)
                }
                Log.d(LOG_TAG, "Read Local Iab Info - Iab ID : $iabId, Iab Type - $iabType")
            }
        } catch (e: IOException) {
            e.printStackTrace()
            Log.d(LOG_TAG, "Read Local Iab Info Error - IOException.")
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            Log.d(LOG_TAG, "Read Local Iab Info Error - IllegalStateException.")
        }

    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////// Part3. 异步查询Google服务上的Item信息 ////////////////////// 3

    // Query Info From Google Services
    private fun querySkuDetailsAsync(@BillingClient.SkuType itemType: String, skuList: List<String>, listener: SkuDetailsResponseListener) {

        // Wrapped in a Runnable so executeServiceRequest can defer it until a reconnect succeeds.
        val runnable = Runnable {
            val params = SkuDetailsParams.newBuilder()
            params.setSkusList(skuList).setType(itemType)
            mBillingClient?.querySkuDetailsAsync(params.build(), listener)
        }
        executeServiceRequest(runnable)
    }

    /**
     * Runs the work at once while connected. Otherwise it makes one reconnect attempt; if setup
     * does not return OK, the work is never run.
     */
    private fun executeServiceRequest(runnable: Runnable) {
        if (mIsServiceConnected) {
            runnable.run()
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            // (feel free to introduce your retry policy here).
            startServiceConnection(runnable)
        }
    }

    ///////////  Cache IAB Info ////////////////
    private fun writeCacheIabFile() {
        // Builds the path as the app's external files directory plus store/productInfo.plist,
        // overwriting any earlier cache.
        val path = mActivity.getExternalFilesDir(null).toString() + "/" + IAP_FOLDER_PATH + "/" + IAP_FILE_NAME
        Log.d(LOG_TAG, "Write IAB Cache File to $path")

        try {
            // Cuts the path at the last '/' to get the directory, so store/ is created when it is
            // missing.
            val dirString = path.substring(0, path.lastIndexOf('/'))
            val dir = File(dirString)
            if (!dir.exists()) {
                dir.mkdirs()
            }

            // false opens the file in overwrite mode rather than append.
            val file = FileWriter(path, false)
            val buffer = BufferedWriter(file)

            buffer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
            buffer.write("<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n")
            buffer.write("<plist version=\"1.0\">\n")
            buffer.write("<array>\n")

            // In-app entries are written before subscription entries. HashMap iteration order sets
            // the order within each group.
            for (sku in mInAppSkuDetailsMap.keys) {
                val skuDetail = mInAppSkuDetailsMap[sku]
                buffer.write(buildSkuInfoString(skuDetail!!))
            }

            for (sku in mSubsSkuDetailsMap.keys) {
                val skuDetail = mSubsSkuDetailsMap[sku]
                buffer.write(buildSkuInfoString(skuDetail!!))
            }

            buffer.write("</array>\n")
            buffer.write("</plist>")

            // close flushes the buffered XML to the file.
            buffer.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * Builds one plist dict per SKU. productName and productDescription are both filled with the
     * SKU id. The price number comes from micros: 4,990,000 / 1,000,000.0 gives 4.99 as a float.
     */
    private fun buildSkuInfoString(skuDetails: SkuDetails): String {
        return "\t<dict>\n" +
                "\t\t<key>productName</key>\n" +
                "\t\t<string>" + skuDetails.sku + "</string>\n" +
                "\t\t<key>productID</key>\n" +
                "\t\t<string>" + skuDetails.sku + "</string>\n" +
                "\t\t<key>productDescription</key>\n" +
                "\t\t<string>" + skuDetails.sku + "</string>\n" +
                "\t\t<key>productPriceNumber</key>\n" +
                "\t\t<string>" + skuDetails.priceAmountMicros / 1000000.0f + "</string>\n" +
                "\t\t<key>productPrice</key>\n" +
                "\t\t<string>" + skuDetails.price + "</string>\n" +
                "\t\t<key>productCurrencyCode</key>\n" +
                "\t\t<string>" + skuDetails.priceCurrencyCode + "</string>\n" +
                "\t</dict>\n"
    }

    /////////// Query Purchases ////////////////

    private fun queryPurchases(consumeWhenQueryFinished: Boolean) {

        // Stored in the companion for onQueryPurchasesFinished. It is false for the startup query
        // and true after ITEM_ALREADY_OWNED, when the owned consumable for the current SKU must be
        // consumed.
        mConsumeWhenQueryFinished = consumeWhenQueryFinished
        val queryToExecute = Runnable {
            val time = System.currentTimeMillis()
            // The start time is captured so both callbacks can log the elapsed milliseconds.
            mBillingClient?.queryPurchasesAsync(BillingClient.SkuType.INAPP) { billingResult, purList ->
                Log.i(LOG_TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time) + "ms")
                // If there are subscriptions supported, we add subscription rows as well
                if (areSubscriptionsSupported()) {

                    // The subscription query is a nested asynchronous call; it only starts when
                    // the subscriptions feature check returns OK.
                    mBillingClient?.queryPurchasesAsync(BillingClient.SkuType.SUBS) { subBillingResult, subList ->
                        Log.i(LOG_TAG,
                                "Querying purchases and subscriptions elapsed time: " + (System.currentTimeMillis() - time) + "ms")
                        Log.i(LOG_TAG, "Querying subscriptions result code: ${subBillingResult.responseCode}")

                        if (subBillingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            // Subscription purchases are appended to the list the in-app query
                            // returned.
                            purList.addAll(subList)
                        } else {
                            Log.e(LOG_TAG, "Got an error response trying to query subscription purchases")
                        }
                    }
                } else if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.i(LOG_TAG, "Skipped subscription purchases query since they are not supported")
                } else {
                    Log.w(LOG_TAG, "queryPurchases() got an error response code: " + billingResult.responseCode)
                }

                // Passes the in-app query's result code, so a failed in-app query stops processing
                // even when subscriptions succeed.
                onQueryPurchasesFinished(billingResult, purList)
            }
        }

        executeServiceRequest(queryToExecute)
    }

    /**
     * Checks if subscriptions are supported for current client
     *
     *
     * Note: This method does not automatically retry for RESULT_SERVICE_DISCONNECTED.
     *
     */
    private fun areSubscriptionsSupported(): Boolean {

        // isFeatureSupported returns at once, with no callback; a null client gives a null result
        // and therefore false.
        val billingResult = mBillingClient?.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        if (billingResult?.responseCode != BillingClient.BillingResponseCode.OK) {
            Log.w(LOG_TAG, "areSubscriptionsSupported() got an error response: " + billingResult?.responseCode)
        }
        return billingResult?.responseCode == BillingClient.BillingResponseCode.OK
    }

    /**
     * Walks the queried purchases and sorts each one by the SKU lists: it may consume it,
     * acknowledge it, record an entitlement, or update the subscription expiry. It then resets the
     * stored subscription times when no valid subscription was seen.
     */
    private fun onQueryPurchasesFinished(result: BillingResult, purList: List<Purchase>?) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (mBillingClient == null || result.responseCode != BillingClient.BillingResponseCode.OK) {
            Log.w(LOG_TAG, "Billing client was null or result code (" + result.responseCode
                    + ") was bad - quitting")
            return
        }

        Log.d(LOG_TAG, "Query inventory was successful.")

        var hasSubState = false

        if (purList != null) {
            for (purchase in purList) {
                // Pending and other non-PURCHASED states are skipped; they are neither
                // acknowledged nor consumed here.
                if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                    Log.w(LOG_TAG, "Purchase with Unusual State : " + purchase.purchaseState)
                    continue
                }

                if (!verifyValidSignature(purchase.originalJson, purchase.signature)) {
                    Log.i(LOG_TAG, "Got a purchase: $purchase; but signature is bad. Skipping...")
                    continue
                }

                // Keeps the last SKU of the purchase. For skus ["gold"] that is "gold"; an empty
                // list leaves "", which matches no list, so the purchase is ignored.
                var sku = ""
                for (s in purchase.skus) {
                    sku = s
                }

                // Consumables are consumed only on the post-ITEM_ALREADY_OWNED query, and only for
                // the SKU of the purchase in progress. On the startup query a consumable matches
                // none of these branches and stays unconsumed.
                if (mOriginalConsumableSkuList.contains(sku) && mConsumeWhenQueryFinished) {
                    if (mCurrentPurchaseSkuId != null && mCurrentPurchaseSkuId == sku) {
                        consumeAsync(purchase)
                    }
                } else if (mOriginalEntitlementSkuList.contains(sku)) {
                    // In debuggable builds an entitlement is consumed instead of acknowledged, so
                    // it can be bought again; it is also left out of ownedEntitlement.
                    if (isApkDebug()) {
                        consumeAsync(purchase)
                    } else {
                        if (!purchase.isAcknowledged) {
                            acknowledgeAsync(purchase)
                        }
                        // ownedEntitlement is a shared set that is never cleared, so SKUs from
                        // earlier queries stay in it.
                        ownedEntitlement.add(sku)
                    }
                } else if (mOriginalSubsSkuList.contains(sku)) {
                    hasSubState = true
                    if (!purchase.isAcknowledged) {
                        acknowledgeAsync(purchase)
                    }
                    // Requires details for this SKU in mSubsSkuDetailsMap; otherwise the !! in
                    // calcSubscriptionExpiryTime throws.
                    calcSubscriptionExpiryTime(purchase, sku)
                }
            }
        }

        // When no valid subscription purchase was seen, the stored purchase time is reset to "0"
        // and the expiry to "-1". checkSubscriptionStatus then reports "-1".
        if (!hasSubState) {
            writeSPValue(SUBS_PURCHASE_TIME_KEY, "0")
            writeSPValue(SUBS_EXPIRY_TIME_KEY, "-1")
        }

        // Sends the entitlement sync once, after the first startup query. Later queries with the
        // consume flag set never trigger it.
        if (!mConsumeWhenQueryFinished && !mQueryOnStartUpFinished) {
            mQueryOnStartUpFinished = true
            syncIabInfo()
        }
    }

    /**
     * Does nothing until the startup purchase query has finished. Callers that reach it earlier
     * get no message and must call again.
     */
    fun syncIabInfo() {
        if (!mQueryOnStartUpFinished) {
            return
        }

        //写拥有的权益
        var ownedEntitlementStringValue = "NoEntitlement"
        if (ownedEntitlement.isNotEmpty()) {
            val sbEntitlement = StringBuffer()
            for (entitlement in ownedEntitlement) {
                sbEntitlement.append(entitlement).append("|||")
            }
            // Joins the SKUs with "|||" and strips the trailing separator: {"a","b"} becomes
            // "a|||b|||" and then "a|||b" (set order decides which comes first).
            ownedEntitlementStringValue = sbEntitlement.substring(0, sbEntitlement.length - 3)
            writeSPValue(OWNED_ENTITILEMENT_KEY, ownedEntitlementStringValue)
        }

        // Sent only when FENVABEX_PROJECT_NEW_VERSION is set and a callback is registered. The
        // message is the code 12100, the separator, and the joined value.
        if (FENVABEX_PROJECT_NEW_VERSION && mIabJniCallback != null) {
            val sb = StringBuilder()
            sb.append(12100)
            sb.append(IabJniParamSeparator).append(ownedEntitlementStringValue)

            mIabJniCallback!!.callIabCSharpFunc(sb.toString())
            Log.d(LOG_TAG, "Owned Entitlements : $sb")
        }
    }

    /**
     * Consumes a purchase by token. It skips tokens that are already pending, so one token is
     * never sent twice while a consume is outstanding.
     */
    private fun consumeAsync(purchase: Purchase) {
        val purchaseToken = purchase.purchaseToken

        // Generating Consume Response listener
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = HashSet()
        } else if (mTokensToBeConsumed!!.contains(purchaseToken)) {
            Log.i(LOG_TAG, "Token was already scheduled to be consumed - skipping...")
            return
        }
        // The token is added before the request is even sent. It is removed only by
        // mConsumeResponseListener, so a request that never runs keeps the token blocked.
        mTokensToBeConsumed!!.add(purchaseToken)

        val runnable = Runnable {
            val params = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build()
            mBillingClient?.consumeAsync(params, mConsumeResponseListener)
        }

        executeServiceRequest(runnable)
    }

    /**
     * Keeps no duplicate check of its own; every caller tests isAcknowledged first.
     */
    private fun acknowledgeAsync(purchase: Purchase) {
        val purchaseToken = purchase.purchaseToken

        val runnable = Runnable {
            val params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build()
            mBillingClient?.acknowledgePurchase(params, mAcknowledgePurchaseResponseListener)
        }

        executeServiceRequest(runnable)
    }

    /**
     * Turns the purchase time from milliseconds to seconds and adds a period to get the expiry.
     * Example: 1,600,000,000,000 ms becomes 1,600,000,000 s, and a P1M period of 2,678,400 s gives
     * an expiry of 1,602,678,400.
     */
    private fun calcSubscriptionExpiryTime(purchase: Purchase, sku: String) {
        val curPurchaseTimeInSecond = purchase.purchaseTime / 1000

        val skuDetail = mSubsSkuDetailsMap[sku]
        val subsPeriodInSeconds = parseISO8601TimePeriod(skuDetail?.subscriptionPeriod!!)

        val skuDetailFreeTrail = mSubsSkuDetailsMap[sku]
        val freeTrailPeriodInSeconds = parseISO8601TimePeriod(skuDetailFreeTrail?.subscriptionPeriod!!)
        val lastPurchaseTimeInSecondsStr = getSPValue(SUBS_PURCHASE_TIME_KEY, "0")
        // The stored value is "0" when never written or after a reset, which sends the code to the
        // first-purchase branch.
        val lastPurchaseTimeInSeconds = java.lang.Long.parseLong(lastPurchaseTimeInSecondsStr!!)

        val subsExpireTime: Long
        // On the first purchase seen, its time is stored and the trial period is used when
        // positive; otherwise the normal period is used.
        if (lastPurchaseTimeInSeconds == 0L) {
            writeSPValue(SUBS_PURCHASE_TIME_KEY, curPurchaseTimeInSecond.toString())
            if (freeTrailPeriodInSeconds <= 0) {
                subsExpireTime = curPurchaseTimeInSecond + subsPeriodInSeconds
            } else {
                subsExpireTime = curPurchaseTimeInSecond + freeTrailPeriodInSeconds
            }
        } else if (curPurchaseTimeInSecond == lastPurchaseTimeInSeconds && freeTrailPeriodInSeconds > 0) {
            subsExpireTime = curPurchaseTimeInSecond + freeTrailPeriodInSeconds
        } else {
            subsExpireTime = curPurchaseTimeInSecond + subsPeriodInSeconds
        }
        // Stored as seconds in a decimal string; checkSubscriptionStatus passes this string on
        // unchanged.
        writeSPValue(SUBS_EXPIRY_TIME_KEY, subsExpireTime.toString())
        Log.d(LOG_TAG, "Set Subscription Expiry Time : $subsExpireTime")
    }

    // Converts a known ISO 8601 period to seconds, 0 when unknown
    private fun parseISO8601TimePeriod(timePeriod: String): Long {
        var result: Long = 0
        when {
            timePeriod.equals("P3D", true) -> result = 259200L
            timePeriod.equals("P7D", true) || timePeriod.equals("P1W", true) -> result = 604800L
            timePeriod.equals("P1M", true) -> result = 2678400L
            timePeriod.equals("P3M", true) -> result = 7948800L
            timePeriod.equals("P6M", true) -> result = 15811200L
            timePeriod.equals("P1Y", true) -> result = 31622400L
            else -> Log.w(LOG_TAG, "The Time Period $timePeriod Is Not In the Known List.")
        }

        return result
    }

    /**
     * Every stored value is a string, so numbers are parsed by the caller.
     */
    private fun getSPValue(key: String, defaultValue: String): String? {
        val sharedPreferences = mActivity.getSharedPreferences("userdatas", Context.MODE_PRIVATE)
        return sharedPreferences.getString(key, defaultValue)
    }

    private fun writeSPValue(key: String, value: String) {
        val sharedPreferences = mActivity.getSharedPreferences("userdatas", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString(key, value)
        // apply writes to disk in the background, but reads through getSPValue see the new value
        // at once.
        editor.apply()
    }

    /**
     * Handles one purchase from onPurchasesUpdated. The signature is checked first, and only
     * PURCHASED purchases are handled and reported; a verified pending purchase is just logged.
     */
    private fun handlePurchase(purchase: Purchase) {
        val originalJson = purchase.originalJson
        val signature = purchase.signature

        //验证收据
        val isValid = verifyValidSignature(originalJson, signature)
        if (!isValid) {
            Log.i(LOG_TAG, "Got a purchase: $purchase; but signature is bad. Skipping...")
            return
        }
        Log.d(LOG_TAG, "Got a verified purchase: $purchase")

        var sku = ""
        for (s in purchase.skus) {
            sku = s
        }

        val purchaseState = purchase.purchaseState
        if (purchaseState == Purchase.PurchaseState.PURCHASED) {
            // Any SKU that is neither a consumable nor an entitlement, including one missing from
            // the plist, is handled as a subscription.
            if (mOriginalConsumableSkuList.contains(sku)) {
                handleConsumablePurchase(purchase, sku)
            } else if (mOriginalEntitlementSkuList.contains(sku)) {
                handleEntitlementPurchase(purchase, sku)
            } else {
                handleSubscriptionPurchase(purchase, sku)
            }

            //开始上传服务器
            val applicationId = purchase.packageName
            // Takes the first SKU, while the routing above used the last; the two agree when the
            // purchase has a single SKU.
            val productId = purchase.skus[0]
            val purchaseToken = purchase.purchaseToken
            // Every verified PURCHASED purchase is posted to the server, whatever its type.
            fenvabexGoogleServices(applicationId, productId, purchaseToken)
        }
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     *
     *
     * Note: It's strongly recommended to perform such check on your backend since hackers can
     * replace this method with "constant true" if they decompile/rebuild your app.
     *
     */
    private fun verifyValidSignature(signedData: String, signature: String): Boolean {
        // Some sanity checks to see if the developer (that's you!) really followed the
        // instructions to run this sample (don't put these checks on your app!)
        var result = false
        if (BASE_64_ENCODED_PUBLIC_KEY.contains("CONSTRUCT_YOUR")) {
            throw RuntimeException("Please update your app's public key at: BASE_64_ENCODED_PUBLIC_KEY")
        }

        try {
            result = Security.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, signedData, signature)
        } catch (e: IOException) {
            Log.e(LOG_TAG, "Got an exception trying to validate a purchase: $e")
        }

        return result
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////// Part5. 购买回调函数 ///////////////////////////////////////////////   5

    /**
     * Handler to billing updates
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {

        LogUtils.D("Purchase Result - Code : " + result.responseCode + " | Message:" + result.debugMessage)

        when (result.responseCode) {
            BillingClient.BillingResponseCode.OK -> for (purchase in purchases!!) {
                handlePurchase(purchase)
            }

            // A dialog appears only when the current SKU is not a consumable, yet success is
            // reported in every case. The old path needs mCurrentPurchaseSkuId to be set, or the
            // !! throws. queryPurchases(true) then consumes the owned consumable matching the
            // current SKU.
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                if (!mOriginalConsumableSkuList.contains(mCurrentPurchaseSkuId)) {
                    val title = mActivity.getString(R.string.purchase_fail_title)
                    val content = mActivity.getString(R.string.purchase_owned_msg)
                    alert(title, content)
                }

                if (FENVABEX_PROJECT_NEW_VERSION) {
                    sendPurchaseResult(null, 1)
                } else {
                    onSuccessfulPurchase(mCurrentPurchaseSkuId!!)
                }
                queryPurchases(true)
            }

            else -> {
                val title = mActivity.getString(R.string.purchase_fail_title)
                val content = mActivity.getString(R.string.purchase_fail_msg)
                alert(title, content)

                if (result.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    if (FENVABEX_PROJECT_NEW_VERSION) {
                        sendPurchaseResult(null, 100)
                    } else {
                        WJUtils.sendMessageToCpp(129, 0, "1")
                    }
                } else {
                    if (FENVABEX_PROJECT_NEW_VERSION) {
                        sendPurchaseResult(null, 400)
                    } else {
                        WJUtils.sendMessageToCpp(129, 0, "2")
                    }
                }
            }
        }
    }

    /**
     * With FENVABEX_PROJECT_NEW_VERSION set, the purchase is only reported, with the full receipt,
     * and this method does not consume it. The old path notifies and then consumes.
     */
    private fun handleConsumablePurchase(purchase: Purchase, sku: String) {
        val purchaseState = purchase.purchaseState
        if (purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (FENVABEX_PROJECT_NEW_VERSION) {
                sendPurchaseResult(purchase, 0)
            } else {
                onSuccessfulPurchase(sku)
                //添加消费
                consumeAsync(purchase)
            }
        }
    }

    /**
     * With FENVABEX_PROJECT_NEW_VERSION set, the purchase is only reported and not acknowledged
     * here. The old path acknowledges it when it is unacknowledged.
     */
    private fun handleEntitlementPurchase(purchase: Purchase, sku: String) {
        val purchaseState = purchase.purchaseState
        if (purchaseState == Purchase.PurchaseState.PURCHASED) {

            if (FENVABEX_PROJECT_NEW_VERSION) {
                sendPurchaseResult(purchase, 0)
            } else {
                onSuccessfulPurchase(sku)
                if (!purchase.isAcknowledged) {
                    acknowledgeAsync(purchase)
                }
            }
        }
    }

    /**
     * The expiry is computed before the result is sent, so a following checkSubscriptionStatus
     * reads the new value. Acknowledgement happens in both modes.
     */
    private fun handleSubscriptionPurchase(purchase: Purchase, sku: String) {
        val purchaseState = purchase.purchaseState
        if (purchaseState == Purchase.PurchaseState.PURCHASED) {
            calcSubscriptionExpiryTime(purchase, sku)
            if (FENVABEX_PROJECT_NEW_VERSION) {
                sendPurchaseResult(purchase, 1)
            } else {
                onSuccessfulPurchase(sku)
            }
            if (!purchase.isAcknowledged) {
                acknowledgeAsync(purchase)
            }
        }
    }

    /**
     * Passes the SKU to the native side through WJUtils with message id 11.
     */
    private fun onSuccessfulPurchase(sku: String) {
        WJUtils.sendMessageToCpp(11, sku)
    }

    /**
     * Shows a single-button dialog on mActivity for purchase failure messages.
     */
    private fun alert(title: String, content: String) {
        XDialog.Builder(mActivity)
            .setTitle(title)
            .setMessage(content)
            .setPositiveButton(R.string.ok_button_text, null)
            .show()
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////// Part4. 查询SKU响应函数 ///////////////////////////////////////////////   4

    /**
     * Callback when SKUs are loaded.
     */
    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {

            when (mSkuDetailsSyncStatus) {
                SKU_SYNC_NOT_STARTED -> {
                    // An OK result with a null list throws at the !!.
                    for (skuDetails in skuDetailsList!!) {
                        Log.d(LOG_TAG, "InApp Sku Detail : $skuDetails")
                        mInAppSkuDetailsMap[skuDetails.sku] = skuDetails
                    }

                    // The phase is set before the subscription query so its response lands in the
                    // SKU_SYNC_INAPP_FINISHED branch.
                    if (mOriginalSubsSkuList.size > 0) {
                        mSkuDetailsSyncStatus = SKU_SYNC_INAPP_FINISHED
                        querySkuDetailsAsync(BillingClient.SkuType.SUBS, mOriginalSubsSkuList, this)
                    } else {
                        mSkuDetailsSyncStatus = SKU_SYNC_SUBS_FINISHED
                        writeCacheIabFile()
                        queryPurchases(false)
                    }
                }
                SKU_SYNC_INAPP_FINISHED -> {
                    for (skuDetails in skuDetailsList!!) {
                        Log.d(LOG_TAG, "Subscription Sku Detail : $skuDetails")
                        mSubsSkuDetailsMap[skuDetails.sku] = skuDetails
                    }
                    mSkuDetailsSyncStatus = SKU_SYNC_SUBS_FINISHED
                    writeCacheIabFile()
                    queryPurchases(false)
                }
                else -> {
                    Log.d(LOG_TAG, "QUERY SKU Detail Failed. Status Code : " + billingResult.responseCode
                            + ". Message : " + billingResult.debugMessage
                            + ". Phase : " + mSkuDetailsSyncStatus)
                    mInAppSkuDetailsMap.clear()
                    mSubsSkuDetailsMap.clear()
                    mSkuDetailsSyncStatus = SKU_SYNC_NOT_STARTED
                }
            }

        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////// Part6. 购买和检查订阅状态 /////////////////////////////////////////// 6
    fun purchaseItem(skuId: String) {
        initiatePurchaseFlow(skuId)
    }

    fun initiatePurchaseFlow(skuId: String) {
        // Picks SUBS only for SKUs listed as subscriptions. Consumables, entitlements and unknown
        // ids use INAPP.
        initiatePurchaseFlow(skuId, if (mOriginalSubsSkuList.contains(skuId)) BillingClient.SkuType.SUBS else BillingClient.SkuType.INAPP)
    }

    private fun initiatePurchaseFlow(skuId: String, @BillingClient.SkuType billingType: String) {
        initiatePurchaseFlow(skuId, null, billingType)
    }

    /**
     * oldSkuId is only logged; the flow params carry just the new SKU's details.
     */
    private fun initiatePurchaseFlow(skuId: String, oldSkuId: String?, @BillingClient.SkuType billingType: String) {

        // Null until the sync phase reaches SKU_SYNC_SUBS_FINISHED, or when the SKU is not in the
        // map for its type; the purchase then just logs and returns.
        val skuDetail = getSkuDetails(skuId, billingType)

        if (skuDetail == null) {
            Log.e(LOG_TAG, "Unknown SKU $skuId For Purchase.")
            return
        }

        // Set before launching and never cleared. ITEM_ALREADY_OWNED handling, the consume filter
        // and sendPurchaseResult's non-receipt messages all read it.
        mCurrentPurchaseSkuId = skuId

        val runnable = Runnable {
            Log.d(LOG_TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSkuId != null))
            val purchaseParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetail).build()
            mBillingClient?.launchBillingFlow(mActivity, purchaseParams)
        }

        executeServiceRequest(runnable)
    }

    /**
     * Looks only in the map that matches the billing type, so an in-app SKU requested as SUBS
     * returns null.
     */
    private fun getSkuDetails(skuId: String?, @BillingClient.SkuType billingType: String?): SkuDetails? {
        if (mSkuDetailsSyncStatus != SKU_SYNC_SUBS_FINISHED) {
            return null
        }
        if (billingType == BillingClient.SkuType.INAPP && mInAppSkuDetailsMap.containsKey(skuId)) {
            return mInAppSkuDetailsMap[skuId]
        }
        return if (billingType == BillingClient.SkuType.SUBS && mSubsSkuDetailsMap.containsKey(skuId)) {
            mSubsSkuDetailsMap[skuId]
        } else {
            null
        }

    }

    //检查订阅状态
    fun checkSubscriptionStatus() {
        if (FENVABEX_PROJECT_NEW_VERSION) {
            mIabJniCallback?.callIabCSharpFunc("12200" + IabJniParamSeparator + this.getSPValue(SUBS_EXPIRY_TIME_KEY, "0"))
        } else {
            WJUtils.sendMessageToCpp(127, 0, this.getSPValue(SUBS_EXPIRY_TIME_KEY, "0"))
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////// Part7. 启动时读取已经拥有的权益    //////////////////////////////////////// 7
    fun getOwnedEntitlements(): String? {
        // Returns "" before any entitlement was stored, otherwise SKUs joined with "|||".
        return getSPValue(OWNED_ENTITILEMENT_KEY, "")
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////// Part8. 销毁当前支付Client /////////////////////////////////////////// 8
    fun destroy() {
        Log.d(LOG_TAG, "Destroying the manager.")
        if (mBillingClient?.isReady == true) {
            mBillingClient?.endConnection()
            mBillingClient = null
        }
    }

    /**
     * Stored in the companion. Without it, sendPurchaseResult and syncIabInfo send nothing.
     */
    fun setIabJniCallback(callback: IabJniCallbackInterface) {
        mIabJniCallback = callback
    }

    /**
     * subscriptionType 0 needs the purchase and sends one message per SKU:
     * "12110##@##0##@##sku##@##key##@##json##@##signature##@##token". Other values send only the
     * code, the type and mCurrentPurchaseSkuId.
     */
    private fun sendPurchaseResult(purchase: Purchase?, subscriptionType: Int) {

        if (subscriptionType == 0 && purchase == null) {
            Log.w(LOG_TAG, "Iab Result is Successful but Purchase is null")
            return
        }

        if (mIabJniCallback == null) {
            Log.w(LOG_TAG, "Unity Callback is not set.")
            return
        }

        if (subscriptionType == 0) {
            for (skuId in purchase!!.skus) {
                Log.d(LOG_TAG, "CallBack skuId is:$skuId")
                val s1 = BASE_64_ENCODED_PUBLIC_KEY
                val s2 = purchase.originalJson
                val s3 = purchase.signature
                val s4 = purchase.purchaseToken
                val content = ("12110"
                        + IabJniParamSeparator + subscriptionType
                        + IabJniParamSeparator + skuId
                        + IabJniParamSeparator + s1
                        + IabJniParamSeparator + s2
                        + IabJniParamSeparator + s3
                        + IabJniParamSeparator + s4)
                mIabJniCallback!!.callIabCSharpFunc(content)
            }
        } else {
            val skuId = mCurrentPurchaseSkuId
            val content = ("12110"
                    + IabJniParamSeparator + subscriptionType
                    + IabJniParamSeparator + skuId)
            mIabJniCallback!!.callIabCSharpFunc(content)
        }
    }

    /**
     * True when the app's FLAG_DEBUGGABLE bit is set; any exception gives false.
     */
    fun isApkDebug(): Boolean {
        try {
            val info = mActivity.applicationInfo
            return info.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        } catch (e: Exception) {

        }

        return false
    }

    /**
     * Receives each message string for the new-series project; the text before the first separator
     * is a numeric code.
     */
    interface IabJniCallbackInterface {
        fun callIabCSharpFunc(param: String)
    }

    companion object {

        private val IAP_FOLDER_PATH = "store"
        private val IAP_FILE_NAME = "productInfo.plist"
        private val LOG_TAG = "BillingManager"

        private val SUBS_PURCHASE_TIME_KEY = "SubscriptionPurchaseTime"
        private val SUBS_EXPIRY_TIME_KEY = "SubscriptionExpiryTime"
        private val OWNED_ENTITILEMENT_KEY = "OwnedEntitlement"

        /**
         * Joins the fields of each callback message; values that contain this text would split
         * wrongly on the receiving side.
         */
        private const val IabJniParamSeparator = "##@##"

        private var BASE_64_ENCODED_PUBLIC_KEY: String = "CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE"
        private var FENVABEX_PROJECT_NEW_VERSION: Boolean = false

        private var mBillingClient: BillingClient? = null
        /**
         * Created on the first consumeAsync call; holds tokens whose consume result has not
         * arrived yet.
         */
        private var mTokensToBeConsumed: HashSet<String>? = null
        /**
         * Set only by setup OK and cleared on disconnect; executeServiceRequest uses it to choose
         * between running now and reconnecting.
         */
        private var mIsServiceConnected: Boolean = false

        // InApp List
        private val mOriginalConsumableSkuList = ArrayList<String>()

        private val mOriginalEntitlementSkuList = ArrayList<String>()
        private val mOriginalSubsSkuList = ArrayList<String>()

        /**
         * Filled by the startup query with acknowledged or acknowledged-now entitlement SKUs;
         * syncIabInfo reads it.
         */
        private val ownedEntitlement = HashSet<String>()

        // SKU details sync phases
        private val SKU_SYNC_NOT_STARTED = 0
        /**
         * The phase moves 0 → 1 → 2 as the in-app and then subscription details arrive; 2 is the
         * only state in which getSkuDetails returns details.
         */
        private val SKU_SYNC_INAPP_FINISHED = 1
        private val SKU_SYNC_SUBS_FINISHED = 2
        /**
         * Guards syncIabInfo and makes the startup sync run once per process, since it is never
         * reset.
         */
        private var mQueryOnStartUpFinished: Boolean = false
        private var mConsumeWhenQueryFinished: Boolean = false
        private var mSkuDetailsSyncStatus = SKU_SYNC_NOT_STARTED

        private val mInAppSkuDetailsMap = HashMap<String, SkuDetails>()
        private val mSubsSkuDetailsMap = HashMap<String, SkuDetails>()

        private var mCurrentPurchaseSkuId: String? = null

        private var mIabJniCallback: IabJniCallbackInterface? = null
    }


    /**
     * Sends packageName, productId and purchaseToken as a JSON body by HTTP POST. Success and
     * failure are only logged, with no retry, and any exception while building the request is
     * caught and logged.
     */
    private fun fenvabexGoogleServices(applicationId: String, productId: String, purchaseToken: String) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("packageName", applicationId)
            jsonObject.put("productId", productId)
            jsonObject.put("purchaseToken", purchaseToken)

            val body = HttpRequest.ClientBuilder()
                .addBodyParams(jsonObject.toString())
                .build()

            HttpUtils.getInstance().post("", "http://iapreport.example/google/submit", body, object : StringCallback() {
                override fun onFailure(e: Throwable) {
                    LogUtils.E("Google pay submit failure:" + e.message)
                }

                override fun onSuccess(data: String) {
                    LogUtils.D("Google pay submit success:$data")
                }
            })
        } catch (e: Exception) {
            LogUtils.E("Google pay submit exception:" + e.message)
        }
    }
}
