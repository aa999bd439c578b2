package com.fenvabex.libadmob

/**
 * Checks the form of an AdMob ad unit id: "ca-app-pub-", 16 digits, "/", 10 digits.
 */
object AdMobValidAdId {
    private val AD_UNIT_ID = Regex("ca-app-pub-\\d{16}/\\d{10}")

    fun isValidAdUnitId(adUnitId: String): Boolean {
        // matches needs the whole string to fit, so a leading space or extra suffix fails;
        // "ca-app-pub-1234567890123456/1111111111" passes.
        return AD_UNIT_ID.matches(adUnitId)
    }
}
