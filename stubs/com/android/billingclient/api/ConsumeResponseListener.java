// Stand-in for the Google Play billing client: the Play Store's billing is not here.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
