/*
 * Stand-in for Play billing's IabHelper (the billing helper and the Play store are not here). It
 * answers as a store whose user does not pay: setup succeeds, the inventory holds only what the
 * user owns (nothing at first), and a purchase flow ends in a failure with no Purchase. Only a
 * test's own call to testSetPaying(true) makes purchases go through; they are then owned until
 * they are consumed.
 */
package com.meldafen.app.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    // the store's side, shared by every helper as the device's store would be
    private static final Inventory owned = new Inventory();
    private static boolean paying = false;

    private boolean debugLog = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Both arguments are ignored; the real helper uses the key to check signatures.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /** For tests only: makes the store take payment (true) or refuse it (false, the default). */
    public static void testSetPaying(boolean pay) {
        paying = pay;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    /**
     * The listener runs at once on the caller's thread; the real helper first binds the billing
     * service.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        logDebug("Setup.");
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    /**
     * Answers at once; the real helper queries on a worker thread.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        logDebug("Querying inventory.");
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), owned);
    }

    /**
     * requestCode is ignored and no store screen opens; the real flow ends in
     * handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        logDebug("Purchase flow for " + sku);
        if (!paying) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
            return;
        }
        try {
            Purchase purchase = new Purchase(act.getPackageName(), sku, extraData);
            owned.addPurchase(purchase);
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } catch (Exception e) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, e.toString()), null);
        }
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        logDebug("Consuming " + purchase.getSku());
        owned.erasePurchase(purchase.getSku());
        listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
    }

    private void logDebug(String msg) {
        if (debugLog)
            Log.d("IabHelper", msg);
    }
}
