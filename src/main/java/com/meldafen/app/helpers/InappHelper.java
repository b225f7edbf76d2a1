/*
 * Wraps an IabHelper billing session for one product. The constructor starts setup and then
 * queries the inventory. If the product is already owned, it reports a "restore". Otherwise it
 * launches the purchase flow, and a consumable product is consumed before success is reported. The
 * three listener fields are the steps of this chain. They share mHelper, product_sku,
 * product_consumable and callback, and a null mHelper at any step counts as failure. If setup
 * fails, callback is never called.
 */
package com.meldafen.app.helpers;

import com.meldafen.app.Settings;
import com.meldafen.app.util.IabHelper;
import com.meldafen.app.util.IabResult;
import com.meldafen.app.util.Inventory;
import com.meldafen.app.util.Purchase;

import org.json.JSONObject;

public class InappHelper {
    static final String TAG = "INAPP PAYMENT";
    /**
     * Request code handed to launchPurchaseFlow, so the activity result for the purchase can be
     * matched to this flow.
     */
    static final int RC_REQUEST = 10001;
    public IabHelper mHelper = null;
    public boolean product_consumable = false;
    String product_sku = "";
    public Callback callback = null;

    /**
     * Creating the object starts the whole flow, so a current activity must exist. The public key
     * comes from Settings.android_base64.
     */
    public InappHelper(String _sku, boolean _consumable, Callback _callback) {
        product_sku = _sku;
        product_consumable = _consumable;
        callback = _callback;
        String base64EncodedPublicKey = Settings.android_base64;
        mHelper = new IabHelper(BaseActivity.getCurrentActivity(), base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);
        Logs.error(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Logs.error(TAG, "Setup finished.");
                if (!result.isSuccess()) {
                    return;
                }
                if (mHelper == null) {
                    return;
                }
                Logs.error(TAG, "Setup successful. Querying inventory.");
                // Java runs the field initializers before the constructor body, so
                // mGotInventoryListener is already set when it is passed here.
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }

    public void inappPayment(String _sku) {
        Logs.error(TAG, "Upgrade button clicked; launching purchase flow for upgrade.");
        // An empty developer payload is sent, and verifyDeveloperPayload does not compare it
        // later.
        String payload = "";
        mHelper.launchPurchaseFlow(BaseActivity.getCurrentActivity(), _sku, RC_REQUEST, mPurchaseFinishedListener, payload);
    }

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Logs.error(TAG, "Query inventory finished.");
            if (mHelper == null) {
                if (callback != null) {
                    callback.finish(false, product_sku, null, null, null, null);
                }
                return;
            }
            if (result.isFailure()) {
                if (callback != null) {
                    callback.finish(false, product_sku, null, null, null, null);
                }
                Logs.error(TAG, result.getMessage());
                return;
            }
            boolean isPremium = false;
            // An existing purchase of this SKU is reported as "restore", without buying again.
            Purchase premiumPurchase1 = inventory.getPurchase(product_sku);
            isPremium = (premiumPurchase1 != null && verifyDeveloperPayload(premiumPurchase1));
            if (isPremium) {
                String invoice_id = "";
                String token_code = "";
                String extras = "";
                // Each getter is wrapped on its own, so one failure leaves only its value as ""
                // while the others are still filled. The extras JSON holds the package, original
                // JSON, purchase time and signature.
                try {
                    JSONObject json = new JSONObject();
                    json.put("package", premiumPurchase1.getPackageName());
                    json.put("json", premiumPurchase1.getOriginalJson());
                    json.put("time", premiumPurchase1.getPurchaseTime());
                    json.put("signature", premiumPurchase1.getSignature());
                    extras = json.toString();
                } catch (Exception e) {

                }
                try {
                    invoice_id = premiumPurchase1.getOrderId();
                } catch (Exception e) {

                }
                try {
                    token_code = premiumPurchase1.getToken();
                } catch (Exception e) {

                }
                if (callback != null) {
                    callback.finish(true, product_sku, "restore", invoice_id, token_code, extras);
                }
            }
            else {
                // When the product is not owned, the purchase flow starts, and its result arrives
                // in mPurchaseFinishedListener.
                inappPayment(product_sku);
            }
            Logs.error(TAG, "Query inventory was successful.");
            Logs.error(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Logs.error(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            if (mHelper == null) {
                if (callback != null) {
                    callback.finish(false, product_sku, null, null, null, null);
                }
                return;
            }
            // This failure branch is taken only when purchase is null, because
            // verifyDeveloperPayload accepts any non-null purchase.
            if (!verifyDeveloperPayload(purchase)) {
                if (callback != null) {
                    callback.finish(false, product_sku, null, null, null, null);
                }
                return;
            }
            try {
                // A consumable product is reported only after mConsumeFinishedListener finishes.
                // If consumeAsync throws, execution falls through and success is reported as for a
                // non-consumable purchase.
                if (product_consumable) {
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                    return;
                }
            } catch (Exception e) {

            }
            Logs.error(TAG, "Purchase successful.");
            if (callback != null) {
                String invoice_id = "";
                String token_code = "";
                String extras = "";
                try {
                    invoice_id = purchase.getOrderId();
                } catch (Exception e) {

                }
                try {
                    token_code = purchase.getToken();
                } catch (Exception e) {

                }
                try {
                    JSONObject json = new JSONObject();
                    json.put("package", purchase.getPackageName());
                    json.put("json", purchase.getOriginalJson());
                    json.put("time", purchase.getPurchaseTime());
                    json.put("signature", purchase.getSignature());
                    extras = json.toString();
                } catch (Exception e) {

                }
                // A new purchase is reported with the action "inapp". A restore uses "restore"
                // instead.
                callback.finish(true, product_sku, "inapp", invoice_id, token_code, extras);
            }
            return;
        }
    };

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase _purchase, IabResult result) {
            Logs.error(TAG, "Consumption finished. Purchase: " + _purchase + ", result: " + result);
            if (mHelper == null) {
                if (callback != null) {
                    callback.finish(false, product_sku, null, null, null, null);
                }
                return;
            }
            // A successful consumption reports the same "inapp" result as a non-consumable
            // purchase. A failed consumption reports false with null details.
            if (result.isSuccess()) {
                if (callback != null) {
                    String invoice_id = "";
                    String token_code = "";
                    String extras = "";
                    try {
                        invoice_id = _purchase.getOrderId();
                    } catch (Exception e) {

                    }
                    try {
                        token_code = _purchase.getToken();
                    } catch (Exception e) {

                    }
                    try {
                        JSONObject json = new JSONObject();
                        json.put("package", _purchase.getPackageName());
                        json.put("json", _purchase.getOriginalJson());
                        json.put("time", _purchase.getPurchaseTime());
                        json.put("signature", _purchase.getSignature());
                        extras = json.toString();
                    } catch (Exception e) {

                    }
                    callback.finish(true, product_sku, "inapp", invoice_id, token_code, extras);
                }
                Logs.error(TAG, "Consumption successful. Provisioning.");
            }
            else {
                if (callback != null) {
                    callback.finish(false, product_sku, null, null, null, null);
                }
            }
            Logs.error(TAG, "End consumption flow.");
        }
    };

    /**
     * Returns false only for a null purchase. The payload is read but never compared.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        if (p == null) {
            return false;
        }
        String payload = p.getDeveloperPayload();
        return true;
    }

    /**
     * On failure, action, invoice_id, token_code and extras are null. On success, any of the id,
     * token or extras that could not be read are empty strings.
     */
    public interface Callback {
        void finish(boolean success, String product, String action, String invoice_id, String token_code, String extras);
    }
}
